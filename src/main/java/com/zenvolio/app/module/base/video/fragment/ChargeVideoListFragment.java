/*
 * Lists paid videos in a pull-to-refresh list, fetched 20 per page from the video-list endpoint
 * with an optional queryKey and the videoId from the activity intent, and opens the play screen
 * for a tapped row. Pull-to-refresh resets pageNumber to 1 and calls requestVideoPage, and
 * reaching the last row requests the next page while the footer is idle. Each response is merged
 * into the shared videos list, which is the list the adapter displays. A local lock-update
 * broadcast sets pendingRefresh, and onResume answers it by scrolling to the top and forcing a
 * delayed refresh through onRestoreState.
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
import android.text.TextUtils;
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

public class ChargeVideoListFragment extends ArticleListFragment{
    /**
     * Placeholder shown whenever the list holds no videos, set together with showEmpty.
     */
    private LinearLayout emptyView;

    /**
     * Reused by onCreateView, so returning to the fragment keeps the same layout, list and
     * adapter.
     */
    private View contentView;
    /**
     * Main-thread handler used only for the 500 ms delay in onRestoreState.
     */
    private Handler handler = new Handler();
    private ChargeVideoAdapter2 adapter;
    /**
     * Lets onDestroy cancel the local load while it runs.
     */
    private AsyncTask loadTask;
    /**
     * Marks that the initial refresh was scheduled, so later calls with a null bundle go to the
     * immediate branch.
     */
    private boolean dataLoaded;
    /**
     * Backing list shared with the adapter; loads change it in place and hand it to setItems
     * again.
     */
    private List<ChargeVideoItemBean> videos = new ArrayList<>();
    /**
     * Video id read from the activity intent, or -1 when absent, and sent with every page request.
     */
    private long videoId;
    private String searchText;
    /**
     * Sent as the queryKey parameter only when non-empty.
     */
    private String queryKey;
    private LocalBroadcastManager localBroadcastManager;
    private ChargeVideoLockReceiver lockReceiver;
    /**
     * Raised by the lock receiver and cleared in onResume, so repeated broadcasts trigger one
     * reload.
     */
    private boolean pendingRefresh;
    /**
     * Page to request next: 1 after a pull, then one higher after each successful matching
     * response.
     */
    private int pageNumber = 1;
    /**
     * Adds newItems to videos, leaving out items whose id is already in the list; null or empty
     * input changes nothing. Items in the same page are not compared with each other. Example:
     * existing ids 4,5 and new ids 5,6,7 give 4,5,6,7.
     */
    private void mergeVideos(List<ChargeVideoItemBean> newItems){
        if(videos.size() == 0){
            if(newItems != null && newItems.size() > 0){
                videos.addAll(newItems);
            }
        } else if(newItems != null && newItems.size() > 0){
            // Gathered apart because adding to videos during the inner loop over it would throw
            // ConcurrentModificationException.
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
     * Loads videos locally on a background thread, returning early when module is null. The result
     * replaces videos, the empty view follows its size and the footer is set to the end state.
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


            // Called on the main thread. The adapter is refreshed only for a non-null result,
            // while the empty view and the footer are updated either way.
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
     * When the adapter exists and nothing was loaded yet, or a bundle is passed, marks data loaded
     * and calls setRefreshing after 500 ms; otherwise refreshes at once only if the list is empty.
     * Callers pass an empty Bundle to force the delayed branch.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {

        if ((dataLoaded == false && adapter != null) || savedInstanceState != null) {

            dataLoaded = true;

            handler.postDelayed(new Runnable() {
                public void run() {

                    // The argument is true only while videos is empty.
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
     * Stores the search text, scrolls to the first row and forces a delayed refresh.
     */
    @Override
    public void onMessage(String searhText) {
        this.searchText = searhText;

        listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());

    }

    /**
     * Requests page pageNumber, 20 per page, for the activity's interest id, the current role and
     * videoId, adding queryKey when it is set. Page 1 replaces the list and later pages are
     * merged, and pageNumber advances after every successful matching response.
     */
    public void requestVideoPage() {
        final ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.VIDEO_LIST_GET);
        param.setResponseClazz(ChargeVideoItemResponse.class);
        param.putParam("iid", activity.getInterestId2());
        if(!TextUtils.isEmpty(queryKey))
            param.putParam("queryKey",queryKey);
        param.putParam("videoId",videoId);
        param.putParam("baseRoleId", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
        param.putParam("pageNumber", pageNumber);
        param.putParam("pageSize", 20);
        // Kept to detect responses to a page that is no longer current.
        final int requestedPage = pageNumber;
        sendRequest(new ApiRequest(
                param,
                new MyResponseListener<ChargeVideoItemResponse>(activity) {
                    @Override
                    public void onResponse(ChargeVideoItemResponse response) {
                        super.onResponse(response);
                        // Ignores a stale response, e.g. page 2 arriving after a pull has reset
                        // pageNumber to 1.
                        if (requestedPage != pageNumber) {
                            return;
                        }
                        // The pull indicator stops on every response. An unsuccessful result
                        // only returns the footer to idle.
                        listView.onRefreshComplete();
                        if(response.isSuccess()){
                            // A first page clears the old rows so a refresh shows only fresh data.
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
                                    showEmpty("暂时没有视频");
                                } else {
                                    if (emptyView != null) {
                                        listView.getRefreshableView().setEmptyView(null);
                                        emptyView.setVisibility(View.GONE);
                                    }
                                    emptyView.setVisibility(View.GONE);
                                }

                                // At least 10 items on the first page keep the footer idle for
                                // more paging, and fewer set TheEnd. E.g. 12 items stay idle,
                                // while 6 items end paging.
                                if (response.getData() != null && response.getData().size() >= 10) {
                                    footer.setState(LoadingFooter.State.Idle);
                                } else {
                                    footer.setState(LoadingFooter.State.TheEnd, 500);
                                }
                            } else {
                                // Later pages are merged before the page counter advances, and the
                                // footer goes idle whatever the page size.
                                if(response.getData() != null) {
                                    mergeVideos(response.getData());
                                }
                                pageNumber++;
                                adapter.setItems(videos);
                                adapter.notifyDataSetChanged();
                                footer.setState(LoadingFooter.State.Idle);
                                if (videos.size() == 0) {
                                    showEmpty("暂时没有视频");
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
                            footer.setState(LoadingFooter.State.Idle);
                        }
                    }
                },
                new MyResponseErrorListener(activity) {
                    // On a network error the indicator stops, the footer goes idle after 500 ms
                    // for a retry, and the empty view appears only when nothing was loaded.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        listView.onRefreshComplete();
                        footer.setState(LoadingFooter.State.Idle, 500);
                        if(videos.size() == 0) {
                            showEmpty("暂时没有视频");
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                }
        ), false);
    }

    /**
     * Sets queryKey, which the next page request sends, redraws, scrolls to the top and forces a
     * delayed refresh.
     */
    @Override
    public void onContentLoaded(String query) {
        this.queryKey = query;

        adapter.notifyDataSetChanged();

        listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());
    }

    /**
     * Reuses the earlier layout by detaching it from its old parent, because a view may have only
     * one parent; otherwise inflates it and wires the list, adapter, footer and listeners.
     * Arguments of type 3 set queryKey from the key argument or the class's simple name, and any
     * other type runs loadVideos.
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


        // Added before setAdapter, as older ListView versions require for footer views.
        footer = new LoadingFooter(getActivity());
        listView.getRefreshableView().addFooterView(footer.getView());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull restarts paging at the first page.
                pageNumber = 1;
                requestVideoPage();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // No request while a page is loading or the end was reached, nor while fewer than
                // 20 videos are loaded, less than one full page.
                if (footer.getState() == LoadingFooter.State.Loading ||
                        footer.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }

                if(videos.size() < 20){
                    return;
                }



                // Loading keeps further scroll events from sending duplicate requests until a
                // response resets the footer.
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
     * Stops a running local load and unregisters the lock receiver before the base class teardown.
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
     * The footer row yields null from getItemAtPosition and is ignored; a video row opens the play
     * screen with its id as the id extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChargeVideoItemBean video = (ChargeVideoItemBean) parent.getItemAtPosition(position);
        if(video != null){
            Intent intent = new Intent(activity,ChargeVideoPlayActivity.class);
            intent.putExtra("id",video.getId());
            startActivity(intent);
        }

    }

    /**
     * Handles a lock update that came in while the fragment was away by scrolling to the top and
     * forcing a delayed refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;
            listView.getRefreshableView().setSelection(0);
            onRestoreState(new Bundle());
        }
    }

    /**
     * Notifies the parent callback, replaces any earlier lock receiver so only one stays
     * registered, reads videoId from the intent and requests the initial refresh.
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
        lockReceiver = new ChargeVideoLockReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LocalBroadcastUtils.VIDEO_LOCK_UPDATE");
        localBroadcastManager.registerReceiver(lockReceiver, intentFilter);
        videoId = activity.getIntent().getLongExtra("id", -1);
        onRestoreState(null);
    }

    /**
     * Records only that an update arrived; onResume performs the reload.
     */
    class ChargeVideoLockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            pendingRefresh = true;
        }
    }
}
