/*
 * Inflates its layout in onCreate, sizes the window, and wires two buttons: the claim button calls
 * the optional listener and then dismisses, the close button only dismisses. setData fills the
 * avatar and the tip text into views that exist only once onCreate has run.
 */
package com.zenvolio.core.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.ScreenUtils;

/**
 * Offers the lotus flowers someone gave to the group: their avatar and name and a button that
 * claims them (OnGainGiftListener) and closes the dialog.
 */
public class GainGiftDialog extends AlertDialog {

    public interface OnGainGiftListener {
        void gainGift();
    }

    /**
     * Kept for Glide and GlideCircleTransform in setData.
     */
    private final Context mContext;
    private OnGainGiftListener onGainGiftListener;

    public GainGiftDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.dialog_gain_gift);
        // Three quarters of the screen width and half its height; e.g. 1080 x 1920 gives 810 x
        // 960.
        getWindow().setLayout((int) (ScreenUtils.getScreenWidth() * 0.75f), (int) (ScreenUtils.getScreenHeight() * 0.5f));
        // The window draws nothing behind the layout, so the dialog's look comes from the layout
        // alone.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        findViewById(ResourceIds.Id.tvGainGift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button just closes the dialog.
                if (onGainGiftListener != null) {
                    onGainGiftListener.gainGift();
                }
                dismiss();
            }
        });
        findViewById(ResourceIds.Id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The views exist after show(), so call this after it.
     */
    public void setData(String logo, String name) {
        // Shows the placeholder until the logo loads and passes the image through
        // GlideCircleTransform; the name is put in front of the fixed tip text.
        Glide.with(mContext).load(logo)
                .placeholder(ResourceIds.DrawableRes2.img_card_lotus)
                .transform(new GlideCircleTransform(mContext))
                .into((ImageView) findViewById(ResourceIds.Id.iv_user_logo));
        ((TextView) findViewById(ResourceIds.Id.tvGainGiftTip)).setText(name + "赠送了莲花，快来领取吧");
    }

    public void setOnGainGiftListener(OnGainGiftListener listener) {
        this.onGainGiftListener = listener;
    }
}
