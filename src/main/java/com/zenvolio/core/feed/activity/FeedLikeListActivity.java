/*
 * Shows the users who liked one feed, loaded page by page from the server into a list with a
 * loading footer. pageNo starts at 0 and advances only when the server reports another page. A
 * failed or unsuccessful request therefore leaves it unchanged, and the next scroll to the bottom
 * asks for the same page again. The footer state also guards requests: Loading blocks new ones,
 * TheEnd stops paging, and Idle allows the next. Tapping a row opens the profile screen of the
 * user who sent that like.
 */
package com.zenvolio.core.feed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.feed.adapter.FeedActionAdapter;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.feed.FeedAction;
import com.zenvolio.core.network.restful.api.request.feed.FeedsCheersListParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedsCheersListResponse;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

public class FeedLikeListActivity extends TitleBarActivity {

    /**
     * Read from the "feed_id" extra; it is 0 if the extra is missing.
     */
    private long feedId;
    private ListView likeListView;
    /**
     * The next page to request, starting at 0; it moves forward only on a successful response that
     * says another page exists.
     */
    private int pageNo;
    /**
     * Cleared once the server reports no next page. Together with the footer state, it decides
     * whether the scroll listener asks for more.
     */
    private boolean hasMore = true;
    private LoadingFooter loadingFooter;
    /**
     * Backing list shared with the adapter; each page is appended to it and never replaces earlier
     * rows.
     */
    private List<FeedAction> feedActions = new ArrayList<>();
    private FeedActionAdapter likeAdapter;

    /**
     * Requests page pageNo for feedId. Callers set the footer to Loading first, so overlapping
     * scroll events do not start a second request.
     */
    private void loadLikes() {
        FeedsCheersListParam param = new FeedsCheersListParam(BaseApplication.getAccessToken());
        param.setApiFeedId(feedId);
        param.setApiPageNo(pageNo);
        executeRequest(new ApiRequest(param, new MyResponseListener<FeedsCheersListResponse>(this) {
            @Override
            public void onResponse(FeedsCheersListResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // The counter moves forward before the rows are appended, so the next request
                    // already points at the following page.
                    if (response.isHasNext()) {
                        pageNo++;
                        hasMore = true;
                        loadingFooter.setState(LoadingFooter.State.Idle);
                    } else {
                        hasMore = false;
                        loadingFooter.setState(LoadingFooter.State.TheEnd);
                    }
                    List<FeedAction> actions = response.getActions();
                    // A successful page with no actions still updates the footer and paging state;
                    // it just adds no rows.
                    if (actions != null) {
                        feedActions.addAll(actions);
                        likeAdapter.notifyDataSetChanged();
                    }
                } else {
                    // An unsuccessful response resets the footer without moving pageNo, so the
                    // same page is requested on the next scroll to the end.
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Idle lets reaching the bottom again retry the same page after a network
                // error.
                loadingFooter.setState(LoadingFooter.State.Idle, 500);
            }
        }), false);
    }

    private void setupEmptyView() {
        // This guard makes sure the empty view is added to the parent only once.
        if (likeListView.getEmptyView() == null) {
            View emptyView = EmptyViewFactory.createEmptyView(getLayoutInflater(), "成为第一个喜欢的人吧~");
            ((ViewGroup) likeListView.getParent()).addView(emptyView);
            likeListView.setEmptyView(emptyView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liker_list);
        setTitle2("喜欢");

        feedId = getIntent().getLongExtra("feed_id", 0);

        likeListView = (ListView) findViewById(R.id.lv);
        likeAdapter = new FeedActionAdapter(this, 0, feedActions);
        likeListView.setAdapter(likeAdapter);
        likeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Any exception from the item lookup or from building the profile intent is
                    // printed, and the tap is ignored.
                    FeedAction action = (FeedAction) parent.getAdapter().getItem(position);
                    Intent intent = RoleIntentFactory.createRoleIntent(FeedLikeListActivity.this, action.getSenderId());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setupEmptyView();

        loadingFooter = new LoadingFooter(this);
        // The footer is added as not selectable, so taps on it do not reach the item click
        // listener.
        likeListView.addFooterView(loadingFooter.getView(), null, false);
        // The footer is set to Loading before the first loadLikes call. Otherwise the scroll
        // callback, which fires as the list lays out, could start a duplicate request.
        loadingFooter.setState(LoadingFooter.State.Loading);
        likeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer, so this holds when the footer row is on
                // screen. For example, 10 rows plus the footer give a total of 11, and first 3
                // with 8 visible also gives 11.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Loading means a request is in flight and TheEnd means the last page has
                    // arrived, so only Idle with hasMore lets a new request start.
                    boolean enable = hasMore && loadingFooter.getState() != LoadingFooter.State.Loading
                            && loadingFooter.getState() != LoadingFooter.State.TheEnd;
                    if (enable) {
                        loadingFooter.setState(LoadingFooter.State.Loading);
                        loadLikes();
                    }
                }
            }
        });

        loadLikes();
    }
}
