/*
 * Shows the user's purchased paid videos in a pull-to-refresh list, fetched 20 at a time from the
 * purchased-video endpoint, and opens the play screen for a tapped row. Pull-to-refresh resets
 * pageNumber to 1 and calls requestVideoPage, and reaching the last row requests the next page
 * while the footer is idle. Responses fill the shared videos list through mergeVideos, and the
 * adapter is pointed at that same list before each redraw. A local broadcast only sets
 * pendingRefresh, and onResume turns that flag into a fresh pull. onRestoreState uses the
 * dataLoaded flag to decide whether the first refresh starts after a 500 ms delay.
 */
package com.zenvolio.app.module.base.video.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.zenvolio.app.module.base.video.activity.ChargeVideoPlayActivity;
import com.zenvolio.app.module.base.video.bean.ChargeVideoItemBean;
import com.zenvolio.app.network.restful.api.request.video.ChargeVideoItemResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.database.bean.ArticleCommentNotify;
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

/**
 * 已购买收费视频列表
 */

public class BuyChargeVideoListFragment extends ArticleListFragment{
    /**
     * Placeholder shown when no videos are loaded; each load path toggles it along with showEmpty.
     */
    private LinearLayout emptyView;

    /**
     * Kept across onCreateView calls, so a re-created view reuses the same inflated layout, list
     * and adapter.
     */
    private View contentView;
    /**
     * Main-thread handler whose only use is delaying the first refresh in onRestoreState.
     */
    private Handler handler = new Handler();
    private ChargeVideoAdapter2 adapter;
    /**
     * Held so onDestroy can cancel the local load if it is still running.
     */
    private AsyncTask loadTask;
    /**
     * Set once onRestoreState has scheduled the initial refresh, so later calls without a bundle
     * take the immediate branch.
     */
    private boolean dataLoaded;
    /**
     * Single backing list given to the adapter; every load path changes it in place and then
     * passes it to setItems.
     */
    private List<ChargeVideoItemBean> videos = new ArrayList<>();
    private int targetId;
    private String searchText;
    private String queryKey;
    private LocalBroadcastManager localBroadcastManager;
    private BuyChargeVideoLockReceiver lockReceiver;
    /**
     * Set by the lock receiver and cleared in onResume, so any number of broadcasts leads to a
     * single reload.
     */
    private boolean pendingRefresh;

    /**
     * Next page to request: reset to 1 by pull-to-refresh and incremented after each successful
     * response that matches its request.
     */
    private int pageNumber = 1;
    /**
     * Appends newItems to videos, skipping any item whose id matches one already present; null or
     * empty input leaves the list unchanged. New items are checked only against videos, not
     * against each other. Example: videos with ids 1,2 and a page with ids 2,3 gives 1,2,3.
     */
    private void mergeVideos(List<ChargeVideoItemBean> newItems){
        if(videos.size() == 0){
            if(newItems != null && newItems.size() > 0){
                videos.addAll(newItems);
            }
        } else if(newItems != null && newItems.size() > 0){
            // Collected separately because adding to videos while the inner loop iterates it would
            // throw ConcurrentModificationException.
            List<ChargeVideoItemBean> temp = new ArrayList<>();
            for (ChargeVideoItemBean item : newItems){
                boolean contains = false;
                for (ChargeVideoItemBean existing : videos){
                    if(item.getId() == existing.getId()){
                        contains = true;
                    }
                }
                if(!contains) temp.add(item);
            }
            videos.addAll(temp);
        }
    }

    /**
     * Runs a local load off the main thread and shows its result; does nothing when module is
     * null. The result replaces videos entirely, the empty view follows its size and the footer is
     * marked as at the end.
     */
    public void loadVideos() {
        if (module == null) {
            return;
        }

        AsyncTask<Object, Void, List<ChargeVideoItemBean>> task = new  AsyncTask<Object, Void, List<ChargeVideoItemBean>>(){
            @Override
            protected List<ChargeVideoItemBean> doInBackground(Object... argv) {
                return loadVideosInBackground(argv);
            }

            protected List<ChargeVideoItemBean> loadVideosInBackground(Object... arg) {
                // 目前没有数据来源，始终返回空列表
                return new ArrayList<>();
            }


            // Runs on the main thread from onPostExecute. The adapter is updated only for a
            // non-null result, but the empty view and the footer are set in both cases.
            protected void showVideos(List<ChargeVideoItemBean> result) {
                videos.clear();
                if(result != null){

                    videos.addAll(result);

                    adapter.setItems(videos);
                    adapter.notifyDataSetChanged();
                }

                if (videos.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                footer.setState(LoadingFooter.State.TheEnd, 500);
                super.onPostExecute(result);
            }
            @Override
            protected void onPostExecute(List<ChargeVideoItemBean> result) {
                showVideos(result);
            }
        };

        loadTask = task;

        CommonUtils.executeAsync(task, new Object[0]);
    }

    @Override
    public void onLocationChanged(double latitude, double longitude) {

    }

    /**
     * First call after the adapter exists, or any call with a bundle, marks data as loaded and
     * calls setRefreshing after 500 ms; other calls refresh at once only when no videos are
     * loaded. onMessage and onContentLoaded pass an empty Bundle just to force the delayed branch.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {

        if ((dataLoaded == false && adapter != null) || savedInstanceState != null) {

            dataLoaded = true;

            handler.postDelayed(new Runnable() {
                public void run() {

                    // The argument is true only while no videos have been loaded yet.
                    listView.setRefreshing((videos == null || videos.size() == 0));

                }
            }, 500);
        } else if (videos == null || videos.size() == 0) {
            listView.setRefreshing(true);
        }
    }

    @Override
    public void onCommentNotifyChanged(ArticleCommentNotify notify) {

    }

    /**
     * Stores the search text, scrolls to the top and forces a delayed refresh through
     * onRestoreState.
     */
    @Override
    public void onMessage(String searhText) {
        this.searchText = searhText;
        listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());
    }

    /**
     * Requests page pageNumber of purchased videos, 20 per page, for the activity's interest id
     * and the current role. On success page 1 replaces the list and later pages are merged onto
     * it, and pageNumber is incremented in both cases so the next call asks for the following
     * page.
     */
    public void requestVideoPage() {
        final ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.BUY_VIDEO_LIST);
        param.setResponseClazz(ChargeVideoItemResponse.class);
        param.putParam("iid", activity.getInterestId2());
        param.putParam("baseRoleId", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
        param.putParam("pageNumber", pageNumber);
        param.putParam("pageSize", 20);
        // Captured so the response can be compared with pageNumber when it arrives.
        final int requestedPage = pageNumber;
        sendRequest(new ApiRequest(
                param,
                new MyResponseListener<ChargeVideoItemResponse>(activity) {
                    @Override
                    public void onResponse(ChargeVideoItemResponse response) {
                        super.onResponse(response);
                        // Drops a response whose page no longer matches, e.g. a page-3 request
                        // still in flight when a pull reset pageNumber to 1.
                        if (requestedPage != pageNumber) {
                            return;
                        }
                        // Stops the pull indicator on every response. An unsuccessful result
                        // only returns the footer to Idle.
                        listView.onRefreshComplete();
                        if(response.isSuccess()){
                            // Cleared before merging, so a refresh replaces the old rows instead
                            // of appending to them.
                            if(pageNumber == 1){
                                videos.clear();

                                pageNumber++;
                                if(response.getData() != null) {
                                    mergeVideos(response.getData());
                                }
                                adapter.setItems(videos);
                                adapter.notifyDataSetChanged();
                                if (videos.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    showEmpty("暂无购买视频");
                                } else {
                                    if (emptyView != null) {
                                        listView.getRefreshableView().setEmptyView(null);
                                        emptyView.setVisibility(View.GONE);
                                    }
                                    emptyView.setVisibility(View.GONE);
                                }

                                // A first page of at least 10 items leaves the footer idle so
                                // scrolling can load more, and fewer items mark the end. E.g. 8
                                // items set TheEnd, and onLastItemVisible then requests no further
                                // pages.
                                if (response.getData() != null && response.getData().size() >= 10) {
                                    footer.setState(LoadingFooter.State.Idle);
                                } else {
                                    footer.setState(LoadingFooter.State.TheEnd, 500);
                                }
                            } else {
                                // Later pages leave the footer idle whatever their size, so the
                                // next scroll to the bottom tries another page.
                                pageNumber++;
                                if(response.getData() != null) {
                                    mergeVideos(response.getData());
                                }
                                adapter.setItems(videos);
                                adapter.notifyDataSetChanged();
                                footer.setState(LoadingFooter.State.Idle);
                                if (videos.size() == 0) {
                                    showEmpty("暂无购买视频");
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    if (emptyView != null) {
                                        listView.getRefreshableView().setEmptyView(null);
                                        emptyView.setVisibility(View.GONE);
                                    }
                                    emptyView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            footer.setState(LoadingFooter.State.Idle, 500);
                        }
                    }
                },
                new MyResponseErrorListener(activity) {
                    // On a network error the pull indicator stops and the footer returns to idle
                    // after 500 ms so the user can retry; the empty view appears only if nothing
                    // was loaded before.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        listView.onRefreshComplete();
                        footer.setState(LoadingFooter.State.Idle, 500);
                        if(videos.size() == 0) {
                            showEmpty("暂无购买视频");
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                }
        ), false);
    }

    /**
     * Stores the query, redraws the rows, scrolls to the top and forces a delayed refresh.
     */
    @Override
    public void onContentLoaded(String query) {
        this.queryKey = query;

        adapter.notifyDataSetChanged();

        listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());
    }

    /**
     * Returns the existing layout after detaching it from its old parent, since a view can have
     * only one parent; otherwise inflates the layout and wires the list, adapter, footer and
     * listeners. Arguments with type 3 only set queryKey, from the key argument or else the
     * class's simple name; any other type runs loadVideos.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (contentView != null && contentView.getParent() != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            parent.removeView(contentView);
            return contentView;
        }
        contentView = this.inflater.inflate(R.layout.fragment_charge_video, null);
        emptyView = (LinearLayout) contentView.findViewById(R.id.vEmpty);
        listView = (PullToRefreshListView) contentView
                .findViewById(R.id.video_list);
        listView.getRefreshableView().setDivider(null);

        adapter = new ChargeVideoAdapter2((TitleBarActivity)activity,this);

        if (notify != null) {
            onCommentNotifyChanged(notify);
        }

        // Added before setAdapter, which older ListView versions require for footer views.
        footer = new LoadingFooter(getActivity());
        listView.getRefreshableView().addFooterView(footer.getView());


        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

         listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                        @Override
                        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                            // A pull always restarts from the first page.
                            pageNumber = 1;
                            requestVideoPage();
                        }
          });

         listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                           @Override
                           public void onLastItemVisible() {
                               // Skips while a page is in flight or after the end was reached, and
                               // also while fewer than 20 videos are loaded, that is, less than
                               // one full page.
                               if (footer.getState() == LoadingFooter.State.Loading ||
                                       footer.getState() == LoadingFooter.State.TheEnd) {
                                   return;
                               }
                               if(videos.size() < 20){
                                   return;
                               }
                               // Loading blocks repeat requests until the response or error sets
                               // the footer back.
                               footer.setState(LoadingFooter.State.Loading);

                               requestVideoPage();
                           }
         });

        Bundle args = getArguments();

        if (args != null && args.getInt("type") == 3) {

            if (args.containsKey("key")) {
                queryKey = args.getString("key");
            } else {
                queryKey = this.getClass().getSimpleName();
            }
        } else {
            loadVideos();
        }

        return contentView;
    }

    /**
     * Cancels any running local load and unregisters the lock receiver before the base class tears
     * down.
     */
    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        localBroadcastManager.unregisterReceiver(lockReceiver);
        super.onDestroy();

    }

    /**
     * getItemAtPosition goes through the list's header and footer wrapping, so the footer row
     * gives null and is ignored; a video row opens the play screen with its id as the id extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChargeVideoItemBean video = (ChargeVideoItemBean) parent.getItemAtPosition(position);
        if (video != null) {
                Intent intent = new Intent(activity,ChargeVideoPlayActivity.class);
                intent.putExtra("id",video.getId());
                startActivity(intent);

        }

    }

    /**
     * Answers a lock update that arrived while the fragment was away, once it is visible again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;
            // Shows the pull indicator, which triggers the refresh listener and reloads page 1.
            listView.setRefreshing(true);
        }
    }

    /**
     * Notifies the parent callback and registers a new lock receiver, first unregistering any
     * earlier one so a re-created view does not leave two registrations. Reads the id extra from
     * the activity intent, which is -1 when absent, and requests the initial refresh through
     * onRestoreState.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (callback != null) {
            callback.onChildAttached(this);
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        if (lockReceiver != null) {
            localBroadcastManager.unregisterReceiver(lockReceiver);
        }
        lockReceiver = new BuyChargeVideoLockReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LocalBroadcastUtils.VIDEO_LOCK_UPDATE");
        localBroadcastManager.registerReceiver(lockReceiver, intentFilter);
        targetId = activity.getIntent().getIntExtra("id", -1);
        onRestoreState(null);
    }

    /**
     * Only records that an update arrived; the reload happens in onResume.
     */
    class BuyChargeVideoLockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            pendingRefresh = true;
        }
    }
}
