/*
 * Lists the activities the current user has published, paging through a server endpoint 10 items
 * at a time. loadActivities either refreshes from page 1, replacing the adapter items, or appends
 * the next page, and it sets the shared footer state from how many items came back. Tapping an
 * item opens a detail screen chosen by the activity type. The selected item is remembered so that
 * a successful result from the type-3 screen removes it from the list.
 */
package com.zenvolio.app.module.outdoors.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsDetailActivity;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityGetMyActV2Response;
import com.zenvolio.app3023.R;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.view.LoadingFooter;

import java.util.List;

/**
 * pageNum is this class's own counter for the next page to append; a refresh sets it to 2 after
 * loading page 1.
 */
public class PublishedActivityFragment extends ActivityListFragment2{
    private View emptyView;
    private int pageNum=1;
    private ActivityInfo selectedActivity;

    /**
     * Stores the interest, role and user ids under "iid", "rid" and "uid" in the fragment
     * arguments.
     */
    public static PublishedActivityFragment newInstance(long interestId, long roleId, long userId) {
        PublishedActivityFragment fragment = new PublishedActivityFragment();

        Bundle args = new Bundle();
        args.putLong("iid", interestId);
        args.putLong("rid", roleId);
        args.putLong("uid", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadActivities(final boolean showProgress,final boolean refresh){
        ApiParam apiParam = new ApiParam(AppApplication.getAccessToken());
        apiParam.setUrl(MallApiUrls.HEAD_SERVER_URL + "/v1/activity/published");
        apiParam.setResponseClazz(ActivityGetMyActV2Response.class);
        // itemId and roleId are fields of the parent class; uid is the application's current user
        // id.
        apiParam.putParam("iid", itemId);
        apiParam.putParam("rid", roleId);
        apiParam.putParam("uid", AppApplication.getUserId());
        apiParam.putParam("pageSize", 10);
        // A refresh always asks for page 1 and ignores pageNum.
        if (refresh)
            apiParam.putParam("pageNum", 1);
        else
            apiParam.putParam("pageNum", pageNum);
        ApiRequest apiRequest = new ApiRequest(apiParam, new MyResponseListener(getActivity()) {
            public void handleResponse(ActivityGetMyActV2Response response) {
                super.onResponse(response);
                pullToRefreshListView.onRefreshComplete();
                // The empty view is attached only after the first response, so it does not show
                // while the initial load runs.
                pullToRefreshListView.setEmptyView(emptyView);
                // A failed response or a null list leaves the items and pageNum unchanged, so the
                // next load-more retries the same page.
                if (!response.isSuccess() || response.getActivityList() == null) {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                } else {
                    List<ActivityInfo> activities = response.getActivityList();
                    int count = 0;
                    if (refresh) {
                        // Example: a refresh returning 10 items sets pageNum to 2, and the next
                        // load-more asks for page 2 and then moves pageNum to 3.
                        pageNum = 2;
                        count = activities.size();
                        adapter.setItems(activities);
                    } else {
                        pageNum++;
                        count = activities.size();
                        adapter.addItems(activities);
                    }
                    // Fewer than 10 items means the last page has been reached.
                    if (count < 10) {
                        loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
                    } else {
                        loadingFooter.setState(LoadingFooter.State.Idle);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ActivityGetMyActV2Response) o);
            }
        }, new MyResponseErrorListener(getActivity()){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                loadingFooter.setState(LoadingFooter.State.Idle, 500);
                pullToRefreshListView.onRefreshComplete();
            }
        });
        sendRequest(apiRequest, showProgress);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the type-3 screen is started with request code 101, so this removes the item that
        // was tapped last.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            adapter.removeItem(selectedActivity);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted down by one before the adapter lookup. Example: with 10 items,
        // position 10 maps to item 9, and position 11 returns early.
        if (position > adapter.getCount()) {
            return;
        }
        ActivityInfo activity = (ActivityInfo) adapter.getItem(position - 1);
        if (activity != null) {
            if (activity.getActivityType() == 2) {
                Intent intent = new Intent(getActivity(), EventInfoActivity.class);
                intent.putExtra("id", activity.getId());
                intent.putExtra("extra_title", activity.getTitle());
                startActivity(intent);
            } else if (activity.getActivityType() == 3) {
                OutdoorsDetailActivity.start(getActivity(),
                        2,
                        String.valueOf(activity.getId()), activity.getTitle(),
                        101);
            } else if (activity.getActivityType() == 4) {
                Intent intent = new Intent(getActivity(), EventInfoActivity.class);
                intent.putExtra("id", activity.getId());
                intent.putExtra("extra_title", activity.getTitle());
                intent.putExtra("type", 1);
                startActivity(intent);
            }
            // Recorded after launching the screen so onActivityResult knows which item to remove.
            selectedActivity = activity;
        }
    }

    @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty view's message is built from the company event name string.
        emptyView = EmptyViewFactory.createEmptyView(getActivity().getLayoutInflater()
                , R.drawable.empty_ic_find, String.format("你还没发布过%s",
                        getString(R.string.company_event_name)));
        // Starts the refreshing state 500 ms after the view is created.
        pullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshListView.setRefreshing(true);
            }
        },500);
    }
}
