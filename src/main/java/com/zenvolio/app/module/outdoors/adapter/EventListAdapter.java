/*
 * Binds a list of ActivityInfo items to reusable list rows, each showing a title, an address, a
 * sign-up count, a start-time label, a poster thumbnail, up to four tags and an optional world
 * tag. setActivities swaps in the list and triggers a redraw, then getView fills each row through
 * a ViewHolder cached on the row view. The world tag appears only when the host activity's
 * interest id is 1000 and the item's iid differs; it either offers a follow action through
 * RoleCreator or shows where the item comes from. A successful follow refreshes the host, sends a
 * broadcast, rebinds the rows and plays a fly animation starting at the tapped view.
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

public class EventListAdapter extends BaseAdapter {

    /**
     * Passed to Glide.with, so poster loads are tied to this fragment's lifecycle.
     */
    private ArticleListFragment imageRequestManager;
    private LayoutInflater inflater;
    private TitleBarActivity activity;
    private List<ActivityInfo> activities;
    private final Random random;
    /**
     * Created on the first successful follow and reused for later animations.
     */
    private FlyAnimator flyAnimHelper;

    public EventListAdapter(TitleBarActivity activity, ArticleListFragment imageRequestManager) {
        this.imageRequestManager = imageRequestManager;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        random = new Random();
    }

    // subTag is a weekday bitmask: bit 0 is Monday, bit 6 is Sunday
    private String getWeekText(int subTag) {
        // If all seven low bits are set, the result is "每天" with no prefix; otherwise the days are
        // appended Monday first. For example, 0x05 has bits 0 and 2 set and gives "每周一三". Bits
        // above bit 6 are ignored, and 0 gives just "每周".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("每周");
        if((subTag&0x7f)==0x7f) {
            return "每天";
        }else {
            if((subTag&0x1) ==0x1) {
                stringBuilder.append("一");
            }

            if((subTag&0x2) ==0x2) {
                stringBuilder.append("二");
            }

            if((subTag&0x4) ==0x4) {
                stringBuilder.append("三");
            }

            if((subTag&0x8) ==0x8) {
                stringBuilder.append("四");
            }

            if((subTag&0x10) ==0x10) {
                stringBuilder.append("五");
            }

            if((subTag&0x20) ==0x20) {
                stringBuilder.append("六");
            }

            if((subTag&0x40) ==0x40) {
                stringBuilder.append("日");
            }
            return stringBuilder.toString();
        }
    }

    public void setActivities(List<ActivityInfo> activities) {
        // The caller's list is stored as given, not copied.
        this.activities = activities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return activities != null ? activities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Callers must pass a position below getCount, which is zero while the list is null.
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list is reordered or replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View view;
        // New rows are inflated, and the ViewHolder constructor stores itself as the view tag.
        // Recycled rows read it back. Each branch below therefore sets text and visibility
        // explicitly, so that one item's state does not show on another.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_simple_event_info, parent, false);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        final ActivityInfo info = activities.get(position);
        viewHolder.title.setText(info.getTitle());

        viewHolder.address.setText(info.getAddress());

        // A count of 0 hides the label. Otherwise a count of 12 shows "12人报名".
        if (info.getJoinNumber() == 0) {
            viewHolder.watchNum.setVisibility(View.GONE);
        } else {
            viewHolder.watchNum.setVisibility(View.VISIBLE);
            viewHolder.watchNum.setText(String.valueOf(info.getJoinNumber()) + "人报名");
        }

        // A start time of 0 shows "长期". Sub type 2 shows weekdays from the subTag mask, and every
        // other sub type shows the start time formatted as a date.
        if(CommonUtils.valueOrDefault(info.getStartTime())==0) {
            viewHolder.startTime.setText("长期");
        }else if(CommonUtils.valueOrDefault(info.getSubType()) ==2) {
            viewHolder.startTime.setText(getWeekText(CommonUtils.valueOrDefault(info.getSubTag())));
        }else if (CommonUtils.valueOrDefault(info.getSubType()) ==3) {
            viewHolder.startTime.setText(DateUtil2.formatDate(CommonUtils.valueOrDefault(info.getStartTime())));
        }else{
            viewHolder.startTime.setText(DateUtil2.formatDate(CommonUtils.valueOrDefault(info.getStartTime())));
        }

        // The thumbnail is requested at full screen width and 0.6 of that height. On a 1080 px
        // wide screen this is 1080 by 648. A placeholder colour shows while it loads, and
        // dontAnimate turns off Glide's transition.
        Glide.with(imageRequestManager)
                .load(CommonUtils.getThumbnailUrl(info.getPoster(),
                        CommonUtils.getDisplayMetrics(activity).widthPixels,CommonUtils.getDisplayMetrics(activity).widthPixels*0.6f))
                .placeholder(R.color.default_img)
                .dontAnimate()
                .into(viewHolder.poster);

        // Tags from the item previously bound to this recycled row are removed first.
        viewHolder.tagView.clearTag();
        viewHolder.tagView.setDeleteMode(true);
        if(!TextUtils.isEmpty(info.getTags())){
            // Splitting ",," gives an empty array because trailing empty strings are dropped. That
            // is why length is checked again here, and such input hides the tag views.
            String[] tags = info.getTags().split(",");
            if (tags.length > 0) {
                viewHolder.firstTag.setVisibility(View.VISIBLE);
                viewHolder.tagLayout.setVisibility(View.VISIBLE);
                // At most four tags are added, and blank entries are skipped. Each added tag keeps
                // only the text before its first '#', so "hiking#3" becomes "hiking". The random
                // indexes choose each tag's drawable.
                int[] tagDrawableIds = InterestUtil.randomIndexes(tags.length);
                for (int i = 0; i < Math.min(4, tags.length); i++) {
                    if(!TextUtils.isEmpty(tags[i]) && !TextUtils.isEmpty(tags[i].trim())) {
                        viewHolder.tagView.addTag(InterestUtil.createTag(tags[i].split("#")[0], tagDrawableIds[i], activity));
                    }
                    // firstTag shows the whole first entry, including any '#' suffix, even when
                    // that entry is blank.
                    if(i==0) {
                        viewHolder.firstTag.setText(tags[0]);
                    }
                }
            } else {
                viewHolder.firstTag.setVisibility(View.GONE);
                viewHolder.tagLayout.setVisibility(View.GONE);
            }
        }else {
            viewHolder.firstTag.setVisibility(View.GONE);
            viewHolder.tagLayout.setVisibility(View.GONE);
        }

        if(activity.getInterestId()==1000L) {
            if(activity.getInterestId()!=info.getIid()) {
                viewHolder.worldTag.setVisibility(View.VISIBLE);
                Drawable right;
                // With no user role for the item's interest, the tag reads as a follow prompt with
                // an add icon. Otherwise it reads as a source label.
                if(AppApplication.getUserRole(info.getIid())==null){
                    viewHolder.worldTag.setBackgroundResource(R.drawable.world_tag_add_bg_shape);
                    viewHolder.worldTag.setTextColor(activity.getResources().getColor(R.color.world_tag));
                    viewHolder.worldTag.setText("关注‘"+info.getIname()+"’");
                    right = activity.getResources().getDrawable(R.drawable.btn_add);
                    right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
                    viewHolder.worldTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            RoleCreator.createRoleIfAbsent(activity, info.getIid(), new RoleCreator.RoleCallback() {
                                @Override
                                public void onResult(int errCode, List<UserRole> userRoles) {
                                    // Any non-zero error code leaves the row as it is. On success,
                                    // notifyDataSetChanged rebinds every row, so the world tags
                                    // are rebuilt from the roles current at that moment.
                                    if (errCode == 0) {
                                        activity.updateOtherWorldMsg();
                                        BroadcastSender.sendJoinWorld();
                                        notifyDataSetChanged();
                                        int[] loca = new int[2];
                                        // The tapped view's window coordinates are where the fly
                                        // animation starts.
                                        v.getLocationInWindow(loca);
                                        if (flyAnimHelper == null) {
                                            flyAnimHelper = new FlyAnimator(activity);
                                        }
                                        flyAnimHelper.fly(activity.getResources().getDrawable(R.drawable.ic_video_record_time),
                                                loca, null, ScreenUtils.dpToPx(20.0f));
                                    }
                                }
                            });
                        }
                    });
                }else {
                    viewHolder.worldTag.setBackgroundResource(R.drawable.world_tag_added_bg_shape);
                    viewHolder.worldTag.setTextColor(activity.getResources().getColor(R.color.white));
                    viewHolder.worldTag.setText("来自‘"+info.getIname()+"’");
                    right = activity.getResources().getDrawable(R.drawable.btn_source);
                    right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
                    // The listener is cleared so that a recycled row which once offered a follow
                    // no longer reacts to taps.
                    viewHolder.worldTag.setOnClickListener(null);
                }
                // The icon goes in the left slot. setCompoundDrawables uses the bounds set above,
                // and without them the icon would not be drawn at its size.
                viewHolder.worldTag.setCompoundDrawables(right,null,null,null);
            }else {
                viewHolder.worldTag.setVisibility(View.GONE);
            }
        }else {
            viewHolder.worldTag.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    public class ViewHolder {

        public final TextView startTime;
        public final TextView title;
        public final TextView watchNum;
        public final TextView address;
        public final ImageView poster;
        public final TextView firstTag;
        public final TextView worldTag;
        public final TagListView tagView;
        public final View rootView;
        public final LinearLayout tagLayout;

        public ViewHolder(View rootView) {
            title = (TextView) rootView.findViewById(R.id.event_theme);
            startTime = (TextView) rootView.findViewById(R.id.event_starttime);
            poster = (ImageView) rootView.findViewById(R.id.bg_layout);
            watchNum = (TextView) rootView.findViewById(R.id.tv_watch_num);
            address = (TextView) rootView.findViewById(R.id.event_content);
            firstTag = (TextView) rootView.findViewById(R.id.tv_activity_first_tag);
            worldTag = (TextView) rootView.findViewById(R.id.tv_world_tag);
            tagLayout = (LinearLayout) rootView.findViewById(R.id.ll_tag);
            tagView = (TagListView) rootView.findViewById(R.id.tagview);

            // getView's recycling branch reads this tag back, so it must be set before the row is
            // returned.
            rootView.setTag(this);
            this.rootView = rootView;
        }
    }

}
