/*
 * Shows a pull-to-refresh list of recommended clubs, fetched ten per page from the circle
 * recommendation endpoint. onCreate builds the list and sends a first refresh. Reaching the last
 * row while the footer is Idle asks for the next page, and pulling down asks for page one again.
 * Both paths go through requestClubs, whose response handler changes the shared clubs list behind
 * the adapter and advances pageNumber. An empty view offering club creation is attached on the
 * first response, and an OK result from that creation screen triggers another refresh.
 */
package com.zenvolio.core.circle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.circle.adapter.ClubAdapter;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.circle.Club;
import com.zenvolio.core.network.restful.api.request.circle.ClubsListResponse;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CirclesRecommendActivity extends TitleBarActivity implements AdapterView.OnItemClickListener {
    private PullToRefreshListView refreshListView;
    private ClubAdapter adapter;
    private LoadingFooter loadingFooter;

    /**
     * One-based number of the next page to append. A refresh resets it to 1, and it grows only
     * when a full page of 10 arrives. For example, a full refresh moves it to 2, so the next
     * load-more asks for page 2.
     */
    private int pageNumber = 1;
    /**
     * The adapter wraps this list directly, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<Club> clubs = new ArrayList<>();

    /**
     * Shows the progress indicator here, and the response handler's hideProgress dismisses it
     * again.
     */
    private void refreshClubs() {
        showProgress2();
        requestClubs(false, true);
    }

    /**
     * With isRefresh, page 1 is requested no matter what pageNumber holds, and the result replaces
     * the list; otherwise pageNumber is requested and the result is appended.
     */
    private void requestClubs(boolean hasProgress, final boolean isRefresh) {
        ApiParam param = new ApiParam();
        if (isRefresh) {
            param.putParam("pageNumber", 1);
        } else {
            param.putParam("pageNumber", pageNumber);
        }
        param.setResponseClazz(ClubsListResponse.class);
        param.setUrl(Url.CIRCLE_RECOMMEND_LIST);
        // This size must match the check below that compares the returned count with 10 to decide
        // whether more pages exist.
        param.putParam("pageSize", 10);
        param.putParam("iid", interestId);
        // The role id comes from the current user's role for the inherited interestId.
        param.putParam("rid", BaseApplication.getCurrentUserRole(interestId).getId());
        ApiRequest request = new ApiRequest(param, new MyResponseListener(this) {
            @Override
            public void onResponse(Object response) {
                handleResponse((ClubsListResponse) response);
            }

            protected void handleResponse(ClubsListResponse response) {
                super.onResponse(response);

                // These run before the success check, so the progress indicator and the pull
                // header close on both outcomes.
                showEmptyView();
                hideProgress();
                refreshListView.onRefreshComplete();

                // A failed response leaves pageNumber and the list unchanged and puts the footer
                // back to Idle, so the next scroll to the end retries.
                if (!response.isSuccess()) {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                    return;
                }

                List<Club> newClubs = response.getClubs();

                if (isRefresh) {
                    clubs.clear();
                    clubs.addAll(newClubs);

                    pageNumber = 1;
                    refreshListView.onRefreshComplete();
                } else {
                    clubs.addAll(newClubs);
                }

                // A short page means nothing more is left: 7 results set TheEnd, which stops
                // onLastItemVisible from loading. Exactly 10 results advance pageNumber, so only a
                // later short or empty page reaches TheEnd.
                if (newClubs.size() < 10) {
                    loadingFooter.setState(LoadingFooter.State.TheEnd);
                } else {
                    pageNumber++;
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }

                adapter.notifyDataSetChanged();
            }

        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                refreshListView.onRefreshComplete();
                // On a network error the footer goes back to Idle, which lets a later scroll to
                // the end retry the same pageNumber.
                loadingFooter.setState(LoadingFooter.State.Idle, 500);
            }
        });
        sendRequestWithProgress(request, hasProgress);
    }

    private void initListView() {
        refreshListView = (PullToRefreshListView) findViewById(ResourceIds.Id.lv);
        adapter = new ClubAdapter(this, 0, clubs);
        refreshListView.setAdapter(adapter);
        loadingFooter = new LoadingFooter(this);
        refreshListView.getRefreshableView().addFooterView(loadingFooter.getView());
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // A page load starts only when the footer is Idle and no pull refresh is running.
                // Setting Loading first keeps repeated last-item callbacks from sending duplicate
                // requests.
                if (loadingFooter.getState().equals(LoadingFooter.State.Idle)) {
                    if (!refreshListView.isRefreshing()) {
                        loadingFooter.setState(LoadingFooter.State.Loading);
                        requestClubs(false, false);
                    }
                }
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestClubs(false, true);
            }
        });
        refreshListView.setOnItemClickListener(this);
    }

    /**
     * Builds the view only once, because getEmptyView is non-null after the first call. It is
     * added to the list's parent so the ListView can switch to it when there are no rows.
     */
    private void showEmptyView() {
        ListView listView = refreshListView.getRefreshableView();
        if (listView.getEmptyView() != null) {
            return;
        }

        View emptyView = EmptyViewFactory.createEmptyView(layoutInflater,
                ResourceIds.DrawableRes2.empty_ic_club, "还没有圈子", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CirclesRecommendActivity.this, CircleCreateActivity.class);
                        // Request code 100 is the one onActivityResult reacts to.
                        startActivityForResult(intent, 100);
                    }
                }, "创建圈子");
        ((ViewGroup) refreshListView.getParent()).addView(emptyView);
        refreshListView.setEmptyView(emptyView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    refreshClubs();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_nearby_circles);
        setTitle2("圈子推荐");

        initListView();
        refreshClubs();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's adapter also covers the added footer, and a tap there gives null instead of a
        // Club, hence the check.
        Club club = (Club) parent.getAdapter().getItem(position);
        if (club == null) {
            return;
        }

        Intent intent = new Intent(this, CircleInfoActivity.class);
        intent.putExtra("apiCid", club.getId());
        // Passes the club id along with the chat channel id derived from it.
        intent.putExtra("channel_id", ChatActivity.getClubChannelId(club.getId()));
        startActivity(intent);
    }
}
