/*
 * Fills one travel-guide row from an OutDoorFlowDetails: title, description and label text, a
 * thumbnail, and a click on the whole row that dispatches the details' action.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.homepage.adapter.HomeAdapter;
import com.zenvolio.app.module.outdoors.bean.OutDoorFlowDetails;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.action.ActionDispatcher;

/**
 * 出行攻略列表
 */

public class OutDoorFlowHolder extends HomeHeaderHolder {

    public ImageView thumbView; // 缩略图
    public TextView flowTitleText; // 出行攻略title
    public TextView descText; // 描述
    public TextView tagText; // tag

    public OutDoorFlowHolder(View itemView) {
        super(itemView);
        thumbView = (ImageView) itemView.findViewById(R.id.thumbIv);
        descText = (TextView) itemView.findViewById(R.id.descTv);
        flowTitleText = (TextView) itemView.findViewById(R.id.titleTv);
        tagText = (TextView) itemView.findViewById(R.id.tagTv);
    }

    public void bind(HomeAdapter adapter, final OutDoorFlowDetails details, final BaseActivity2 activity, DisplayMetrics dm) {

        // Texts are set as given, and TextView shows a null text as empty.
        flowTitleText.setText(details.getTitle());
        descText.setText(details.getDesc());
        tagText.setText(details.getLabel());

        // The thumbnail is decoded at a 115dp square and centre-cropped, with the default colour
        // shown until it loads.
        Glide.with((Activity) activity).load(details.getImage()).placeholder(
                R.color.default_img).override(ScreenUtils.dpToPx(115.0F),ScreenUtils.dpToPx(115.0F)).centerCrop().into(thumbView);

        // A new listener is set on every bind, so a recycled row always acts on the details it
        // last received.
        itemRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDispatcher.dispatch(activity, details.getAction());
            }
        });
    }
}
