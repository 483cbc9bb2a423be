/*
 * Shows a pull-to-refresh, paged list of followed charge videos, loaded from the follow video list
 * endpoint and rendered through ChargeVideoAdapter. Pulling down resets pageNumber to 1 and calls
 * requestVideoList, and reaching the last row fetches the next page. Each response merges into the
 * shared videos list, updates the empty view and sets the footer state that gates further paging.
 * onRestoreState, onMessage and onContentLoaded trigger a refresh; the latter two first change
 * lastSearch or queryKey. loadVideos is a separate local path that replaces the list with whatever
 * its task returns.
 */
package com.zenvolio.app.module.base.video.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.zenvolio.app.module.base.video.activity.ChargeVideoListActvity;
import com.zenvolio.app.module.base.video.activity.FollowChargeVideoActivity;
import com.zenvolio.app.module.base.video.bean.ChargeVideoBean;
import com.zenvolio.app.network.restful.api.request.video.ChargeVideoListResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.database.bean.ArticleCommentNotify;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.fragment.ArticleListFragment;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FollowChargeVideoFragment extends ArticleListFragment {

    private Handler handler = new Handler();
    /**
     * Set by the first onRestoreState call that schedules a refresh and never cleared in this
     * class. After that, calls without a bundle take the immediate branch.
     */
    private boolean refreshScheduled;

    /**
     * queryKey is sent as a request parameter when non-empty. lastSearch is only stored.
     */
    private String queryKey;
    private String lastSearch;

    private LinearLayout emptyView;
    private ChargeVideoAdapter adapter;
    private AsyncTask backgroundTask, loadTask;

    /**
     * The next page to request, starting at 1. A successful response advances it, and a pull-down
     * resets it.
     */
    private int pageNumber = 1;
    private List<ChargeVideoBean> videos = new ArrayList<>();

    /**
     * If the current list is empty, the incoming items are added as they are. Otherwise only items
     * whose id matches no existing entry are appended: existing ids 1,2 plus incoming 2,3 gives
     * 1,2,3. Items repeated within one batch are checked only against the old list, and a null
     * list changes nothing.
     */
    private void mergeVideos(List<ChargeVideoBean> list) {
        if (videos.size() == 0 && list != null) {
            videos.addAll(list);
        } else if (list != null && list.size() > 0) {
            List<ChargeVideoBean> temp = new ArrayList<>();

            for (ChargeVideoBean video : list) {
                boolean flag = false;
                for (ChargeVideoBean existing : videos) {
                    if (video.getId() == existing.getId()) {
                        flag = true;
                    }
                }
                if (!flag) {
                    temp.add(video);
                }
            }
            videos.addAll(temp);
        }
    }

    public void loadVideos() {
        // Does nothing until module is set, so no task starts and the list is left as it is.
        if (module == null) {
            return;
        }

        CommonUtils.executeAsyncTask(loadTask = new AsyncTask<Object, Void, List<ChargeVideoBean>>() {
            @Override
            protected List<ChargeVideoBean> doInBackground(Object... params) {
                return loadData(params);
            }

            @Override
            protected void onPostExecute(List<ChargeVideoBean> chargeVideoBeen) {
                applyVideos(chargeVideoBeen);
                super.onPostExecute(chargeVideoBeen);
            }

            // Returns an empty list here, so applyVideos clears the list, shows the empty view and
            // marks the footer as finished.
            protected List<ChargeVideoBean> loadData(Object... params) {
                return new ArrayList<>();
            }

            protected void applyVideos(List<ChargeVideoBean> videos) {
                FollowChargeVideoFragment.this.videos.clear();
                if (videos != null) {
                    FollowChargeVideoFragment.this.videos.addAll(videos);
                    // The adapter receives the fragment's own list, so later changes to that list
                    // appear after the next notify.
                    adapter.setVideos(FollowChargeVideoFragment.this.videos);
                    adapter.notifyDataSetChanged();
                }
                if (FollowChargeVideoFragment.this.videos.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                footer.setState(LoadingFooter.State.TheEnd, 500);
            }
        }, new Object[0]);
    }

    @Override
    public void onLocationChanged(double lat, double lng) {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // && binds tighter than ||. The delayed branch runs either the first time an adapter
        // exists, or whenever a bundle is passed. Otherwise an empty list starts refreshing at
        // once. The delayed call passes true only when no videos are loaded.
        if (!refreshScheduled && adapter != null || savedInstanceState != null) {
            refreshScheduled = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setRefreshing(videos == null || videos.size() == 0);
                }
            }, 500);
        } else if (videos == null || videos.size() == 0) {
            listView.setRefreshing(true);
        }
    }

    @Override
    public void onCommentNotifyChanged(ArticleCommentNotify notify) {

    }

    @Override
    public void onMessage(String message) {
        // Passing a non-null bundle forces onRestoreState into its delayed branch, even after a
        // refresh was already scheduled.
        this.lastSearch = message;
        listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());
    }

    public void requestVideoList() {
        ApiParam apiParam = new ApiParam(BaseApplication.getAccessToken());
        apiParam.setUrl(Url.FOLLOW_VIDEO_LIST_GET);
        apiParam.setResponseClazz(ChargeVideoListResponse.class);
        apiParam.putParam("iid", activity.getInterestId2());
        if (!TextUtils.isEmpty(queryKey)) {
            apiParam.putParam("queryKey", queryKey);
        }
        apiParam.putParam("baseRoleId", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
        apiParam.putParam("pageNumber", pageNumber);
        apiParam.putParam("pageSize", 20);
        // Captures the page this call asked for. If pageNumber has moved on since, for example a
        // pull-down reset it to 1 while page 3 was in flight, the late response is dropped before
        // it touches the list.
        final int requestedPage = pageNumber;
        ApiRequest apiRequest = new ApiRequest(apiParam, new MyResponseListener<ChargeVideoListResponse>(activity) {
            @Override
            public void onResponse(ChargeVideoListResponse response) {
                super.onResponse(response);
                if (requestedPage != pageNumber) {
                    return;
                }
                listView.onRefreshComplete();
                if (response.isSuccess()) {
                    // A first page replaces the list; later pages are merged after the existing
                    // items.
                    if (requestedPage == 1) {
                        videos.clear();
                    }
                    pageNumber++;
                    if (response.getData() != null) {
                        mergeVideos(response.getData());
                    }
                    adapter.setVideos(videos);
                    adapter.notifyDataSetChanged();
                    if (videos.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        showEmpty("暂无关注");
                    } else {
                        if (emptyView != null) {
                            listView.getRefreshableView().setEmptyView(null);
                            emptyView.setVisibility(View.GONE);
                        }
                        emptyView.setVisibility(View.GONE);
                    }
                    // Ten or more returned items leave paging open (Idle). Fewer marks the end, so
                    // onLastItemVisible stops asking, even though 20 items are requested per page.
                    if (response.getData() != null && response.getData().size() >= 10) {
                        footer.setState(LoadingFooter.State.Idle);
                    } else {
                        footer.setState(LoadingFooter.State.TheEnd, 500);
                    }
                } else {
                    // On a server-reported failure the footer goes back to Idle and pageNumber
                    // stays the same, so scrolling to the end can retry the same page.
                    footer.setState(LoadingFooter.State.Idle);
                    if (videos.size() == 0) {
                        showEmpty("暂无关注");
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        if (emptyView != null) {
                            listView.getRefreshableView().setEmptyView(null);
                            emptyView.setVisibility(View.GONE);
                        }
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // After a network error the refresh spinner stops and paging stays open. The empty
                // view appears only when nothing has been loaded.
                listView.onRefreshComplete();
                footer.setState(LoadingFooter.State.Idle, 500);
                if (videos.size() == 0) {
                    showEmpty("暂无关注");
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        sendRequest(apiRequest, false);
    }

    @Override
    public void onContentLoaded(String message) {
        // The new key takes effect in the next requestVideoList call, which this method triggers
        // through onRestoreState.
        queryKey = message;
        adapter.notifyDataSetChanged();
        listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());
    }

    private View contentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view is kept across calls. If it is cached and still attached, it is
        // detached and returned without setup. Otherwise a fresh view is inflated and wired.
        if (contentView != null && contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
            return contentView;
        } else {
            if (position == 0) {
                registerNotify();
            }
            contentView = layoutInflater.inflate(R.layout.fragment_charge_video, null);

            emptyView = (LinearLayout) contentView.findViewById(R.id.vEmpty);
            listView = (PullToRefreshListView) contentView.findViewById(R.id.video_list);
            listView.getRefreshableView().setDivider(null);
            adapter = new ChargeVideoAdapter((TitleBarActivity) activity, this);

            if (notify != null) {
                onCommentNotifyChanged(notify);
            }
            // The footer must exist before the refresh and scroll listeners run, because both read
            // or set its state.
            this.footer = new LoadingFooter(getActivity());
            listView.getRefreshableView().addFooterView(footer.getView());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    pageNumber = 1;
                    requestVideoList();
                }
            });
            listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    // Paging needs a footer that is neither Loading nor TheEnd and at least 20
                    // loaded rows. A first page with fewer than 20 items therefore never pages
                    // further.
                    if (footer.getState() != LoadingFooter.State.Loading && footer.getState() != LoadingFooter.State.TheEnd && videos.size() >= 20) {
                        footer.setState(LoadingFooter.State.Loading);
                        requestVideoList();
                    }
                }
            });
            Bundle bundle = getArguments();
            // With type 3 arguments, queryKey comes from "key" or, failing that, the class's
            // simple name, and loadVideos is skipped. Any other arguments, or none, run
            // loadVideos.
            if (bundle != null && bundle.getInt("type") == 3) {
                if (bundle.containsKey("key")) {
                    queryKey = bundle.getString("key");
                } else {
                    queryKey = getClass().getSimpleName();
                }
            } else {
                loadVideos();
            }
            return contentView;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling pending tasks keeps onPostExecute from touching the views of a destroyed
        // fragment.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's own lookup maps positions past its added header and footer rows. The footer
        // row yields null, which the check skips.
        ChargeVideoBean video = (ChargeVideoBean) parent.getItemAtPosition(position);
        if (video != null) {
            Intent intent = new Intent(activity, ChargeVideoListActvity.class);
            intent.putExtra("id", video.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When a callback is set, the fragment reports its attachment so a host such as
        // FeedTabFragment can refresh the current tab. Inside FollowChargeVideoActivity it
        // refreshes itself instead.
        if (callback != null) {
            callback.onChildAttached(this);
        }

        if (activity instanceof FollowChargeVideoActivity) {
            onRestoreState(null);
        }
    }
}
