/*
 * Full-screen dialog that shows one image in a zoomable PhotoView over a white background, with a
 * download button. The image comes from either a URL or a drawable resource id through the two
 * setImageView overloads, and the download button saves whichever was given. Views are bound by
 * ButterKnife in onCreate, after which init wires the download click and a tap-to-dismiss listener
 * on the photo.
 */
package com.zenvolio.core.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.ImageLoader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CheckImageDialog extends AppCompatDialog {
    @BindView(R.id.commentHintBtn)
    ImageView ivDownload;

    @BindView(R.id.tvVideoLength)
    PhotoView photoView;

    private Context mContext;
    private String path;
    private int id;

    public CheckImageDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    public CheckImageDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public CheckImageDialog(@NonNull Context context, boolean cancelable,
            @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    private void init() {
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty URL wins; otherwise the resource id is used, which is 0 if
                // setImageView(int) was never called.
                if (TextUtils.isEmpty(path)) {
                    ImageLoader.downloadImage(id, mContext);
                } else {
                    ImageLoader.downloadImage(path, mContext);
                }

            }
        });

        // The attacher adds zoom gestures to the photo and reports single taps, used here to close
        // the dialog.
        PhotoViewAttacher mAttacher = new PhotoViewAttacher(photoView);
        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.layout_check_image);
        ButterKnife.bind(this);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        // init needs the views bound, so it must run after ButterKnife.bind.
        init();
    }

    /**
     * photoView is assigned only when onCreate binds the views, so both overloads need the dialog
     * created, for example shown, before they are called.
     */
    public void setImageView(String imageUrl) {
        this.path = imageUrl;
        ImageLoader.loadImage(imageUrl, photoView);
    }

    public void setImageView(int resId) {
        this.id = resId;
        ImageLoader.loadImage(resId, photoView);
    }
}
