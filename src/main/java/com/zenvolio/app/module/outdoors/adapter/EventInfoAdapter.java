/*
 * Fills the rows of a list of outdoor activities from ActivityInfo items, each row built from
 * list_item_event_info. setActivities stores the list and triggers a redraw, then getView binds
 * one item at a time. A row shows the title, route, likes, sign-ups, price, a schedule line, a
 * poster, up to four tags and an optional interest badge. Views are recycled through ViewHolder.
 * Every visibility, listener and selected state is therefore set on both branches, so a reused row
 * never keeps the previous item's values.
 */
package com.zenvolio.app.module.outdoors.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.fragment.ArticleListFragment;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil2;
import com.zenvolio.core.util.InterestUtil;
import com.zenvolio.core.util.RoleCreator;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.anim.FlyAnimator;
import com.zenvolio.core.view.tag.TagListView;

import java.util.List;
import java.util.Random;

public class EventInfoAdapter extends BaseAdapter {

    /**
     * Null until setActivities is first called; getCount reports 0 in that case, so an empty
     * adapter can be attached before data arrives.
     */
    private List<ActivityInfo> activities;
    private LayoutInflater inflater;
    private TitleBarActivity activity;
    private final Random random;
    /**
     * Despite its name this holds the fragment, and it is passed to Glide.with so that poster
     * loads follow the fragment's lifecycle.
     */
    private ArticleListFragment context;

    public EventInfoAdapter(TitleBarActivity context, ArticleListFragment fragment) {
        this.context = fragment;
        inflater = LayoutInflater.from(context);
        this.activity = context;
        random = new Random();
    }

    // Bit 0 = Monday ... bit 6 = Sunday; all seven bits set means every day
    private String formatWeekDays(int weekDay) {
        // Each set bit appends its day character in bit order after the weekly prefix, so 0x05
        // gives the prefix plus the characters for bits 0 and 2, and 0 gives the prefix alone.
        // When all seven low bits are set, the every-day text is returned by itself, without the
        // prefix.
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("每周");
        String str;
        if ((weekDay & 0x7F) == 0x7F) {
            str = "每天";
        } else {
            if ((weekDay & 0x01) == 0x01) {
                sBuilder.append("一");
            }
            if ((weekDay & 0x02) == 0x02) {
                sBuilder.append("二");
            }
            if ((weekDay & 0x04) == 0x04) {
                sBuilder.append("三");
            }
            if ((weekDay & 0x08) == 0x08) {
                sBuilder.append("四");
            }
            if ((weekDay & 0x10) == 0x10) {
                sBuilder.append("五");
            }
            if ((weekDay & 0x20) == 0x20) {
                sBuilder.append("六");
            }
            if ((weekDay & 0x40) == 0x40) {
                sBuilder.append("日");
            }
            str = sBuilder.toString();
        }

        return str;
    }

    public List<ActivityInfo> getActivities() {
        return activities;
    }

    /**
     * Keeps the caller's list object itself. Changes made to it later show up only after another
     * notifyDataSetChanged.
     */
    public void setActivities(List<ActivityInfo> activities) {
        this.activities = activities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return activities != null ? activities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no view to recycle. The holder created there
        // stores itself as the view's tag, which is what the else branch reads back.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_event_info, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ActivityInfo info = activities.get(position);
        holder.title.setText(info.getTitle());
        holder.content.setText(info.getBegAddr() + " - " + info.getEndAddr());
        holder.likeNum
                .setText(CommonUtils.nonNullInt(info.getPraiseNum()).intValue() + "");
        // The sign-up count is hidden for zero and shown otherwise. Both branches are needed
        // because the row may be recycled.
        if (info.getJoinNumber() == 0) {
            holder.watchNum.setVisibility(View.GONE);
        } else {
            holder.watchNum.setVisibility(View.VISIBLE);
            holder.watchNum.setText(String.valueOf(info.getJoinNumber()) + "人报名");
        }
        if (CommonUtils.isTrue(info.isPraise())) {
            holder.likeNum.setSelected(true);
        } else {
            holder.likeNum.setSelected(false);
        }
        holder.price.getPaint().setFakeBoldText(true);

        // costV2 text wins when present. Otherwise a positive cost is shown with the int cast
        // dropping the fraction, so 99.9 shows as 99; zero or null shows the free label.
        if (!TextUtils.isEmpty(info.getCostV2())) {
            holder.price.setText(info.getCostV2());
        } else {
            if (CommonUtils.nonNullDouble(info.getCost()) > 0) {
                holder.price.setText("￥" + (int) info.getCost());
            } else {
                holder.price.setText("免费");
            }
        }

        // When tripDur is zero, the day count is taken from the start and end times plus one. If
        // getDaysBetween returns 2, the row shows 3 days.
        int tripDurInt = CommonUtils.nonNullInt(info.getTripDur());
        // subType 2 is a recurring trip: subTag is the weekday bitmask read by formatWeekDays.
        // Type 3 uses the "start" wording, and every other type uses the "depart" wording with the
        // start date.
        if (CommonUtils.nonNullInt(info.getSubType()) == 2) {
            String dur = tripDurInt == 0 ? (DateUtil2.getDaysBetween(CommonUtils.nonNullLong(info.getStartTime()), CommonUtils.nonNullLong(info.getEndTime())) + 1) + "" : CommonUtils.nonNullInt(info.getTripDur()) + "";
            holder.startTime
                    .setText(formatWeekDays(CommonUtils.nonNullInt(info.getSubTag()))
                            + "出发 / " + dur + "天");
        } else if (CommonUtils.nonNullInt(info.getSubType()) == 3) {
            String dur = tripDurInt == 0 ? (DateUtil2.getDaysBetween(CommonUtils.nonNullLong(info.getStartTime()), CommonUtils.nonNullLong(info.getEndTime())) + 1) + "" : CommonUtils.nonNullInt(info.getTripDur()) + "";

            holder.startTime.setText(DateUtil2.formatDate(CommonUtils.nonNullLong(info.getStartTime()))
                    + " 开始 /" + dur + "天");
        } else {
            String dur = tripDurInt == 0 ? (DateUtil2.getDaysBetween(CommonUtils.nonNullLong(info.getStartTime()), CommonUtils.nonNullLong(info.getEndTime())) + 1) + "" : CommonUtils.nonNullInt(info.getTripDur()) + "";
            holder.startTime.setText(DateUtil2.formatDate(CommonUtils.nonNullLong(info.getStartTime()))
                    + " 出发 /" + dur + "天");
        }

        // Only status 1 shows the sign-up count or the no-sign-ups text; any other status shows
        // that sign-up has ended.
        if (CommonUtils.nonNullInt(info.getActivityStatus()) == 1) {
            if (CommonUtils.nonNullInt(info.getJoinNumber()) > 0) {
                holder.memberCount
                        .setText(String.format("已有%d人报名", info.getJoinNumber()));
            } else {
                holder.memberCount.setText("暂时没有人报名");
            }
        } else {
            holder.memberCount.setText("报名结束");
        }

        holder.likeNum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyDataSetChanged();
            }
        });

        // Requests a poster sized to the screen width at a 0.6 ratio, e.g. 1080 px wide gives 1080
        // x 648.
        String s = CommonUtils.buildImageUrl(info.getPoster(), CommonUtils
                .getDisplayMetrics(activity).widthPixels, CommonUtils
                .getDisplayMetrics(activity).widthPixels * .6f);
        Glide.with(context).load(s).placeholder(R.color.default_img).centerCrop()
                .into(holder.poster);

        //标签
        holder.tagView.clearTag();
        holder.tagView.setDeleteMode(true);
        if (!TextUtils.isEmpty(info.getTags())) {
            // split drops trailing empty strings, so a tags value made only of commas gives an
            // empty array and takes the hidden branch below.
            String[] labels = info.getTags().split(",");
            if (labels.length > 0) {
                holder.firstTag.setVisibility(View.VISIBLE);
                holder.tagLayout.setVisibility(View.VISIBLE);
                // One random index per label is passed to createTag along with each label.
                int[] randomIndexes = InterestUtil.randomIndexes(labels.length);
                for (int i = 0; i < Math.min(4, labels.length); i++) { //标签最多设置4个
                    if (!TextUtils.isEmpty(labels[i]) && !TextUtils.isEmpty(labels[i].trim())) {
                        // only the part before '#' is shown as a tag
                        holder.tagView.addTag(InterestUtil.createTag(labels[i].split("#")[0], randomIndexes[i], activity));
                    }
                    // The first-tag text receives labels[0] unchanged, including any part after
                    // '#', even when that label is blank and no tag was added for it.
                    if (i == 0) {
                        holder.firstTag.setText(labels[0]);
                    }
                }
            } else {
                holder.firstTag.setVisibility(View.GONE);
                holder.tagLayout.setVisibility(View.GONE);
            }
        } else {
            holder.firstTag.setVisibility(View.GONE);
            holder.tagLayout.setVisibility(View.GONE);
        }

        // The badge appears only when the screen's interest id is 1000 and the item belongs to a
        // different interest. Otherwise it is hidden.
        if (activity.getInterestId2() == 1000 && activity.getInterestId2() != info.getIid()) {
            holder.worldTag.setVisibility(View.VISIBLE);
            Drawable drawable = null;
            // With no role for the item's interest, the badge offers to follow it. A click creates
            // the role, and on result code 0 it refreshes the world message, broadcasts the join,
            // redraws the list, and flies an icon from the tapped view's window position.
            if (AppApplication.getUserRole(info.getIid()) == null) {
                //可以加入
                holder.worldTag.setBackgroundResource(R.drawable.world_tag_add_bg_shape);
                holder.worldTag.setTextColor(activity.getResources().getColor(R.color.world_tag));
                holder.worldTag.setText("关注‘" + info.getIname() + "’");

                drawable = activity.getResources().getDrawable(R.drawable.btn_add);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                holder.worldTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        RoleCreator.createRoleIfAbsent(activity, info.getIid(), new RoleCreator.RoleCallback() {
                            @Override
                            public void onResult(int code, List<UserRole> roles) {
                                if (code == 0) {
                                    activity.updateOtherWorldMsg();
                                    BroadcastSender.sendJoinWorld();
                                    notifyDataSetChanged();

                                    int[] location = new int[2];
                                    v.getLocationInWindow(location);
                                    // The animator is created on the first successful follow and
                                    // reused afterwards.
                                    if (animHelper == null) {
                                        animHelper = new FlyAnimator(activity);
                                    }
                                    animHelper.fly(activity.getResources().getDrawable(R.drawable.ic_video_record_time),
                                            location, null, ScreenUtils.dpToPx(20.0F));
                                }
                            }
                        });
                    }
                });
            } else {
                //不可以加入
                holder.worldTag.setBackgroundResource(R.drawable.world_tag_added_bg_shape);
                holder.worldTag.setTextColor(activity.getResources().getColor(R.color.white));
                holder.worldTag.setText("来自‘" + info.getIname() + "’");
                drawable = activity.getResources().getDrawable(R.drawable.btn_source);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // The listener is cleared so a recycled row that once offered a follow cannot
                // trigger one for an item already joined.
                holder.worldTag.setOnClickListener(null);
            }
            // Bounds were set above because setCompoundDrawables, unlike the intrinsic-bounds
            // variant, draws nothing without them.
            holder.worldTag.setCompoundDrawables(drawable, null, null, null);
        } else {
            holder.worldTag.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Lazily created by the follow callback in getView.
     */
    private FlyAnimator animHelper;

    /**
     * Holds the row's child views, looked up once per inflated row. Every id looked up here must
     * exist in list_item_event_info.
     */
    public class ViewHolder {
        public final TextView title;
        public final TextView price;
        public final TextView memberCount;
        public final TextView likeNum;
        public final TextView startTime;
        public final ImageView poster;
        public final TextView watchNum;
        public final TextView content;
        public final View itemView;
        public final TagListView tagView;
        public final TextView worldTag;
        public final LinearLayout tagLayout;
        public final TextView firstTag;

        public ViewHolder(View itemView) {
            this.title = (TextView) itemView
                    .findViewById(R.id.event_theme);
            this.price = (TextView) itemView.findViewById(R.id.event_price);
            this.memberCount = (TextView) itemView
                    .findViewById(R.id.event_number);
            this.likeNum = (TextView) itemView
                    .findViewById(R.id.event_like_num);
            this.startTime = (TextView) itemView
                    .findViewById(R.id.event_starttime);
            this.poster = (ImageView) itemView.findViewById(R.id.bg_layout);
            this.watchNum = (TextView) itemView.findViewById(R.id.tv_watch_num);
            this.content = (TextView) itemView
                    .findViewById(R.id.event_content);
            this.tagLayout = (LinearLayout) itemView
                    .findViewById(R.id.ll_tag);
            this.firstTag = (TextView) itemView
                    .findViewById(R.id.tv_activity_first_tag);
            tagView = (TagListView) itemView
                    .findViewById(R.id.tagview);
            this.worldTag = (TextView) itemView
                    .findViewById(R.id.tv_world_tag);

            // Storing the holder as the tag lets getView fetch it from a recycled convertView
            // without repeating the lookups.
            itemView.setTag(this);
            this.itemView = itemView;
        }
    }
}
