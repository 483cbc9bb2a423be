/*
 * Shows a section header and then a single image taken from the first content item; a tap on the
 * image dispatches that item's action. Later items are ignored.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.action.ActionDispatcher;

import java.util.List;

public class ImageBannerHolder extends HomeHeaderHolder {

    public final ImageView bannerImage;

    public ImageBannerHolder(View itemView) {
        super(itemView);
        bannerImage = (ImageView) itemView.findViewById(R.id.bannar_img);
    }

    public void bind(HomeTypeContent homeTypeContent, final BaseActivity2 activity) {
        bindHeader(homeTypeContent,activity);
        final List<HomeItemContent> items = homeTypeContent.getContent();

        // The listener reads the list captured at bind time, so a tap on a section with no items
        // does nothing.
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(items != null && items.size()>0 ){
                    ActionDispatcher.dispatch(activity,items.get(0).getAction());
                }
            }
        });

        // With no items, no image is loaded and any previous image is cleared.
        if(items != null && items.size()>0 ){
            // The image URL is loaded as given and centre-cropped over the default colour
            // placeholder.
            Glide.with((Activity) activity).load(items.get(0).getImage()).placeholder(
                    R.color.default_img).centerCrop().into(bannerImage);
        } else {
            // Glide.clear cancels any load still pending for this recycled view before the
            // drawable is removed.
            Glide.clear(bannerImage);
            bannerImage.setImageDrawable(null);
        }
    }
}
