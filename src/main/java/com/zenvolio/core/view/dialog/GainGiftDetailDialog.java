/*
 * Fixed-size, non-cancelable dialog telling the user who sent them lotus gifts and how many, next
 * to a round avatar. onCreate sets the layout, binds the views with ButterKnife and sizes the
 * window to 75% of the screen width and 50% of its height. setData fills the avatar and message,
 * and the close icon dismisses the dialog.
 */
package com.zenvolio.core.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.ScreenUtils;

public class GainGiftDetailDialog extends AlertDialog {
    @BindView(R.id.event_title)
    ImageView ivClose;

    @BindView(R.id.downloadingBgImg)
    ImageView ivUserLogo;

    @BindView(R.id.emailEdtPanel)
    TextView tvTip;

    private Context mContext;


    public GainGiftDetailDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.layout_gain_gift_detail);
        ButterKnife.bind(this);
        getWindow()
                .setLayout((int) (ScreenUtils.getScreenWidth() * 0.75f), (int) (ScreenUtils.getScreenHeight() * 0.5f));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside touches no longer close the dialog, leaving dismissal to the
        // close icon.
        setCancelable(false);
    }

    /**
     * The avatar and message views are bound in onCreate, so call this after the dialog is
     * created. Glide loads the logo, crops it to a circle and shows a placeholder until it
     * arrives.
     */
    public void setData(String logo, String name, String count) {
        Glide.with(mContext).load(logo)
                .placeholder(ResourceIds.DrawableRes2.img_card_lotus)
                .bitmapTransform(new Transformation[]{new GlideCircleTransform(mContext)})
                .into(ivUserLogo);
        // The name fills the first placeholder and the count the second.
        tvTip.setText(String.format("获得%1$s赠送给你的莲花%2$s朵", name, count));
    }

    @OnClick(R.id.iv_close)
    public void onViewClicked() {
        if (isShowing()) {
            dismiss();
        }
    }
}
