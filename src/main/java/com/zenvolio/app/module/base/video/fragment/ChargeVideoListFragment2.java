/*
 * Shows a paged list of charge videos fetched from the server, with pull-to-refresh and loading
 * more at the end of the list. A refresh resets pageNumber to 1 and calls requestVideoList. Each
 * successful reply increments pageNumber, merges the new entries into the shared videos list by
 * id, hands that list to the adapter, and sets the empty view and the loading footer. onMessage
 * and onContentLoaded change the title or query, scroll to the top and go back through
 * onRestoreState to start a refresh. onCreateView must run before any of these, since it creates
 * the adapter, list, empty view and footer that they use.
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
import com.zenvolio.app.module.base.video.bean.ChargeVideoBean;
import com.zenvolio.app.network.restful.api.request.video.ChargeVideoListResponse;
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

public class ChargeVideoListFragment2 extends ArticleListFragment {

    private View contentView;
    private ChargeVideoAdapter adapter;

    private Handler handler = new Handler();
    /**
     * Page to request next: a refresh sets it back to 1, and each successful reply moves it on by
     * one.
     */
    private int pageNumber = 1;
    private String queryKey;
    private String title;
    private LinearLayout emptyView;

    /**
     * The single list the adapter is given by setVideos, so clearing or merging into it changes
     * what the list shows at the next notifyDataSetChanged.
     */
    private List<ChargeVideoBean> videos = new ArrayList<>();
    private AsyncTask dataTask;
    /**
     * Set the first time onRestoreState takes the delayed path; from then on a call with a null
     * bundle only triggers an immediate refresh when no data is loaded.
     */
    private boolean hasLoaded;
    private AsyncTask localTask;

    // Appends only the videos whose id is not yet in the list
    private void mergeVideos(List<ChargeVideoBean> newVideos) {
        // An empty list takes the whole batch unchecked; otherwise, with ids [1, 2] already
        // present and a batch of [2, 3], only 3 is appended, giving [1, 2, 3].
        if (videos.size() == 0 && ((newVideos != null))) {
            videos.addAll(newVideos);
        } else if (newVideos != null && newVideos.size() > 0) {
            List<ChargeVideoBean> tmp = new ArrayList<>();
            for (ChargeVideoBean video : newVideos) {
                boolean hasExist = false;
                for (ChargeVideoBean oldVideo : videos) {
                    if (video.getId() == oldVideo.getId()) {
                        hasExist = true;
                    }
                }
                if (hasExist) continue;
                tmp.add(video);
            }
            videos.addAll(tmp);
        }
    }

    /**
     * Runs only when the inherited module is set, loading on a background task and then replacing
     * the list contents with the result on the main thread.
     */
    public void loadCache() {
        if (module != null) {

            // Kept in localTask so onDestroy can cancel the task if the fragment is destroyed
            // first.
            CommonUtils.executeTask(localTask = new AsyncTask<Object, Object, List<ChargeVideoBean>>() {
                protected List<ChargeVideoBean> loadVideos(Object... params) {
                    return new ArrayList<>();
                }

                protected void showVideos(List<ChargeVideoBean> videoList) {
                    // The list is cleared even when the loader returns null, so the empty view
                    // then shows.
                    videos.clear();
                    if (videoList != null) {
                        videos.addAll(videoList);
                        adapter.setVideos(videos);
                        adapter.notifyDataSetChanged();
                    }
                    if (videos.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // Local data counts as complete, so the footer is set to TheEnd and no further
                    // pages are requested from it.
                    footer.setState(LoadingFooter.State.TheEnd, 500);
                    super.onPostExecute(videoList);

                }

                @Override
                protected List<ChargeVideoBean> doInBackground(Object... params) {
                    return loadVideos(params);
                }

                @Override
                protected void onPostExecute(List<ChargeVideoBean> videoList) {
                    showVideos(videoList);
                }
            }, new Object[0]);
        }
    }

    @Override
    public void onLocationChanged(double longitude, double latitude) {

    }

    /**
     * With a non-null bundle, or on the first call once the adapter exists, hasLoaded is set and,
     * after 500 ms, the list shows the refresh state only if nothing is loaded yet.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // Without a state bundle, only an already loaded fragment with no data refreshes at once
        if (hasLoaded || adapter == null) {
            if (savedInstanceState == null) {
                if (videos == null || videos.size() == 0) {
                    listView.setRefreshing(true);
                }
                return;
            }
        }
        hasLoaded = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing(videos == null || videos.size() == 0);
            }
        }, 500);
    }

    @Override
    public void onCommentNotifyChanged(ArticleCommentNotify notify) {

    }

    @Override
    public void onMessage(String message) {
        title = message;
        listView.getRefreshableView().setSelection(0);
        // The new Bundle is not null, so this always takes the delayed path in onRestoreState.
        onRestoreState(new Bundle());
    }

    /**
     * Sends one page request of up to 20 entries for the current interest, role and optional query
     * key; the reply is handled on the callbacks below.
     */
    public void requestVideoList() {
        ApiParam apiParam = new ApiParam(BaseApplication.getAccessToken());
        apiParam.setUrl(Url.SPECIAL_VIDEO_LIST_GET);
        apiParam.setResponseClazz(ChargeVideoListResponse.class);
        apiParam.putParam("iid", activity.getInterestId2());
        if (!TextUtils.isEmpty(queryKey)) {
            apiParam.putParam("queryKey", queryKey);
        }
        apiParam.putParam("baseRoleId", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
        apiParam.putParam("pageNumber", pageNumber);
        apiParam.putParam("pageSize", 20); // 专辑默认20条
        // Captured so that a late reply can be matched with the page it asked for.
        final int requestedPage = pageNumber;

        sendRequest(new ApiRequest(apiParam, new MyResponseListener<ChargeVideoListResponse>(activity) {
            @Override
            public void onResponse(final ChargeVideoListResponse ret) {
                super.onResponse(ret);
                // A reply for a page other than the current one is dropped; for example, after a
                // refresh resets pageNumber to 1 while page 3 is in flight, the page 3 reply sees
                // 1 ≠ 3 and returns.
                if (requestedPage != pageNumber) {
                    return;
                }
                listView.onRefreshComplete();
                if (ret.isSuccess()) {
                    // A first page replaces the list, because clearing before the merge below
                    // makes mergeVideos append the whole batch.
                    if (pageNumber == 1) {
                        videos.clear();
                        final List<ChargeVideoBean> data = ret.getData();
                        // Kept in dataTask so onDestroy can cancel it.
                        CommonUtils.executeTask(dataTask = new AsyncTask<Object, Object, Void>() {
                            @Override
                            protected Void doInBackground(Object... params) {
                                return loadVideos(params);
                            }

                            protected Void loadVideos(Object... params) {
                                if (data != null) {
                                    if (data.size() > 0) {

                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                finishLoad(aVoid);
                            }

                            protected void finishLoad(Void aVoid) {
                                super.onPostExecute(aVoid);
                            }
                        }, new Object[0]);
                    }

                    // Advanced on every successful reply, even one with no data, so the next
                    // scroll asks for the following page.
                    pageNumber++;
                    if (ret.getData() != null) {
                        mergeVideos(ret.getData());
                    }
                    adapter.setVideos(videos);
                    adapter.notifyDataSetChanged();
                    if (videos.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        ChargeVideoListFragment2.this.showEmpty("暂时没有视频专辑");
                    } else {
                        if (emptyView != null) {
                            listView.getRefreshableView().setEmptyView(null);
                            emptyView.setVisibility(View.GONE);
                        }
                        emptyView.setVisibility(View.GONE);
                    }
                    // Fewer than 10 entries marks the end; for example, a reply with 8 sets
                    // TheEnd, while one with 15 leaves the footer Idle so scrolling can load
                    // again.
                    if (ret.getData() == null || ret.getData().size() < 10) {
                        footer.setState(LoadingFooter.State.TheEnd, 500);
                    } else {
                        footer.setState(LoadingFooter.State.Idle);
                    }
                } else {
                    // A reply that is not a success leaves pageNumber unchanged and the footer
                    // Idle, so the next scroll to the end asks for the same page again.
                    footer.setState(LoadingFooter.State.Idle);
                    if (videos.size() == 0) {
                        ChargeVideoListFragment2.this.showEmpty("暂时没有视频专辑");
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
            public void onErrorResponse(VolleyError ret) {
                super.onErrorResponse(ret);
                listView.onRefreshComplete();
                footer.setState(LoadingFooter.State.Idle, 500);
                if (videos.size() == 0) {
                    ChargeVideoListFragment2.this.showEmpty("暂时没有视频专辑");
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }), false);
    }

    /**
     * Stores the new search key for the next request, scrolls to the top and starts a delayed
     * refresh through onRestoreState.
     */
    @Override
    public void onContentLoaded(String key) {
        queryKey = key;
        adapter.notifyDataSetChanged();
        listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view that was already built is detached from its old parent and returned as it is,
        // keeping its list state, adapter and listeners instead of inflating again.
        if (contentView != null && contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
            return contentView;
        }
        // Only the fragment at position 0 registers for notifications.
        if (position == 0) {
            registerNotify();
        }
        contentView = layoutInflater.inflate(R.layout.fragment_charge_video, null);
        emptyView = (LinearLayout) contentView.findViewById(R.id.vEmpty);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.video_list);
        listView.getRefreshableView().setDivider(null);
        adapter = new ChargeVideoAdapter(((TitleBarActivity) activity), this);
        if (notify != null) {
            onCommentNotifyChanged(notify);
        }

        // The footer is added before setAdapter, which older ListView versions require for footer
        // views.
        footer = new LoadingFooter(getActivity());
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
                // Loading more is skipped while a load is running, after the end was reached, or
                // while fewer than 20 entries are held, that is, while the first page was not
                // full.
                if (footer.getState() == LoadingFooter.State.Loading
                        || footer.getState() == LoadingFooter.State.TheEnd || videos.size() < 20) {
                    return;
                }
                // Setting Loading before the request stops repeated last-item events from sending
                // duplicate requests.
                footer.setState(LoadingFooter.State.Loading);

                requestVideoList();
            }
        });

        Bundle args = getArguments();
        // Type 3 arguments set a query key, either the given "key" or this class's simple name,
        // and skip the local load; every other case loads locally.
        if (args != null && args.getInt("type") == 3) {
            if (args.containsKey("key")) {
                queryKey = args.getString("key");
            } else {
                queryKey = getClass().getSimpleName();
            }
        } else {
            loadCache();
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        if (localTask != null) {
            localTask.cancel(true);
        }
        if (dataTask != null) {
            dataTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows such as the loading footer, added without data, return null here and are ignored.
        final Object obj = parent.getItemAtPosition(position);
        if (obj != null) {
            final ChargeVideoBean video = (ChargeVideoBean) obj;
            // Opens the video list screen for the tapped entry, passing its id as the "id" extra.
            Intent intent = new Intent(activity, ChargeVideoListActvity.class);
            intent.putExtra("id", video.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the parent callback, if one is set, that this child fragment's view now exists.
        if (callback != null) {
            callback.onChildAttached(this);
        }
    }
}
