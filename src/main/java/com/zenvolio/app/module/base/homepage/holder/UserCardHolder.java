/*
 * Shows up to three user cards from a section's content, one per fixed slot. bind first hides all
 * three slots, then fills slots one, two and three in order from items 0, 1 and 2, making each
 * filled slot visible. With two items the third slot stays hidden, and items beyond the third are
 * ignored. With null or empty content all three slots stay hidden.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.view.CircleImageView;

import java.util.List;

public class UserCardHolder extends HomeHeaderHolder {

    /**
     * The three slots are found by id once and reused; bindUser looks up their inner views on each
     * bind.
     */
    private View itemOneView;
    private View itemTwoView;
    private View itemThreeView;

    public UserCardHolder(View itemView) {
        super(itemView);

        itemOneView = itemView.findViewById(R.id.item_one);

        itemTwoView = itemView.findViewById(R.id.item_two);
        itemThreeView = itemView.findViewById(R.id.item_three);
    }

    private void bindUser(final BaseActivity2 activity, final HomeItemContent item, View itemView) {
        // Visibility is restored here because hideItems ran first in bind.
        itemView.setVisibility(View.VISIBLE);

        CircleImageView avatar = (CircleImageView) itemView.findViewById(R.id.avatar);
        // A sex value of 1 picks the man badge; any other value, including 0, picks the woman
        // badge.
        avatar.setDrawableRightBottomResource(item.getLeaderSex() == 1 ? R.drawable.user_man : R.drawable.user_woman);
        ImageView levelImg = (ImageView) itemView.findViewById(R.id.level_img);
        TextView userNameTv = (TextView) itemView.findViewById(R.id.user_name_tv);
        TextView fansTv = (TextView) itemView.findViewById(R.id.fans_tv);
        TextView userLabelText = (TextView) itemView.findViewById(R.id.tv_user_label);

        if (!TextUtils.isEmpty(item.getLeaderLabel())) {
            userLabelText.setVisibility(View.VISIBLE);
            userLabelText.setText(item.getLeaderLabel());
        } else {
            userLabelText.setVisibility(View.GONE);
        }

        userNameTv.setText(item.getLeaderName());
        // The fan count is joined straight to the "粉丝" suffix, so 25 gives "25粉丝".
        fansTv.setText(item.getFansNum() + "粉丝");

        Glide.with((Activity) activity).load(CommonUtils.getScaledImageUrl(item.getLeaderHead(), 33.0F, 33.0F))
                .placeholder(R.drawable.placeholder_avatar126).bitmapTransform(new GlideCircleTransform(activity)).into(avatar);

        // An empty level icon hides the image rather than leaving an old icon on a recycled slot.
        if (TextUtils.isEmpty(item.getLevelIcon())) {
            levelImg.setVisibility(View.GONE);
        } else {
            levelImg.setVisibility(View.VISIBLE);
            Glide.with((Activity) activity).load(item.getLevelIcon()).placeholder(R.color.default_img).centerCrop().into(levelImg);
        }

        // Each slot's click dispatches the action of the item bound to that slot.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionDispatcher.dispatch(activity, item.getAction());
            }
        });
    }

    /**
     * 隐藏所有项
     */
    private void hideItems() {
        itemOneView.setVisibility(View.GONE);
        itemTwoView.setVisibility(View.GONE);
        itemThreeView.setVisibility(View.GONE);
    }


    public void bind(HomeTypeContent homeTypeContent, final BaseActivity2 activity, DisplayMetrics dm) {
        // Hiding first means a slot filled on a previous bind does not stay visible when the new
        // content is shorter.
        hideItems();

        final List<HomeItemContent> items = homeTypeContent.getContent();
        if (items != null && items.size() > 0) {
            bindUser(activity,items.get(0),itemOneView);
            if(items.size()>1){
                bindUser(activity,items.get(1),itemTwoView);

                if(items.size()>2){
                    bindUser(activity,items.get(2),itemThreeView);
                }
            }

        }

    }
}
