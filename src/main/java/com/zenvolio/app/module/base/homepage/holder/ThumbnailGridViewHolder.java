/*
 * Lays out up to four images in a fixed pattern: one on the left, one top right and two bottom
 * right. bind hides all four and then fills them in content order through bindImage. bindImage
 * loads each picture with Glide and makes it dispatch its item's action on tap.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app.view.common.ThumbnailImageView;
import com.zenvolio.app3023.R;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.activity.BaseActivity2;

public class ThumbnailGridViewHolder extends HomeHeaderHolder{

    private ThumbnailImageView leftImage;
    private ThumbnailImageView rightTopImage;
    private ThumbnailImageView rightBottomLeftImage;
    private ThumbnailImageView rightBottomRightImage;

    public ThumbnailGridViewHolder(View view) {

        super(view);

        leftImage = (ThumbnailImageView)view.findViewById(R.id.left_img);
        rightTopImage = (ThumbnailImageView)view.findViewById(R.id.right_top_img);
        rightBottomLeftImage = (ThumbnailImageView)view.findViewById(R.id.right_b_l_img);
        rightBottomRightImage = (ThumbnailImageView)view.findViewById(R.id.right_b_r_img);

    }

    /**
     * Makes the slot visible, loads the image center-cropped over a default color, and replaces
     * its click listener with one for this item.
     */
    private void bindImage(final HomeItemContent item, final BaseActivity2 activity, ThumbnailImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        Glide.with((Activity)activity).load(item.getImage()).placeholder(R.color.default_img).centerCrop().into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionDispatcher.dispatchAction(activity, item.getAction());
            }
        });
    }

    /**
     * INVISIBLE keeps the four-slot pattern in place when fewer items arrive.
     */
    private void hideAll(){
        leftImage.setVisibility(View.INVISIBLE);
        rightTopImage.setVisibility(View.INVISIBLE);
        rightBottomLeftImage.setVisibility(View.INVISIBLE);
        rightBottomRightImage.setVisibility(View.INVISIBLE);
    }

    public void bind(HomeTypeContent homeTypeContent, BaseActivity2 activity, DisplayMetrics metrics) {
        hideAll();

        // Each nested check fills the next slot only when enough items exist. A fifth item and
        // beyond are never shown, and null or empty content leaves all four invisible.
        if(homeTypeContent.getContent() != null && homeTypeContent.getContent().size() > 0 ) {
            bindImage(homeTypeContent.getContent().get(0),activity, leftImage);

            if(homeTypeContent.getContent().size() >1) {
                bindImage(homeTypeContent.getContent().get(1),activity, rightTopImage);
                if(homeTypeContent.getContent().size() >2) {
                    bindImage(homeTypeContent.getContent().get(2),activity, rightBottomLeftImage);
                    if(homeTypeContent.getContent().size() >3) {
                        bindImage(homeTypeContent.getContent().get(3),activity, rightBottomRightImage);
                    }
                }
            }
        }
    }
}
