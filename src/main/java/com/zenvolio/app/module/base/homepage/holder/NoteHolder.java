/*
 * Binds one travel-note card from the first item of a section: the cover image, title, author
 * avatar and name, a days-and-views line, the like state and a user label. On the 1000L interest
 * page it also shows a tag naming the item's interest. The tag is styled as a follow button when
 * no role exists for that interest. Following goes through RoleCreator and, on success, broadcasts
 * the join, asks the adapter to rebind this row and plays a fly animation from the tag. Clicking
 * the card dispatches the item's action; clicking the avatar may open the author's role page.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.homepage.adapter.HomeAdapter;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.RoleCreator;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.util.anim.FlyAnimator;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.tag.TagListView;

import java.util.List;

/**
 * 游记列表
 */

public class NoteHolder extends HomeHeaderHolder {

    public ImageView coverImage; // 封面

    public TextView noteTitleText; // 标题
    public TextView infoText; // 天数 / 浏览次数
    public CircleImageView avatarView; // 头像
    public TextView userNameText; // 用户名
    public TagListView tagListView;
    public LinearLayout diggList;
    public TextView diggText;
    public TextView commentText;

    public TextView repostText;
    public TextView worldTagText; // 世界标签
    public LinearLayout tagContainer; // tag容器
    /**
     * Created on the first successful follow and reused by this holder for later ones.
     */
    private FlyAnimator animationHelper; // 关注飞动画

    private TextView userLabelText; // 用户标签

    public NoteHolder(View itemView) {
        super(itemView);

        coverImage = (ImageView) itemView.findViewById(R.id.pack_img);
        noteTitleText = (TextView) itemView.findViewById(R.id.note_name);
        infoText = (TextView) itemView.findViewById(R.id.note_info);
        avatarView = (CircleImageView) itemView.findViewById(R.id.avatar);
        userNameText = (TextView) itemView.findViewById(R.id.user_name);
        tagListView = (TagListView) itemView.findViewById(R.id.tagview);
        View itemDivider = itemView.findViewById(R.id.itemDivider);
        // The divider is always hidden for this card. The tag list is put in delete mode once here
        // rather than on every bind.
        itemDivider.setVisibility(View.GONE);
        diggList = (LinearLayout) itemView.findViewById(R.id.llDiggList);
        tagListView.setDeleteMode(true);

        diggText = (TextView) itemView.findViewById(R.id.tvDigg);
        repostText = (TextView) itemView.findViewById(R.id.tvRepost);
        commentText = (TextView) itemView.findViewById(R.id.tvComment);
        worldTagText = (TextView) itemView.findViewById(R.id.tv_world_tag);
        tagContainer = (LinearLayout) itemView.findViewById(R.id.ll_tag);

        userLabelText = (TextView) itemView.findViewById(R.id.tv_user_label);
    }

    /**
     * 绑定数据
     */
    public void bind(final HomeAdapter adapter, HomeTypeContent homeTypeContent, final BaseActivity2 activity, DisplayMetrics dm) {
        // Only the first content item is shown. With null or empty content, the click listeners are
        // cleared and the other views keep what the previous bind set.
        if (homeTypeContent.getContent() != null && homeTypeContent.getContent().size() > 0) {
            final HomeItemContent item = homeTypeContent.getContent().get(0);
            // CommonUtils builds the cover URL from the screen width and 55% of it, for example
            // 1080 and 594 for a 1080 px screen.
            String url = CommonUtils.getImageUrl(item.getImage(), dm.widthPixels, (int) (dm.widthPixels * 0.55));
            Glide.with((Activity) activity).load(url).placeholder(R.color.default_img).centerCrop().into(coverImage);
            noteTitleText.setText(item.getTitle());
            // The avatar URL uses a 33 by 33 scale and is drawn through a circle transform over
            // the avatar placeholder.
            Glide.with((Activity) activity).load(CommonUtils.getScaledImageUrl(
                    item.getLeaderHead(), 33.0F, 33.0F)).placeholder(
                    R.drawable.placeholder_avatar126).bitmapTransform(
                    new GlideCircleTransform(activity)).into(avatarView);
            userNameText.setText(item.getLeaderName());

            // A duration of 0 drops the first number, so 120 views gives "120次浏览", while 3 days
            // gives "3  /  120次浏览".
            if (item.getTripDur() == 0) {
                infoText.setText(String.format("%d次浏览", item.getBrowseCount()));
            } else {
                infoText.setText(String.format("%d  /  %d次浏览", item.getTripDur(), item.getBrowseCount()));
            }
            if (item.isPraise()) {
                diggText.setSelected(true);
            } else {
                diggText.setSelected(false);
            }
            // A count of zero or less shows the fixed "喜欢" label instead of a number.
            if (item.getPraiseNum() > 0) {
                diggText.setText(String.valueOf(item.getPraiseNum()));
            } else {
                diggText.setText("喜欢");
            }

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The role page opens only when the activity's interest id equals the item's,
                    // or when CommonUtils reports an interest id other than 1000L. Otherwise the
                    // tap does nothing.
                    if (activity.getInterestId2() == item.getIid() || CommonUtils.getInterestId((Context) activity) != 1000L){
                        Intent intent = RoleIntentFactory.createRoleIntent(activity,item.getLeaderRid());
                        activity.startActivity(intent);
                    }
                }
            });
            itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionDispatcher.dispatch(activity, item.getAction());
                }
            });

            // 世界标签处理
            // 在世界首页，且该标签不是当前标签才显示标签
            if (activity.getInterestId2() == 1000L) {
                worldTagText.setVisibility(View.VISIBLE);
                if (item.getIid() != activity.getInterestId2() && item.getIid() >= 0) {

                    Drawable drawable =null;
                    // A null role for the item's interest selects the follow style with an add
                    // icon. An existing role selects the source style with no click action.
                    if (AppApplication.getRoleByInterestId(item.getIid()) == null) { // 未关注
                        worldTagText.setBackgroundResource(R.drawable.world_tag_add_bg_shape);
                        worldTagText.setTextColor(activity.getResources().getColor(R.color.world_tag));
                        worldTagText.setText("关注‘" + item.getIname() + "’");
                        drawable = activity.getResources().getDrawable(R.drawable.btn_add);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        // 点击关注
                        worldTagText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                // RoleCreator is asked to create a role for this interest if none
                                // exists, and it reports back with a state. Only state 0 is acted
                                // on.
                                RoleCreator.createRoleIfAbsent(activity, item.getIid(),
                                        new RoleCreator.RoleCallback() {
                                            @Override
                                            public void onResult(int state, List<UserRole> roles) {
                                                if (state == 0) {
                                                    // 通知关注某问道
                                                    BroadcastSender.sendJoinWorld();
                                                    // Rebinding this row lets the next bind find the new
                                                    // role and switch the tag to the followed style.
                                                    adapter.notifyItemChanged(NoteHolder.this.getAdapterPosition());
                                                    // 同时在关注按钮添加飞的动画
                                                    int[] location = new int[2];
                                                    // The animation starts from the tapped tag's window
                                                    // coordinates. FlyAnimator needs the activity cast
                                                    // to TitleBarActivity.
                                                    view.getLocationInWindow(location);
                                                    if (animationHelper == null) {
                                                        animationHelper = new FlyAnimator((TitleBarActivity) activity);
                                                    }
                                                    animationHelper.fly(activity.getResources().getDrawable(R.drawable.ic_video_record_time), location, null, ScreenUtils.dpToPx(20.0F));
                                                }
                                            }

                                        });
                            }
                        });
                    } else { // 已关注
                        worldTagText.setBackgroundResource(R.drawable.world_tag_added_bg_shape);
                        worldTagText.setTextColor(activity.getResources().getColor(R.color.white));
                        worldTagText.setText("来自‘" + item.getIname() + "’");
                        // Clearing the listener keeps a recycled row from still running a follow
                        // on tap.
                        worldTagText.setOnClickListener(null);
                        drawable = activity.getResources().getDrawable(R.drawable.btn_source);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    }

                    // setCompoundDrawables draws using each drawable's bounds, which is why both
                    // branches first set bounds to the intrinsic size.
                    worldTagText.setCompoundDrawables(drawable, null, null, null);
                } else {
                    worldTagText.setVisibility(View.GONE);
                }
            } else {
                worldTagText.setVisibility(View.GONE);
            }

            // The label is shown only for a non-empty leader label and is hidden otherwise, so a
            // recycled row drops an old label.
            if (!TextUtils.isEmpty(item.getLeaderLabel())) {
                userLabelText.setVisibility(View.VISIBLE);
                userLabelText.setText(item.getLeaderLabel());
            } else {
                userLabelText.setVisibility(View.GONE);
            }
        } else {
            itemRootView.setOnClickListener(null);
            avatarView.setOnClickListener(null);
            worldTagText.setOnClickListener(null);
        }
    }
}
