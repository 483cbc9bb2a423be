/*
 * Binds one home-feed event card from the first HomeItemContent of a HomeTypeContent, using views
 * looked up once in the constructor. bind fills the background image, title, time line, route,
 * price, sign-up count, tag row and first-tag label, and makes the whole card dispatch the item's
 * action on tap. bindTripInfo picks the time text by sub-type, formatWeekdays turns a bit mask
 * into weekday characters, and bindTags rebuilds the tag row. When the activity's interest id is
 * 1000, a world tag is shown; tapping it while no role exists creates one, rebinds this position
 * through the adapter and plays a fly animation.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.homepage.adapter.HomeAdapter;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app3023.R;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil2;
import com.zenvolio.core.util.InterestUtil;
import com.zenvolio.core.util.RoleCreator;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.anim.FlyAnimator;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.view.tag.TagListView;

import java.util.List;

public class EventViewHolder extends HomeHeaderHolder{

    public ImageView bgImage;
    public TagListView tagList;
    public TextView themeText,startTimeText, contentText, priceText, watchNumText, numberText, likeNumText, worldTagText;
    private final TextView firstTagText;
    /**
     * Created on the first successful follow tap and reused by later taps. Creating it casts the
     * activity to TitleBarActivity.
     */
    private FlyAnimator animationHelper;

    public EventViewHolder(View view) {
        super(view);
        bgImage = (ImageView) view.findViewById(R.id.bg_layout);
        tagList = (TagListView) view.findViewById(R.id.tagview);
        themeText = (TextView) view.findViewById(R.id.event_theme);
        startTimeText = (TextView) view.findViewById(R.id.event_starttime);
        contentText = (TextView) view.findViewById(R.id.event_content);
        priceText = (TextView) view.findViewById(R.id.event_price);
        watchNumText = (TextView) view.findViewById(R.id.tv_watch_num);
        numberText = (TextView) view.findViewById(R.id.event_number);
        likeNumText = (TextView) view.findViewById(R.id.event_like_num);
        worldTagText = (TextView) view.findViewById(R.id.tv_world_tag);
        firstTagText = (TextView) view.findViewById(R.id.tv_activity_first_tag);
    }

    /**
     * 旅行显示时间：
     1.如果服务器返回了 tripDate 那么显示 tripDate ；
     */
    private void bindTripInfo(HomeItemContent item) {
        // A zero duration means no day count is appended. Sub-type 3 appends the raw value, while
        // the other branches pass it through CommonUtils.normalizeInt first.
        int tripDate = item.getTripDur();

        // Sub-type 2 shows recurring weekdays from the subTag mask instead of a start date. For
        // example, subTag 5 gives "每周一三出发", followed by " / N天" when the duration is non-zero.
        if (item.getSubType() == 2) {
            String tripDateStr = "";
            if (tripDate != 0){
                tripDateStr = String.valueOf(CommonUtils.normalizeInt(item.getTripDur()));
            }

            if (!TextUtils.isEmpty(tripDateStr)){
                startTimeText.setText(formatWeekdays(item.getSubTag()) + "出发" + " / " + tripDateStr + "天");
            }else{
                startTimeText.setText(formatWeekdays(item.getSubTag()) + "出发");
            }

        } else if (CommonUtils.normalizeInt(item.getSubType()) == 3) {
            String tripDateStr = "";
            if (tripDate != 0){
                tripDateStr = String.valueOf(item.getTripDur());
            }

            if (!TextUtils.isEmpty(tripDateStr)){
                startTimeText.setText(DateUtil2.formatDate(item.getStartTime()) + "开始" + " / " + tripDateStr + "天");
            }else{
                startTimeText.setText(DateUtil2.formatDate(item.getStartTime()) + "开始");
            }

        } else {
            String tripDateStr = "";
            if (tripDate != 0){
                tripDateStr = String.valueOf(CommonUtils.normalizeInt(item.getTripDur()));
            }

            if (!TextUtils.isEmpty(tripDateStr)){
                startTimeText.setText(DateUtil2.formatDate(item.getStartTime()) + " 出发" + " /" + tripDateStr + "天");
            }else{
                startTimeText.setText(DateUtil2.formatDate(item.getStartTime()) + " 出发");
            }
        }
    }

    /**
     * Rebuilds the tag row from the labels. Null labels leave the row empty.
     */
    private void bindTags(TagListView tagListView, List<String> labels, Context context) {
        // Clearing comes first because the holder is reused; without it, tags from an earlier bind
        // would accumulate.
        tagListView.clearTag();
        tagListView.setDeleteMode(true);
        if (labels != null) {
            // One index per label is taken from InterestUtil.randomIndexes and passed to createTag
            // together with that label.
            int[] ocs = InterestUtil.randomIndexes(labels.size());
            for (int i = 0; i < labels.size(); i++) {
                // Only the text before the first '#' is shown, so "hiking#12" becomes "hiking". A
                // label that starts with '#' yields an empty tag.
                tagListView.addTag(InterestUtil.createTag(labels.get(i).split("#")[0],
                        ocs[i],context));
            }
        }
    }

    /**
     * Builds a weekday string from the low seven bits of subTag: value 1 appends "一", and so on up
     * to 64 for "日", in that order after "每周". When all seven bits are set the result is "每天"
     * whatever the higher bits are, as with 127 or 255. subTag 5 gives "每周一三", and 0 gives just
     * "每周".
     */
    private String formatWeekdays(int subTag){
        StringBuilder weekdays = new StringBuilder();
        weekdays.append("每周");

        String ret;

        if((subTag & 127) == 127)
            ret = "每天";
        else{
            if ((subTag & 1) == 1)
                weekdays.append("一");
            if ((subTag & 2) == 2)
                weekdays.append("二");
            if ((subTag & 4) == 4)
                weekdays.append("三");
            if ((subTag & 8) == 8)
                weekdays.append("四");
            if ((subTag & 16) == 16)
                weekdays.append("五");
            if ((subTag & 32) == 32)
                weekdays.append("六");
            if ((subTag & 64) == 64)
                weekdays.append("日");

            ret = weekdays.toString();
        }

        return ret;
    }

    /**
     * With null or empty content only the click listeners are cleared, and the other views keep
     * whatever they showed before.
     */
    public void bind(final HomeAdapter adapter, HomeTypeContent homeTypeContent, final BaseActivity2 activity,DisplayMetrics metrics) {

        if(homeTypeContent.getContent() != null && homeTypeContent.getContent().size() > 0) {
            final HomeItemContent item = homeTypeContent.getContent().get(0);
            // The image is requested at screen width by 60% of it, truncated. A 1080 px wide
            // screen asks for 1080 x 648.
            final String imageUrl = CommonUtils.buildImageUrl(item.getImage(), metrics.widthPixels, (int) (metrics.widthPixels * 0.6));
            // Glide receives the activity cast to Activity, so the BaseActivity2 passed in must
            // also be an Activity.
            Glide.with((Activity) activity).load(imageUrl).placeholder(R.color.default_img).centerCrop().into(bgImage);
            themeText.setText(item.getTitle());
            bindTripInfo(item);
            contentText.setText(item.getBegAddr() + " - " + item.getAddress());

            priceText.getPaint().setFakeBoldText(true);
            priceText.setText(item.getCostv2());
            // A zero sign-up count hides the label. Otherwise the count is shown, for example 12
            // becomes "12人报名".
            if (item.getJoinNumber() == 0) {
                watchNumText.setVisibility(View.GONE);
            } else {
                watchNumText.setVisibility(View.VISIBLE);
                watchNumText.setText(item.getJoinNumber() + "人报名");
            }

            bindTags(tagList,item.getLabels(),activity);

            // The first label is also shown on its own, with the same '#' split as the tag
            // row. It is hidden when there are no labels.
            if ( item.getLabels() != null &&  item.getLabels().size() > 0 ) {
                firstTagText.setVisibility(View.VISIBLE);
                firstTagText.setText(item.getLabels().get(0).split("#")[0]);
            } else {
                firstTagText.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind, so it always captures the current item's
            // action.
            itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionDispatcher.dispatchAction(activity, item.getAction());
                }
            });

            //判断是否是世界
            if (activity.getInterestId2() == 1000L) {
                final HomeItemContent feedItemBean = item;
                worldTagText.setVisibility(View.VISIBLE);
                // The tag is shown first, then hidden again when the item's interest id equals the
                // activity's or is negative.
                if (feedItemBean.getIid() == activity.getInterestId2() || feedItemBean.getIid() < 0) {
                    worldTagText.setVisibility(View.GONE);
                } else {
                    Drawable drawableLeft;
                    // With no role for the item's interest, the tag offers to follow it, with the
                    // add icon and a click handler. Otherwise it shows the source interest in the
                    // added style with no click handler.
                    if (AppApplication.getRoleByInterestId(feedItemBean.getIid()) == null) {
                        worldTagText.setBackgroundResource(R.drawable.world_tag_add_bg_shape);
                        worldTagText.setTextColor(activity.getResources().getColor(R.color.world_tag));
                        worldTagText.setText("关注‘" + feedItemBean.getIname() + "’");
                        drawableLeft = activity.getResources().getDrawable(R.drawable.btn_add);
                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // set to its intrinsic size. Without this the icon would have empty bounds
                        // and not appear.
                        drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
                        worldTagText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                // RoleCreator decides whether a role is created. Only a callback
                                // with ret 0 triggers the follow-up steps; any other value does
                                // nothing here.
                                RoleCreator.createRoleIfAbsent(activity, feedItemBean.getIid(), new RoleCreator.RoleCallback() {
                                    @Override
                                    public void onResult(int ret, List<UserRole> role) {
                                        if (ret == 0) {
                                            BroadcastSender.sendJoinWorld();
                                            // After a successful join, a broadcast is sent and
                                            // this position is rebound, so bind runs again and
                                            // re-checks AppApplication for a role.
                                            adapter.notifyItemChanged(getAdapterPosition());
                                            int[] locations = new int[2];
                                            // The fly animation starts from the tapped tag's
                                            // position in the window and is given 20 dp converted
                                            // to pixels.
                                            view.getLocationInWindow(locations);
                                            if (animationHelper == null) {
                                                // The cast requires the activity to be a
                                                // TitleBarActivity. The animator stays in the holder
                                                // and is reused on later taps.
                                                animationHelper = new FlyAnimator((TitleBarActivity) activity);
                                            }
                                            animationHelper.fly(activity.getResources().getDrawable(R.drawable.ic_video_record_time),
                                                    locations, null, ScreenUtils.dpToPx(20.0F));
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        worldTagText.setBackgroundResource(R.drawable.world_tag_added_bg_shape);
                        worldTagText.setTextColor(activity.getResources().getColor(R.color.white));
                        worldTagText.setText("来自‘" + feedItemBean.getIname() + "’");
                        worldTagText.setOnClickListener(null);
                        drawableLeft = activity.getResources().getDrawable(R.drawable.btn_source);
                        drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
                        worldTagText.setOnClickListener(null);

                    }
                    // Both branches end here, each having set the icon's bounds, to put the icon
                    // left of the text.
                    worldTagText.setCompoundDrawables(drawableLeft, null, null, null);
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
