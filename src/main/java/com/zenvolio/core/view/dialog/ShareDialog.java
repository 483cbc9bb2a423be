/*
 * A bottom sheet that shares a CommonCard's URL, title and image through one of several share
 * helpers, chosen by the id of the clicked view. onCreate sets the layout, binds the click handler
 * and stretches the window to full width. For the WeixinShare and WeiboShare targets the card
 * image is first loaded as a bitmap and the share runs in the load callback. The QqShare calls get
 * the image reference directly. Every click, matched or not, dismisses the dialog at once, before
 * any load has finished.
 */
package com.zenvolio.core.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.qq.QqShare;
import com.zenvolio.core.weibo.WeiboShare;
import com.zenvolio.core.util.ImageLoader;

public class ShareDialog extends AlertDialog {

    private Context mContext;
    private CommonCard commonCard;
    /**
     * Fixed text passed as the description to all five share calls.
     */
    private String desc = "我在乐购坊发现了一个不错的商品，赶快来看看吧";

    public ShareDialog(Context context, CommonCard card) {
        super(context, ResourceIds.Styles.MyDialog);
        mContext = context;
        commonCard = card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.layout_share);
        // Has to follow setContentView, so the clickable views exist when their listeners are
        // attached.
        ButterKnife.bind(this);
        // The sheet spans the full width and sits at the bottom.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

    }

    @OnClick({2131690627, 2131690628, 2131690629, 2131690630, 2131690631, 2131690632})
    public void onViewClicked(View view) {

        // Branches compare the clicked id with ResourceIds constants; an id that matches none
        // falls through to the dismissal at the end.
        if (view.getId() == ResourceIds.Id.tv_share_firend) {
            // no share action for this target; the dialog just closes

        } else if (view.getId() == ResourceIds.Id.tv_share_wechat) {

            // The share runs only when the loader calls onComplete, which comes after the
            // dismissal at the end of this method.
            ImageLoader.loadBitmapAsync(mContext, commonCard.getCardImage(), new ImageLoader.BitmapCallback() {
                @Override
                public void onComplete(Bitmap bitmap) {
                    WeixinShare.getInstance().shareWebpage(commonCard.getUrl(), commonCard.getCardTitle(), desc, bitmap, 0);
                }
            });


        } else if (view.getId() == ResourceIds.Id.tv_share_circle) {

            ImageLoader.loadBitmapAsync(mContext, commonCard.getCardImage(), new ImageLoader.BitmapCallback() {
                @Override
                public void onComplete(Bitmap bitmap) {
                    // Same call as the branch above except for the last argument, 1 instead of 0.
                    WeixinShare.getInstance().shareWebpage(commonCard.getUrl(), commonCard.getCardTitle(), desc, bitmap, 1);
                }
            });

        } else if (view.getId() == ResourceIds.Id.tv_share_xl) {
            ImageLoader.loadBitmapAsync(mContext, commonCard.getCardImage(), new ImageLoader.BitmapCallback() {
                @Override
                public void onComplete(Bitmap bitmap) {
                    // The cast needs the dialog to have been built with an Activity context; any
                    // other Context throws ClassCastException here.
                    WeiboShare.getInstance().share((Activity) mContext, commonCard.getCardTitle(), desc, bitmap, commonCard.getUrl());
                }
            });


        } else if (view.getId() == ResourceIds.Id.tv_share_qq) {

            // Gets the image reference instead of a loaded bitmap, so no load step comes before
            // this call.
            QqShare.shareToQq((Activity) mContext, commonCard.getUrl(), commonCard.getCardTitle(), commonCard.getCardImage(), null, desc, null);

        } else if (view.getId() == ResourceIds.Id.tv_share_zone) {

            QqShare.shareToQzone((Activity) mContext, commonCard.getUrl(), commonCard.getCardTitle(), commonCard.getCardImage(), null, desc, null);
        }
        // Runs after every branch, so the share callbacks above fire once the dialog is already
        // gone.
        if (isShowing()){
            dismiss();
        }
    }
}
