/*
 * Binds a four-image card: after the shared header it sets the image row's height from the screen
 * width and loads up to four item images, each dispatching its own item's action when tapped.
 * Slots two to four are reset to the placeholder and stripped of listeners on every bind before
 * any are filled, so a recycled holder does not keep images or actions from an earlier, longer
 * list. The first slot is not reset this way; it is only refilled when the list is non-empty.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.action.ActionDispatcher;

public class HomeFourImageHolder extends HomeHeaderHolder {


    public ImageView firstImage;

    public ImageView secondImage;

    public ImageView thirdImage;

    public ImageView fourthImage;

    public LinearLayout layoutView;


    public HomeFourImageHolder(View itemView) {
        super(itemView);
        firstImage = (ImageView) itemView.findViewById(R.id.img_view);
        secondImage = (ImageView) itemView.findViewById(R.id.img_view1);
        thirdImage = (ImageView) itemView.findViewById(R.id.img_view2);
        fourthImage = (ImageView) itemView.findViewById(R.id.img_view3);
        layoutView = (LinearLayout) itemView.findViewById(R.id.layout_view);
    }

    /**
     * Binds the header, then fills image slot n only when the list has more than n items. A
     * two-item list fills the first two slots and resets the third and fourth to the placeholder
     * with no click action. A null or
     * empty list binds only the header.
     */
    public void bindData(HomeTypeContent content, final BaseActivity2 activity) {
        bindHeader(content, activity);
        if (content.getContent() != null && content.getContent().size() > 0) {
            DisplayMetrics metrics = CommonUtils.getDisplayMetrics(activity);
            int width = metrics.widthPixels;
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layoutView.getLayoutParams();
            // The row is half the screen width less 10 dp tall; on a 1080-pixel screen where 10 dp
            // is 30 pixels, that is 540 - 30 = 510 pixels.
            param.height = width / 2 - ScreenUtils.dpToPx(10.0F);
            layoutView.setLayoutParams(param);

            Glide.with((Activity) activity).load(content.getContent().get(0).getImage()).placeholder(R.color.default_img).centerCrop().into(firstImage);
            firstImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is looked up when tapped, from the content object captured at bind
                    // time.
                    ActionDispatcher.dispatch(activity, content.getContent().get(0).getAction());
                }
            });
            // Loading a null model into each slot replaces any earlier request for that view and
            // leaves the placeholder colour showing.
            Glide.with((Activity) activity).load((String) null).placeholder(R.color.default_img).into(secondImage);
            Glide.with((Activity) activity).load((String) null).placeholder(R.color.default_img).into(thirdImage);
            Glide.with((Activity) activity).load((String) null).placeholder(R.color.default_img).into(fourthImage);
            secondImage.setOnClickListener(null);
            thirdImage.setOnClickListener(null);
            fourthImage.setOnClickListener(null);
            // Each check sits inside the previous one, so slot n is filled only when the list has
            // more than n items; items past the fourth are never shown.
            if (content.getContent().size() > 1) {
                Glide.with((Activity) activity).load(content.getContent().get(1).getImage()).placeholder(R.color.default_img).centerCrop().into(secondImage);
                secondImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActionDispatcher.dispatch(activity, content.getContent().get(1).getAction());
                    }
                });
                if (content.getContent().size() > 2) {
                    Glide.with((Activity) activity).load(content.getContent().get(2).getImage()).placeholder(R.color.default_img).centerCrop().into(thirdImage);
                    thirdImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActionDispatcher.dispatch(activity, content.getContent().get(2).getAction());
                        }
                    });
                    if (content.getContent().size() > 3) {
                        Glide.with((Activity) activity).load(content.getContent().get(3).getImage()).placeholder(R.color.default_img).centerCrop().into(fourthImage);
                        fourthImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActionDispatcher.dispatch(activity, content.getContent().get(3).getAction());
                            }
                        });
                    }
                }
            }
        }
    }
}
