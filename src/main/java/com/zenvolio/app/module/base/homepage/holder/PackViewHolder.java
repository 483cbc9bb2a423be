/*
 * Fills one home-page list row from the first content entry of a HomeTypeContent: cover image,
 * circular leader avatar, texts, praise state and count, an optional user label, and a tag showing
 * which interest the entry comes from. Images load through Glide, with thumbnail URLs sized from
 * the screen metrics passed in. Taps on the avatar, the row and the tag go to a role intent,
 * ActionDispatcher and RoleCreator respectively. A successful RoleCreator call asks the owning
 * HomeAdapter to rebind this position and plays a FlyAnimator effect from the tag. The activity is
 * cast to Activity, and for the animation to TitleBarActivity.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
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
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.util.anim.FlyAnimator;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.tag.TagListView;

import java.util.List;

/**
 * 结伴行item的View绘制
 */
public class PackViewHolder extends HomeHeaderHolder {
    public ImageView packImage;
    public CircleImageView avatar;
    public TextView userName;
    public LinearLayout diggList;
    public TextView packTitleText;
    public TextView timeText;
    public TextView addressText;
    public TagListView tagList;
    public LinearLayout tagLayout;
    public TextView diggText;
    public TextView repostText;
    public TextView commentText;
    public TextView worldTagText;
    public TextView createTimeText;
    /**
     * Created on the first successful follow and reused by later ones on this holder.
     */
    private FlyAnimator animHelper;
    private final TextView userLabelText;

    public PackViewHolder(View view) {
        super(view);
        packImage = (ImageView) view.findViewById(R.id.pack_img);
        avatar = (CircleImageView) view.findViewById(R.id.avatar);
        userName = (TextView) view.findViewById(R.id.user_name);
        diggList = (LinearLayout) view.findViewById(R.id.llDiggList);
        packTitleText = (TextView) view.findViewById(R.id.pack_title);
        timeText = (TextView) view.findViewById(R.id.pack_time);
        addressText = (TextView) view.findViewById(R.id.pack_address);
        tagList = (TagListView) view.findViewById(R.id.tagview);
        tagLayout = (LinearLayout) view.findViewById(R.id.ll_tag);
        // Puts the tag view into delete mode and hides this layout's own divider for every row
        // built with this holder.
        tagList.setDeleteMode(true);
        view.findViewById(R.id.itemDivider).setVisibility(View.GONE);
        diggText = (TextView) view.findViewById(R.id.tvDigg);
        repostText = (TextView) view.findViewById(R.id.tvRepost);
        commentText = (TextView) view.findViewById(R.id.tvComment);
        worldTagText = (TextView) view.findViewById(R.id.tv_world_tag);
        createTimeText = (TextView) view.findViewById(R.id.creatTimeTv);
        userLabelText = (TextView) view.findViewById(R.id.tv_user_label);
    }

    public void bindItem(final HomeAdapter adapter, HomeTypeContent homeTypeContent, final BaseActivity2 activity, DisplayMetrics dm) {
        // Only the first content entry is shown; with null or empty content nothing is rebound and
        // the views keep what they showed before.
        if (homeTypeContent.getContent() != null && homeTypeContent.getContent().size() > 0) {
            final HomeItemContent item = homeTypeContent.getContent().get(0);
            // Requests a cover thumbnail at full screen width and 48% of it in height, e.g. 1080 ×
            // 518 px.
            String imgUrl = CommonUtils.getThumbnailUrl(item.getImage(), dm.widthPixels, (int) (dm.widthPixels * 0.48));
            Glide.with((Activity) activity)
                    .load(imgUrl)
                    .placeholder(R.color.default_img)
                    .centerCrop()
                    .into(packImage);
            Glide.with((Activity) activity)
                    .load(CommonUtils.getThumbnailUrl(item.getLeaderHead(), 33.0F, 33.0F))
                    .placeholder(R.drawable.placeholder_avatar126)
                    .bitmapTransform(new Transformation[]{new GlideCircleTransform(activity)})
                    .into(avatar);
            userName.setText(item.getLeaderName());
            addressText.setText(item.getAddress());
            timeText.setText(item.getFormatStartTime());
            packTitleText.setText(item.getTitle());
            createTimeText.setText(TimeUtils.formatTime(item.getCreateTime()));

            // The selected state of the praise text reflects whether the entry is already praised,
            // so a recycled row is reset either way.
            if (item.isPraise()) {
                diggText.setSelected(true);
            } else {
                diggText.setSelected(false);
            }

            // Shows the count when positive; zero or less shows a fixed label instead of a number.
            if (item.getPraiseNum() > 0) {
                diggText.setText(String.valueOf(item.getPraiseNum()));
            } else {
                diggText.setText("喜欢");
            }

            avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The role page opens only when the entry belongs to the activity's interest,
                    // or when the current interest id from CommonUtils is not 1000; otherwise the
                    // tap does nothing.
                    if (activity.getInterestId2() == item.getIid() || CommonUtils.getCurrentInterestId(activity) != 1000L) {
                        Intent intent = RoleIntentFactory.createRoleIntent(activity, item.getLeaderRid());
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
            // The tag is visible only when the activity's interest id is 1000 and the entry's iid
            // is different and not negative; every other case hides it. Example: activity 1000
            // with entry iid 5 shows it, while entry iid 1000 or -1 hides it.
            if (activity.getInterestId2() == 1000L) {
                worldTagText.setVisibility(View.VISIBLE);
                if (item.getIid() != activity.getInterestId2()) {
                    if (item.getIid() >= 0) {
                        Drawable drawable;
                        // With no role for that interest, the tag takes the follow style and a
                        // click handler that creates one.
                        if (AppApplication.getRoleByInterestId(item.getIid()) == null) {
                            worldTagText.setBackgroundResource(R.drawable.world_tag_add_bg_shape);
                            worldTagText.setTextColor(activity.getResources().getColor(R.color.world_tag));
                            worldTagText.setText("关注‘" + item.getIname() + "’");
                            drawable = activity.getResources().getDrawable(R.drawable.btn_add);
                            // setCompoundDrawables draws nothing without explicit bounds, so they
                            // are set to the drawable's intrinsic size.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            worldTagText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    RoleCreator.createRoleIfAbsent(activity, item.getIid(), new RoleCreator.RoleCallback() {
                                        @Override
                                        public void onResult(int code, List<UserRole> data) {
                                            // Only result code 0 counts as success; any other code
                                            // leaves the row and tag unchanged.
                                            if (code == 0) {
                                                BroadcastSender.sendJoinWorld();
                                                // Rebinding this position runs bindItem again, which
                                                // re-evaluates the tag through getRoleByInterestId.
                                                adapter.notifyItemChanged(getAdapterPosition());

                                                int[] location = new int[2];
                                                // The animation starts from the tapped tag's
                                                // position in the window, with a 20 dp size.
                                                view.getLocationInWindow(location);
                                                if (animHelper == null) {
                                                    animHelper = new FlyAnimator((TitleBarActivity) activity);
                                                }
                                                animHelper.fly(activity.getResources().getDrawable(R.drawable.ic_video_record_time),
                                                        location, null, ScreenUtils.dp2px(20.0F));
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            // An existing role switches the tag to the source style and removes
                            // any follow listener left from an earlier bind of this recycled
                            // holder.
                            worldTagText.setOnClickListener(null);
                            worldTagText.setBackgroundResource(R.drawable.world_tag_added_bg_shape);
                            worldTagText.setTextColor(activity.getResources().getColor(R.color.white));
                            worldTagText.setText("来自‘" + item.getIname() + "’");
                            drawable = activity.getResources().getDrawable(R.drawable.btn_source);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            worldTagText.setOnClickListener(null);
                        }
                        worldTagText.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        worldTagText.setVisibility(View.GONE);
                    }
                } else {
                    worldTagText.setVisibility(View.GONE);
                }
            } else {
                worldTagText.setVisibility(View.GONE);
            }

            // An empty or null leader label hides the label view, so a recycled row does not show
            // a previous entry's text.
            if (TextUtils.isEmpty(item.getLeaderLabel())) {
                userLabelText.setVisibility(View.GONE);
            } else {
                userLabelText.setVisibility(View.VISIBLE);
                userLabelText.setText(item.getLeaderLabel());
            }
        }
    }
}
