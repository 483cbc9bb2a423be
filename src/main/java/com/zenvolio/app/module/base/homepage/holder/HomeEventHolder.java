/*
 * Fills a home-page event card from the first item of a HomeTypeContent list: a background image
 * sized to the screen width, title, start time, address, sign-up count, interest tags and an
 * optional world tag. Unlike the other home holders, bindData never calls bindHeader, so the
 * inherited title views are left untouched. Tapping the card dispatches the item's action through
 * ActionDispatcher. The world tag can become a button that creates a role for the item's interest
 * through RoleCreator; on success it broadcasts through BroadcastSender, asks the adapter to
 * rebind this row and flies an icon out from the tapped tag with a FlyAnimator that the holder
 * keeps and reuses.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil2;
import com.zenvolio.core.util.InterestUtil;
import com.zenvolio.core.util.RoleCreator;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.util.anim.FlyAnimator;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.view.tag.TagListView;

import java.util.List;

public class HomeEventHolder extends HomeHeaderHolder {


    public ImageView backgroundImage;

    public TextView themeText;

    public TextView startTimeText;

    public TextView contentText;

    public TextView joinNumberText;

    public TextView numberText;

    public TextView likeNumText;

    public TextView worldTagText;

    /**
     * Shows the item's first label, cut at its first '#', next to the tag list.
     */
    private final TextView activityTagText;

    public LinearLayout tagContainer;

    public TagListView tagListView;

    /**
     * Created on the first successful role creation and reused after that; creating it casts the
     * activity to TitleBarActivity, so any other activity type throws ClassCastException at that
     * point.
     */
    private FlyAnimator flyAnimHelper;

    public HomeEventHolder(View itemView) {
        super(itemView);
        backgroundImage = (ImageView) itemView.findViewById(R.id.bg_layout);
        themeText = (TextView) itemView.findViewById(R.id.event_theme);
        startTimeText = (TextView) itemView.findViewById(R.id.event_starttime);
        contentText = (TextView) itemView.findViewById(R.id.event_content);
        joinNumberText = (TextView) itemView.findViewById(R.id.tv_watch_num);
        numberText = (TextView) itemView.findViewById(R.id.event_number);
        likeNumText = (TextView) itemView.findViewById(R.id.event_like_num);
        worldTagText = (TextView) itemView.findViewById(R.id.tv_world_tag);
        activityTagText = (TextView) itemView.findViewById(R.id.tv_activity_first_tag);
        tagContainer = (LinearLayout) itemView.findViewById(R.id.ll_tag);
        tagListView = (TagListView) itemView.findViewById(R.id.tagview);
        // Every event card hides the divider view from the shared item layout.
        itemView.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
    }

    /**
     * A start time of 0 shows a fixed text label instead of a date; any other value is formatted
     * by DateUtil2.formatTime.
     */
    private void bindStartTime(HomeItemContent item) {
        if (item.getStartTime() == 0) {
            startTimeText.setText("长期");
        } else {
            startTimeText.setText(DateUtil2.formatTime(item.getStartTime()));
        }
    }

    private void bindTags(TagListView tagListView, List<String> tags, Context context) {
        // Clearing first keeps a recycled holder from adding the new item's tags on top of the
        // previous item's; with null tags the list ends up empty.
        tagListView.clearTag();
        tagListView.setDeleteMode(true);
        if (tags != null) {
            // One index per tag comes from randomIndexes and is passed to createTag by position;
            // each tag's text is the part before its first '#', so a label "music#12" shows as
            // "music".
            int[] indexes = InterestUtil.randomIndexes(tags.size());
            for (int i = 0; i < tags.size(); i++) {
                tagListView.addTag(InterestUtil.createTag(tags.get(i).split("#")[0], indexes[i], context));
            }
        }
    }

    /**
     * With a null or empty content list only the click listeners are cleared; the other views keep
     * their values from the previous bind.
     */
    public void bindData(final HomeAdapter adapter, HomeTypeContent content, final BaseActivity2 activity, DisplayMetrics metrics) {
        if (content.getContent() != null && content.getContent().size() > 0) {
            final HomeItemContent item = content.getContent().get(0);
            // The URL asks for an image as wide as the screen and 60 percent of that tall; on a
            // 1080-pixel-wide screen that is 1080 by 648 (1080 * 0.6 cast to int).
            String url = CommonUtils.getSizedImageUrl(item.getImage(), metrics.widthPixels, (int) (metrics.widthPixels * 0.6));
            Glide.with((Activity) activity).load(url).placeholder(R.color.default_img).centerCrop().into(backgroundImage);
            themeText.setText(item.getTitle());
            //开始时间
            bindStartTime(item);
            contentText.setText(item.getAddress());
            // A count of 0 hides the label; any other count is shown followed by a fixed suffix.
            if (item.getJoinNumber() == 0) {
                joinNumberText.setVisibility(View.GONE);
            } else {
                joinNumberText.setVisibility(View.VISIBLE);
                joinNumberText.setText(item.getJoinNumber() + "人报名");
            }
            bindTags(tagListView, item.getLabels(), activity);
            // Uses the same '#' cut as bindTags, so this label matches the first tag in the list.
            if (item.getLabels() != null && item.getLabels().size() > 0) {
                activityTagText.setVisibility(View.VISIBLE);
                activityTagText.setText(item.getLabels().get(0).split("#")[0]);
            } else {
                activityTagText.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind so a recycled holder dispatches the action of
            // the item it now shows.
            itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionDispatcher.dispatch(activity, item.getAction());
                }
            });
            // The world tag can appear only when the activity's getInterestId2() is 1000; any
            // other value hides it.
            if (activity.getInterestId2() == 1000L) {
                worldTagText.setVisibility(View.VISIBLE);
                // It also needs a non-negative item iid that differs from the activity's, so items
                // with iid 1000 or a negative iid hide the tag.
                if (item.getIid() != activity.getInterestId2() && item.getIid() >= 0) {
                    Context context;
                    Drawable drawable;
                    // When AppApplication returns no role for the item's interest id, the tag gets
                    // the add icon and a tap creates that role; otherwise it gets the source icon
                    // and no click action.
                    if (AppApplication.getRoleByInterestId(item.getIid()) == null) {
                        worldTagText.setBackgroundResource(R.drawable.world_tag_add_bg_shape);
                        context = activity;
                        worldTagText.setTextColor(context.getResources().getColor(R.color.world_tag));
                        worldTagText.setText("关注‘" + item.getIname() + "’");
                        drawable = activity.getResources().getDrawable(R.drawable.btn_add);
                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // set to its intrinsic size first; without this the icon would have no
                        // size.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        worldTagText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                RoleCreator.createRoleIfAbsent(activity, item.getIid(), new RoleCreator.RoleCallback() {
                                    @Override
                                    public void onResult(int errorCode, List<UserRole> roles) {
                                        // Only errorCode 0 acts; any other code leaves the tag as
                                        // it is and shows nothing.
                                        if (errorCode == 0) {
                                            BroadcastSender.sendJoinWorld();
                                            // Rebinding the row runs bindData again, which repeats
                                            // the role lookup for the item's interest and restyles
                                            // the tag.
                                            adapter.notifyItemChanged(HomeEventHolder.this.getAdapterPosition());
                                            int[] loc = new int[2];
                                            // The tapped tag's position in the window is the start
                                            // point of the fly animation.
                                            view.getLocationInWindow(loc);
                                            if (flyAnimHelper == null)
                                                flyAnimHelper = new FlyAnimator((TitleBarActivity) activity);
                                            flyAnimHelper.fly(activity.getResources().getDrawable(R.drawable.ic_video_record_time),
                                                    loc, null, ScreenUtils.dpToPx(20.0F));
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        worldTagText.setBackgroundResource(R.drawable.world_tag_added_bg_shape);
                        context = activity;
                        worldTagText.setTextColor(context.getResources().getColor(R.color.white));
                        worldTagText.setText("来自‘" + item.getIname() + "’");
                        // Clearing the listener drops the role-creating action an earlier bind of
                        // this recycled holder may have set.
                        worldTagText.setOnClickListener(null);
                        drawable = activity.getResources().getDrawable(R.drawable.btn_source);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        worldTagText.setOnClickListener(null);
                    }
                    // In both branches the chosen icon is placed to the left of the text.
                    worldTagText.setCompoundDrawables(drawable, null, null, null);
                } else {
                    worldTagText.setVisibility(View.GONE);
                }
            } else {
                worldTagText.setVisibility(View.GONE);
            }
        } else {
            itemRootView.setOnClickListener(null);
            worldTagText.setOnClickListener(null);
        }
    }
}
