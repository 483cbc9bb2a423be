/*
 * Shows a pull-to-refresh list of hot feed subjects. Each refresh fetches the list together with
 * the user's coin balance. A successful non-empty reply replaces the list and the stored balance,
 * and the adapter reads subjects directly. Tapping a subject opens its feed in FeedListActivity
 * only if the balance reaches that subject's coin limit; otherwise a toast shows both numbers. The
 * first load is started either by a parent FragmentCallback calling onRestoreState or, with no
 * callback, by this fragment 500 ms after its view is created.
 */
package com.zenvolio.core.feed.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.feed.FeedSubjectListResponseV2;
import com.zenvolio.core.util.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FeedSubjectFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Kept across view recreation, so the list, adapter and listeners are built only once.
     */
    private View rootView;
    protected PullToRefreshListView listView;
    private LinearLayout emptyView;
    private SubjectListAdapter adapter;

    /**
     * Backing store for SubjectListAdapter. It is replaced in place only by a successful,
     * non-empty load.
     */
    private List<FeedSubjectListResponseV2.Content> subjects = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Taken from the last successful, non-empty reply and 0 before that. Until then, any subject
     * with a positive limit shows the toast instead of opening.
     */
    private long coinBalance;

    /**
     * Called from the pull-to-refresh listener. Both the success path and the error path end the
     * refresh indicator, so it never stays spinning.
     */
    private void loadSubjects() {
        ApiParam param = new ApiParam();
        param.setResponseClazz(FeedSubjectListResponseV2.class);
        param.setUrl(Url.HOT_FEED_SUBJECT);
        // The interest id and role id come from the host activity, so it must be attached when the
        // request is built.
        param.putParam("iid", activity.getInterestId2());
        param.putParam("baseRoleId", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());

        ApiRequest apiRequest = new ApiRequest(param, new MyResponseListener(activity) {
            public void handleResponse(FeedSubjectListResponseV2 response) {
                super.onResponse(response);
                listView.onRefreshComplete();
                // A failed, null or empty reply keeps both the old list and the old balance.
                if (response.isSuccess() && response.getData() != null && response.getData().size() > 0) {
                    coinBalance = response.getCoin();
                    subjects.clear();
                    subjects.addAll(response.getData());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((FeedSubjectListResponseV2) response);
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                listView.onRefreshComplete();
            }
        });
        sendRequest(apiRequest, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A cached view still attached to an old parent is detached and reused. A cached view with
        // no parent is reused as is.
        if (rootView != null) {
            // The same view can't have two parents, so it is detached from the old container
            // before being returned again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        } else {
            // Inflated only once, so the status bar padding below is added once and never piles up
            // when the view is recreated.
            rootView = this.inflater.inflate(ResourceIds.LayoutRes.fragment_feed_subject, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int statusHeight = CommonUtils.getStatusBarHeight(getActivity());
                rootView.setPadding(
                        rootView.getPaddingLeft(),
                        rootView.getPaddingTop() + statusHeight,
                        rootView.getPaddingRight(),
                        rootView.getPaddingBottom());
            }
            emptyView = (LinearLayout) rootView.findViewById(ResourceIds.Id.vEmpty);
            listView = (PullToRefreshListView) rootView.findViewById(ResourceIds.Id.subject_list);
            listView.getRefreshableView().setDivider(getResources().getDrawable(ResourceIds.DrawableRes2.divider));

            adapter = new SubjectListAdapter();
            // SubjectListAdapter is an inner class that reads subjects, so later changes only need
            // notifyDataSetChanged.
            listView.setAdapter(adapter);

            // Pulling down, or a call to setRefreshing, reaches loadSubjects through this
            // listener.
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadSubjects();
                }
            });
            listView.setOnItemClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the list rather than subjects.get(position), so a row with no
        // item, such as a header, yields null and is skipped.
        FeedSubjectListResponseV2.Content selected = (FeedSubjectListResponseV2.Content) parent.getItemAtPosition(position);
        if (selected == null) {
            return;
        }
        // Example: with a limit of 50, a balance of 30 shows the toast with both numbers, while a
        // balance of 50 or more opens the feed. An equal balance is enough.
        if (coinBalance >= selected.getLimitCoin()) {
            if (selected != null) {
                Intent intent = new Intent(activity, FeedListActivity.class);
                // FeedListActivity receives list type 4 with the subject's name and id.
                intent.putExtra("type", 4);
                intent.putExtra("subject", selected.getName());
                intent.putExtra("id", selected.getId());
                activity.startActivity(intent);
            }
        } else {
            CommonUtils.showToast(activity, "至少需要" + selected.getLimitCoin() + "个禅修指数,现在拥有：" + coinBalance + "个禅修指数");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With a callback, the parent decides when to start loading through onRestoreState;
        // without one, the fragment starts itself.
        if (callback != null) {
            callback.onChildAttached(this);
        } else {// No parent callback: start refreshing after a short delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms later, after the view is laid out. The argument is true only
                    // while no subjects have been loaded.
                    listView.setRefreshing(subjects.size() == 0);
                }
            }, 500);
        }
    }

    /**
     * The parent's call to load or refresh the list, as the delayed start does without a parent.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // The Bundle is ignored. The argument is true only when the list is still empty, as in the
        // delayed start.
        listView.setRefreshing(subjects.size() == 0);
    }

    class SubjectListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts from subjects directly, so the adapter holds no copy of its own.
            return subjects.size();
        }

        @Override
        public Object getItem(int position) {
            return subjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; no stable ids are used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, but the three child views are looked up on every call.
                convertView = inflater.inflate(ResourceIds.LayoutRes.item_feed_subject, parent, false);
            }
            TextView content = (TextView) convertView.findViewById(ResourceIds.Id.content);
            TextView bbsNum = (TextView) convertView.findViewById(ResourceIds.Id.bbsNum);
            ImageView icon = (ImageView) convertView.findViewById(ResourceIds.Id.icon);
            // Shows the default_img colour while loading, then the subject image center-cropped.
            Glide.with(activity).load(subjects.get(position).getImage())
                    .placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(icon);

            // Example: name "Zen" with num 12 shows "Zen(12)".
            content.setText(subjects.get(position).getName() + "(" + subjects.get(position).getNum() + ")");
            bbsNum.setText(subjects.get(position).getDesc());
            return convertView;
        }
    }
}
