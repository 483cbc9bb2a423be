/*
 * Binds a single-image card: the shared header, then the first item's image, with a tap on the
 * card dispatching that item's action.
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

public class HomeSingleImageHolder extends HomeHeaderHolder {

    public final ImageView imageView;

    public HomeSingleImageHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
    }

    public void bindData(HomeTypeContent content, BaseActivity2 activity) {
        bindHeader(content, activity);
        List<HomeItemContent> items = content.getContent();
        // The listener is set even for an empty list and checks again when tapped, so tapping an
        // empty card does nothing.
        itemRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items != null && items.size() > 0)
                    ActionDispatcher.dispatch(activity, items.get(0).getAction());
            }
        });
        // With a null or empty list the image view is not reloaded and keeps what it showed
        // before.
        if (items != null && items.size() > 0)
            Glide.with((Activity) activity).load(items.get(0).getImage()).placeholder(R.color.default_img).centerCrop().into(imageView);

    }
}
