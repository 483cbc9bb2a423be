/*
 * An abstract fragment that shows a user's activities in a pull-to-refresh list, one row per
 * ActivityInfo. onViewCreated reads the user and role ids and the sex flag from the arguments,
 * then wires two triggers to the abstract loadActivities. Pulling down calls loadActivities(false,
 * true). Reaching the last row calls loadActivities(false, false), guarded by the footer's state.
 * Subclasses load the data and hand it to the shared ActivityAdapter, which picks each row's
 * wording from the activity type, who leads it, and whether the viewed role is the current user's.
 */
package com.zenvolio.app.module.outdoors.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app3023.R;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;
import java.util.List;

public abstract class ActivityListFragment2 extends BaseFragment implements AdapterView.OnItemClickListener {
    public PullToRefreshListView pullToRefreshListView;

    /**
     * Filled from the fragment arguments in onViewCreated; getLong gives 0 for a missing id, and
     * roleId is compared with each item's leader to choose between "posted" and "joined" wording.
     */
    public long userId;
    public long roleId;
    public long itemId;
    /**
     * When this equals 1, rows use the male pronoun 他; any other value uses 她.
     */
    public int userSex;
    public ActivityAdapter adapter;
    public LoadingFooter loadingFooter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_activities, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        // The adapter starts with no list, so getCount returns 0 and the list stays empty until a
        // subclass supplies items.
        adapter = new ActivityAdapter(this, null);
        pullToRefreshListView.setAdapter(adapter);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        userId = getArguments().getLong("uid");
        roleId = getArguments().getLong("rid");
        itemId = getArguments().getLong("iid");
        // When no user_sex argument is given, the default of 1 selects the male pronoun.
        userSex = getArguments().getInt("user_sex", 1);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadActivities(false, true);
            }
        });

        loadingFooter = new LoadingFooter(getActivity());
        // The footer is added as a ListView footer, below the adapter's rows, so it sits under the
        // last item.
        pullToRefreshListView.getRefreshableView().addFooterView(loadingFooter.getView());
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // This guard makes paging run once at a time. While the footer is Loading or
                // TheEnd, further last-item events are ignored. Nothing in this class clears
                // either state, so loading stays blocked until the footer's state is changed.
                if (loadingFooter.getState() == LoadingFooter.State.Loading ||
                        loadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                loadingFooter.setState(LoadingFooter.State.Loading);
                loadActivities(false, false);
            }
        });
        pullToRefreshListView.setOnItemClickListener(this);
    }


    /**
     * first and pullRefresh tell the subclass why it was called: pull-down passes (false, true)
     * and paging passes (false, false).
     */
    protected abstract void loadActivities(boolean first, boolean pullRefresh);

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }


    /**
     * Adapter over a list of ActivityInfo. It is an inner class, so getView can read the
     * fragment's roleId and userSex and call getString.
     */
    public class ActivityAdapter extends BaseAdapter {
        private List<ActivityInfo> items;
        private LayoutInflater inflater;
        private Fragment fragment;


        public ActivityAdapter(Fragment fragment, List<ActivityInfo> items) {
            this.items = items;
            // The fragment must already be attached, because getActivity() supplies the inflater.
            inflater = fragment.getActivity().getLayoutInflater();
            this.fragment = fragment;
        }

        /**
         * Turns a week-day bit mask into text. Bit 1 is Monday through bit 64 for Sunday, and all
         * seven bits (127) give 每天, "every day". For example, 5 has bits 1 and 4 set, so the
         * result is 每周一三. A mask with no day bits gives just the prefix 每周.
         */
        private String formatWeekDays(int weekDays) {
            StringBuilder builder = new StringBuilder();
            builder.append("每周");
            if ((weekDays & 127) == 127) {
                return "每天";
            } else {
                if ((weekDays & 1) == 1) {
                    builder.append("一");
                }

                if ((weekDays & 2) == 2) {
                    builder.append("二");
                }

                if ((weekDays & 4) == 4) {
                    builder.append("三");
                }

                if ((weekDays & 8) == 8) {
                    builder.append("四");
                }

                if ((weekDays & 16) == 16) {
                    builder.append("五");
                }

                if ((weekDays & 32) == 32) {
                    builder.append("六");
                }

                if ((weekDays & 64) == 64) {
                    builder.append("日");
                }

                return builder.toString();
            }
        }

        public List<ActivityInfo> getItems() {
            return items;
        }

        /**
         * Neither removeItem nor addItems notifies the list, so callers must call
         * notifyDataSetChanged after changing the items.
         */
        public void removeItem(ActivityInfo item) {
            if (this.items != null) {
                this.items.remove(item);
            }
        }

        public void addItems(List<ActivityInfo> items) {
            // With no list yet, the given list is adopted as it is, so later addAll and remove
            // calls change that same list object.
            if (this.items == null) {
                this.items = items;
            } else {
                this.items.addAll(items);
            }

        }

        public void setItems(List<ActivityInfo> items) {
            this.items = items;
        }

        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        /**
         * Row ids are simply positions, so they are not stable across inserts or removals.
         */
        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ActivityInfo item = (ActivityInfo) this.getItem(position);
            String typeText = "";
            // role is the current user's role. The rows below compare its id with roleId to choose
            // first-person 我 wording over a pronoun.
            UserRole role = AppApplication.getUserRole(activity.getRoleKey());
            String fix = userSex == 1 ? "他" : "她";

            ViewHolder holder;
            // Views are inflated only when no recycled view is offered, and the ViewHolder is kept
            // in the tag so that reused rows skip the findViewById calls.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.list_item_entry_left, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Types 1 and 2 go to the else branch as events. Type 3 is a meetup with tags and a
            // start time, and type 4 is an event with a sign-up count. No branch handles any other
            // type, so typeText stays empty and hint and time are not set.
            if (item.getActivityType() != 1 && item.getActivityType() != 2) {
                if (item.getActivityType() == 3) {
                    // Wording example: if roleId is 7, the item's leader is 7 and the current role
                    // id is 7, typeText becomes 我发布的 followed by the meet name. If the current
                    // role id is 9 instead, it uses the pronoun.
                    if (item.getLeaderRid() == roleId) {
                        if (roleId == role.getId()) {
                            typeText = String.format("我发布的%s", getString(R.string.company_meet_name));
                        } else {
                            typeText = String.format("%s发布的%s", fix, getString(R.string.company_meet_name));
                        }

                    } else if (roleId == role.getId()) {
                        typeText = String.format("我参加的%s", getString(R.string.company_meet_name));
                    } else {
                        typeText = String.format("%s参加的%s", fix, getString(R.string.company_meet_name));
                    }
                    String tags = item.getTags();
                    holder.hintText.setText("约伴类型：" + tags);
                    holder.timeText.setText("约伴时间：" + TimeUtils.DATE_TIME_FORMAT.format(new Date(item.getStartTime())));

                } else if (item.getActivityType() == 4) {
                    if (item.getLeaderRid() == roleId) {
                        if (roleId == role.getId()) {
                            typeText = String.format("我发布的%s", getString(R.string.company_event_name));
                        } else {
                            typeText = String.format("%s发布的%s", fix, getString(R.string.company_event_name));
                        }
                    } else if (roleId == role.getId()) {
                        typeText = String.format("我参加的%s", getString(R.string.company_event_name));
                    } else {
                        typeText = String.format("%s参加的%s", fix, getString(R.string.company_event_name));
                    }
                    // A join count of zero shows a "nobody signed up yet" message instead of a
                    // count.
                    if (item.getJoinNumber() == 0) {
                        holder.hintText.setText("暂时没有人报名");
                    } else {
                        holder.hintText.setText("已有" + item.getJoinNumber() + "人报名");
                    }
                    holder.timeText.setText("开始时间：" + TimeUtils.DATE_TIME_FORMAT.format(new Date(item.getStartTime())));
                }
            } else {
                if (item.getLeaderRid() == roleId) {
                    if (roleId == role.getId()) {
                        typeText = String.format("我发布的%s", getString(R.string.company_event_name));
                    } else {
                        typeText = String.format("%s发布的%s", fix, getString(R.string.company_event_name));
                    }
                } else if (roleId == role.getId()) {
                    typeText = String.format("我参加的%s", getString(R.string.company_event_name));
                } else {
                    typeText = String.format("%s参加的%s", fix, getString(R.string.company_event_name));
                }
                if (item.getJoinNumber() == 0) {
                    holder.hintText.setText("暂时没有人报名");
                } else {
                    holder.hintText.setText("已有" + item.getJoinNumber() + "人报名");
                }
                // For sub type 2, the leader's own row shows the recurring week days, and other
                // rows show a short date. getSubTag must hold a decimal integer, or
                // Integer.valueOf throws NumberFormatException.
                if (item.getSubType() == 2) {
                    if (item.getLeaderRid() == roleId) {
                        // the sub tag holds a bit mask of week days
                        holder.timeText.setText("开始时间：" + formatWeekDays(
                                CommonUtils.safeInteger(Integer.valueOf(item.getSubTag()))));
                    } else {
                        holder.timeText.setText("开始时间：" + TimeUtils.SHORT_DATE_FORMAT.format(new Date(item.getStartTime())));
                    }
                } else {
                    // Every non-recurring event shows the full date and time of its start.
                    holder.timeText.setText("开始时间：" + TimeUtils.DATE_TIME_FORMAT.format(new Date(item.getStartTime())));
                }
            }

            // Only status 1 counts as running. Any other status shows the ended text with gray
            // icon and background.
            if (item.getActivityStatus() == 1) {
                holder.runStatusText.setText("正在进行中");
                holder.runIcon.setBackgroundResource(R.drawable.ball_ic);
                holder.runStatusLayout.setBackgroundResource(R.drawable.activities_shape_ic);
            } else {
                holder.runStatusText.setText(String.format("%s已结束", getString(R.string.company_event_name)));
                holder.runIcon.setBackgroundResource(R.drawable.ball_ic_gray);
                holder.runStatusLayout.setBackgroundResource(R.drawable.shape_gray_ic);
            }
            holder.typeText.setText(typeText);
            holder.titleText.setText(item.getTitle());
            // The poster string may hold several entries joined by '#', and only the first one is
            // loaded. For example, a.jpg#b.jpg loads a.jpg. Glide is bound to the fragment so that
            // loads follow its lifecycle.
            Glide.with(fragment).load(item.getPoster().split("#")[0]).placeholder(R.drawable.placeholder_picture)
                    .centerCrop().into(holder.posterImage);
            return convertView;
        }
    }


    /**
     * Caches the row's child views, found once per inflated row in the constructor from the ids of
     * list_item_entry_left.
     */
    public static class ViewHolder {
        public LinearLayout runStatusLayout;
        public TextView timeText;
        public ImageView runIcon;
        public ImageView posterImage;
        public TextView runStatusText;
        public TextView titleText;
        public TextView typeText;
        public TextView hintText;

        public ViewHolder(View v) {
            timeText = (TextView) v.findViewById(R.id.time);
            runIcon = (ImageView) v.findViewById(R.id.iv_is_run);
            posterImage = (ImageView) v.findViewById(R.id.imageview);
            runStatusText = (TextView) v.findViewById(R.id.tv_is_run);
            titleText = (TextView) v.findViewById(R.id.title);
            typeText = (TextView) v.findViewById(R.id.type);
            hintText = (TextView) v.findViewById(R.id.hint);
            runStatusLayout = (LinearLayout) v.findViewById(R.id.ll_is_run);
        }
    }

}
