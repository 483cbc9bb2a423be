/*
 * Shows a paged list of events under a banner header, reading from a local cache first and then
 * from the server. onCreateView builds the list, header, footer and listeners, then loads cached
 * events and banners unless the arguments carry type 3. A pull-to-refresh resets pageNum to 1 and
 * calls loadActivities. Reaching the last item asks for the next page of ten. A page-1 response
 * replaces the list and banners and rewrites the cache in the background, while later pages are
 * merged in with duplicate ids skipped. The last clicked item is kept so updateJoinNumber and
 * setPraised can update it in place after the detail screen returns.
 */
package com.zenvolio.app.module.outdoors.fragment;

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
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.database.handler.ArticleCache;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app.module.outdoors.adapter.EventInfoAdapter;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityGetGfActListParam;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityGetGfActListResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.database.bean.ArticleCommentNotify;
import com.zenvolio.core.database.bean.LocalArticle;
import com.zenvolio.core.database.handler.ArticleBannerHandler;
import com.zenvolio.core.database.handler.ArticleCommentNotifyHandler;
import com.zenvolio.core.fragment.ArticleListFragment;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.config.ArticleBanner;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.view.AdvPager;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class EventListFragment extends ArticleListFragment {
    /**
     * The same list instance is handed to the adapter with setActivities, so all changes here must
     * be followed by notifyDataSetChanged.
     */
    private List<ActivityInfo> activities = new ArrayList();
    private EventInfoAdapter adapter;
    private LinearLayout emptyView;
    private AdvPager bannerPager;
    private int category;
    /**
     * Set in onItemClick and changed in place by updateJoinNumber and setPraised.
     */
    private ActivityInfo selectedActivity;
    /**
     * Read and set only by onRestoreState.
     */
    private boolean loaded;
    /**
     * Sent as the multi tag filter on each request, and replaced by onMessage.
     */
    private String multiTag;
    private View rootView;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, and the
     * UI work in onCommentNotifyChanged and onRestoreState is posted to it.
     */
    private Handler handler = new Handler();
    /**
     * The next page to request; it starts at 1, is reset to 1 on refresh, and goes up only after a
     * successful response.
     */
    private int pageNum = 1;
    /**
     * An optional search key; it is sent only when it is non-empty.
     */
    private String queryKey;
    /**
     * Holds the most recent banner list; it is never set to null, so the empty checks can call
     * size() on it.
     */
    private List<ArticleBanner> banners = new ArrayList<>();
    /**
     * Both task fields keep only the latest task started, and that is the one onDestroy cancels.
     */
    private AsyncTask refreshCacheTask;
    private AsyncTask loadLocalTask;


    /**
     * Location updates are ignored by this list.
     */
    @Override
    public void onLocationChanged(double longitude, double latitude) {

    }

    /**
     * Changes the remembered item directly, and the adapter shows the change because it holds the
     * same object; if nothing has been clicked, this does nothing.
     */
    public void updateJoinNumber(int count) {
        if (selectedActivity != null) {
            selectedActivity.setJoinNumber(count);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRestoreState(Bundle b) {
        // Parsed as (!loaded && adapter != null) || b != null, so a non-null bundle always takes
        // the first branch, which is how onMessage and onContentLoaded force a reload.
        if (!loaded && adapter != null || b != null) {
            loaded = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms later and passes true only when no activities are loaded yet;
                    // the refresh runs the OnRefreshListener set in onCreateView.
                    listView.setRefreshing(activities == null || activities.size() == 0);
                }
            }, 500);

        } else if (activities == null || activities.size() == 0) {
            // Reached only when the list is empty, and starts a refresh straight away.
            listView.setRefreshing(true);
        }
    }

    /**
     * Adds to activities only the new items whose id is not already present; for example, current
     * ids {1,2,3} and new ids {3,4} add only 4. An empty current list takes every new item
     * unchecked, and a null list adds nothing.
     */
    private void mergeActivities(List<ActivityInfo> newActivities) {
            if (activities.size() == 0 && newActivities != null) {
                activities.addAll(newActivities);
            } else if (newActivities != null && newActivities.size() > 0) {
                List<ActivityInfo> preActivities = new ArrayList<ActivityInfo>();
                for (ActivityInfo info : newActivities) {
                    boolean exist = false;
                    for (ActivityInfo preActivity : activities) {
                        // Ids are compared with ==, so the check relies on getId returning a
                        // primitive value.
                        if (info.getId() == preActivity.getId()) {
                            exist = true;
                        }
                    }
                    if (!exist) {
                        preActivities.add(info);
                    }
                }
                activities.addAll(preActivities);
            }
    }

    @Override
    public void onCommentNotifyChanged(final ArticleCommentNotify commentNotify) {
        // The unread count is read before posting, and only the view updates are handed to the
        // handler.
        final long unreadCount = ArticleCommentNotifyHandler.getUnreadCount2(AppApplication.getCurrentRole(activity.getInterestId2()).getId());
handler.post(new Runnable() {
    @Override
    public void run() {
        // The notify card is shown only when there are unread items, the fragment is added, and
        // the header exists. It also hides the empty view, because the empty checks elsewhere
        // count a visible notify card as content.
        if (unreadCount > 0 && commentNotify != null && isAdded() && bannerPager != null) {
            bannerPager.setNotifyCount(unreadCount);
            bannerPager.setNotifyIcon(commentNotify.getSenderImg());
            bannerPager.setCommentNotifyVisible(true);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
                listView.getRefreshableView().setEmptyView(null);
            }
        }
        // Runs even when the count is 0, so the IndexActivity badge is updated in both directions.
        if (getActivity() != null && getActivity() instanceof IndexActivity) {
            ((IndexActivity) getActivity()).updateGroupBadge(unreadCount);
        }
    }
});
    }

    @Override
    public void onMessage(String category) {
        // Saves the category as the filter, scrolls to the top, and forces a reload by passing a
        // non-null bundle.
        multiTag = category;
        listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());
    }
    public void loadActivities() {
        if (module != null) {
            ActivityGetGfActListParam param = new ActivityGetGfActListParam(AppApplication.getAccessToken());
            param.setApiIid(AppApplication.getCurrentRole(activity.getInterestId2()).getInterestId());
            // Captures the page this request is for. For example, if a pull-to-refresh resets
            // pageNum to 1 while page 3 is still loading, the late page-3 reply finds 3 != 1 and
            // is dropped by the check below.
            final int requestedPage = pageNum;
            param.setApiPageNum(pageNum);
            // The page size of 10 is also the threshold for TheEnd on responses and for paging in
            // onLastItemVisible.
            param.setApiPageSize(10);
            param.setApiMultiTag(String.valueOf(category));
            param.setApiMultiTag(multiTag);
            if (!TextUtils.isEmpty(queryKey)) {
                param.setApiQueryKey(queryKey);
            }

            param.setApiModuleId((long) module.getModuleId());
            sendRequest(new ApiRequest(param, new MyResponseListener(EventListFragment.this.getActivity()) {
                        @Override
                        public void onResponse(Object info) {
                            handleActivities((ActivityGetGfActListResponse) info);
                        }

                        public void handleActivities(final ActivityGetGfActListResponse response) {
                            super.onResponse(response);
                            // A response for a page other than the one now expected belongs to an older request.
                            if (requestedPage != pageNum) {
                                return;
                            }
                            // Comes after the stale check, so a dropped reply leaves the refresh
                            // indicator running until the current request finishes.
                            listView.onRefreshComplete();
                            if (response.isSuccess()) {
                                // Page 1 means a fresh load, so the list is cleared and the
                                // banners are replaced rather than added to.
                                if (pageNum == 1) {
                                    activities.clear();
                                    final List<ActivityInfo> activityList = response.getActivityList();
                                    // Starts from an empty list, so a null banner list from the
                                    // server counts as no banners.
                                    banners = new ArrayList<>();
                                    if (response.getBanners() != null) {
                                        banners = response.getBanners();
                                    }
                                    if (banners != null && banners.size() > 0) {
                                        bannerPager.setBanners(banners);
                                        bannerPager.setBannerVisible(true);
                                        // The divider under the banners is shown only when both
                                        // banners and activities are present.
                                        if (activityList != null && activityList.size() > 0) {
                                            bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.VISIBLE);
                                        } else {
                                            bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                                        }
                                        bannerPager.startRoll();
                                    } else {
                                        bannerPager.setBanners(banners);
                                        bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                                        bannerPager.setBannerVisible(false);
                                    }

                                    // Captured in a final local because the banners field can be
                                    // reassigned by later responses before the background task
                                    // runs.
                                    final List<ArticleBanner> bannersToSave = banners;
                                    CommonUtils.executeTask( refreshCacheTask = new AsyncTask<Object, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Object... params) {
                                            // Runs off the main thread. It deletes the cached
                                            // events and banners for this role and module and
                                            // writes the new page 1, so an empty page 1 leaves the
                                            // cache empty.
                                            ArticleCache.deleteArticles(AppApplication.getCurrentRole(activity.getInterestId2()).getId(), module.getModuleId());
                                            if (activityList != null && activityList.size() > 0) {
                                                ArticleCache.saveActivities(activityList, AppApplication.getCurrentRole(activity.getInterestId2()).getId(), module.getModuleId());
                                            }
                                            ArticleBannerHandler.deleteArticleBanners(AppApplication.getCurrentRole(activity.getInterestId2()).getId(), module.getModuleId());
                                            if (bannersToSave.size() > 0) {
                                                ArticleBannerHandler.saveArticleBanners2(bannersToSave, AppApplication.getCurrentRole(activity.getInterestId2()).getId());
                                            }
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            super.onPostExecute(aVoid);
                                        }
                                    }, new Object[0]);
                                }
                                // Moves to the next page before merging, so the following
                                // scroll-triggered load asks for the page after this one.
                                pageNum++;
                                if (response.getActivityList() != null) {
                                    // On page 1 the list was just cleared, so the merge adds every
                                    // item.
                                    mergeActivities(response.getActivityList());
                                }
                                adapter.setActivities(activities);
                                adapter.notifyDataSetChanged();
                                // The empty view appears only when there are no activities, no
                                // banners, and the comment notify card is hidden.
                                if (activities.size()==0 && banners.size() == 0 && bannerPager.getCommentNotifyVisible() == View.GONE) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    showEmpty(String.format("暂时没有%s", getString(R.string.company_event_name)));
                                } else {
                                    if (emptyView != null) {
                                        listView.getRefreshableView().setEmptyView(null);
                                        emptyView.setVisibility(View.GONE);
                                    }
                                    emptyView.setVisibility(View.GONE);
                                }
                                // A short page ends paging; for example, 7 items set TheEnd, so
                                // onLastItemVisible stops asking for more, while exactly 10 keep
                                // the footer Idle.
                                if (response.getActivityList() == null || response.getActivityList().size() < 10) {
                                    footer.setState(LoadingFooter.State.TheEnd, 500);
                                } else {
                                    footer.setState(LoadingFooter.State.Idle);
                                }

                            }else {
                                // pageNum is not increased on failure, so the next scroll asks for
                                // the same page again.
                                footer.setState(LoadingFooter.State.Idle);
                                if (activities.size() == 0 && banners.size() == 0 && bannerPager.getCommentNotifyVisible() == View.GONE) {
                                    showEmpty(String.format("暂时没有%s", getString(R.string.company_event_name)));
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
                    },
                    new MyResponseErrorListener(EventListFragment.this.getActivity()) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            // Stops the refresh indicator and returns the footer to Idle so paging
                            // can be retried. The list keeps its current items.
                            listView.onRefreshComplete();
                            footer.setState(LoadingFooter.State.Idle, 500);
                            if (activities.size() == 0 && banners.size() == 0 && bannerPager.getCommentNotifyVisible() == View.GONE) {
                                showEmpty(String.format("暂时没有%s", getString(R.string.company_event_name)));
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }), false);
        }

    }
    /**
     * Fills the list from the cache for the current role and module before any network reply. Each
     * cached row's content is parsed into ActivityInfo with Gson on a background thread, and the
     * banners are read in the same pass.
     */
    public void loadLocalData() {
        if (module != null) {
            CommonUtils.executeTask(loadLocalTask = new AsyncTask<Object, Void, List<ActivityInfo>>() {
                // Written in doInBackground and read in onPostExecute, where AsyncTask makes the
                // value visible on the main thread.
                private List<ArticleBanner> localBanners;

                @Override
                protected List<ActivityInfo> doInBackground(Object... params) {
                    List<ActivityInfo> list = new ArrayList<>();
                    List<LocalArticle> localArticles = ArticleCache.getArticlesByRoleId2(AppApplication.getCurrentRole(activity.getInterestId2()).getId(), module.getModuleId());
                    if (localArticles != null) {
                        for (LocalArticle article : localArticles) {
                            list.add(GsonUtil.gson.fromJson(article.getContent(), ActivityInfo.class));
                        }
                    }

                    localBanners = ArticleBannerHandler.getArticleBanners2(AppApplication.getCurrentRole(activity.getInterestId2()).getId(), module.getModuleId());
                    return list;
                }

                @Override
                protected void onPostExecute(List<ActivityInfo> list) {
                    banners = localBanners != null ? localBanners : new ArrayList<ArticleBanner>();
                    if (banners != null && banners.size() > 0) {
                        bannerPager.setBanners(banners);
                        bannerPager.setBannerVisible(true);
                        bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.VISIBLE);
                        bannerPager.startRoll();
                    } else {
                        bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                    }

                    // The cached result replaces whatever the list held before.
                    activities.clear();
                    if (list != null) {
                        activities.addAll(list);
                        adapter.setActivities(activities);
                        adapter.notifyDataSetChanged();
                    }
                    if (activities.size() == 0) {
                        bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                    }
                    // The empty view needs localBanners to be non-null and empty; if localBanners
                    // is null, this takes the else branch and hides the empty view.
                    if (activities.size() == 0 && localBanners != null && localBanners.size() == 0  && bannerPager.getCommentNotifyVisible() == View.GONE) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // Cached data always ends in TheEnd, so scroll paging stays off until a
                    // network page of 10 sets the footer back to Idle.
                    footer.setState(LoadingFooter.State.TheEnd, 500);

                    super.onPostExecute(list);
                }
            }, new Object[0]);
        }
    }
    @Override
    public void onContentLoaded(String key) {
        // Saves the search key, scrolls to the top, and forces a reload the same way onMessage
        // does.
        queryKey = key;
        adapter.notifyDataSetChanged();
        listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());

    }

    public void setPraised(boolean praised) {
        // Acts only when the state really changes, so repeated calls with the same value cannot
        // count a praise twice.
        if (selectedActivity != null && praised != selectedActivity.isPraise()) {
            if (praised) {
                selectedActivity.setPraise(true);
                selectedActivity.setPraiseNum(CommonUtils.safeValue(selectedActivity.getPraiseNum()) + 1);
            } else {
                selectedActivity.setPraise(false);
                // Floors the count at 0; for example, un-praising with a count of 0 leaves 0, and
                // praising with 5 gives 6.
                selectedActivity.setPraiseNum(CommonUtils.safeValue(selectedActivity.getPraiseNum()) - 1 < 0 ? 0 : CommonUtils.safeValue(selectedActivity.getPraiseNum()) - 1);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Rewrites the cache from the adapter's current items in the background. An empty adapter
     * leaves the old cache as it is.
     */
    public void saveActivitiesToCache() {
        CommonUtils.executeTask(refreshCacheTask = new AsyncTask() {
            @Override
            protected Void doInBackground(Object... params) {
                if (adapter != null && adapter.getCount() > 0) {
                    ArticleCache.deleteArticles(AppApplication.getCurrentRole(activity.getInterestId2()).getId(), module.getModuleId());
                    ArticleCache.saveActivities(adapter.getActivities(), AppApplication.getCurrentRole(activity.getInterestId2()).getId(), module.getModuleId());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }
        }, new Object[0]);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept view that is still attached to an old parent is detached and returned, which
        // keeps the list and its loaded state. A kept view with no parent falls through, and a new
        // view is inflated.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            return rootView;
        }
        // Only the fragment at position 0 registers for comment notifications.
        if (position == 0) {
            registerNotify();
        }
        rootView = layoutInflater.inflate(R.layout.fragment_common_list_info, null);
        emptyView = (LinearLayout) rootView.findViewById(R.id.vEmpty);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.info_list);
        listView.getRefreshableView().setDivider(null);
        bannerPager = new AdvPager(getActivity());
        bannerPager.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        adapter = new EventInfoAdapter((TitleBarActivity) activity, this);

        // A notify that arrived before the view existed is applied now, since
        // onCommentNotifyChanged needs bannerPager.
        if (notify != null) {
            onCommentNotifyChanged(notify);
        }
        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        listView.getRefreshableView().addHeaderView(bannerPager);
        footer = new LoadingFooter(getActivity());
        listView.getRefreshableView().addFooterView(footer.getView());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 sends the reply down the page-1 path, which replaces the list and
                // rewrites the cache.
                pageNum = 1;
                loadActivities();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads more only when no load is running, the end has not been reached, and a
                // full first page of at least 10 items is already shown.
                if (footer.getState() != LoadingFooter.State.Loading && footer.getState() != LoadingFooter.State.TheEnd) {
                    if(activities.size() >= 10) {
                        footer.setState(LoadingFooter.State.Loading);
                        loadActivities();
                    }
                }
            }
        });
        Bundle bundle = getArguments();
        // With type 3 the cache is not read; queryKey comes from the key argument, or falls back
        // to the class's simple name when there is none.
        if (bundle != null && bundle.getInt("type") == 3) {
            if (bundle.containsKey("key")) {
                queryKey = bundle.getString("key");
            } else {
                queryKey = getClass().getSimpleName();
            }
        } else {
            loadLocalData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels with interruption so background cache work stops once the fragment is destroyed.
        if (loadLocalTask != null) {
            loadLocalTask.cancel(true);
        }
        if (refreshCacheTask != null) {
            refreshCacheTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent callback is told about this child only after its view exists.
        if (callback != null) {
            callback.onChildAttached(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition allows for the header row; the banner header has no data item, so
        // clicking it gives null and is ignored.
        ActivityInfo info = (ActivityInfo) parent.getItemAtPosition(position);
        if (info != null) {
            selectedActivity = info;
            Intent intent = new Intent(getActivity(), EventInfoActivity.class);
            intent.putExtra("id", info.getId());
            intent.putExtra("extra_title", info.getTitle());
            // The detail screen starts with request code 512 from the parent fragment when there
            // is one, so the result goes to whichever one started it.
            if (getParentFragment() != null) {
                getParentFragment().startActivityForResult(intent, 512);
            } else {
                getActivity().startActivityForResult(intent, 512);
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // The banner roll stops while paused and restarts in onResume.
        if (bannerPager != null && bannerPager.isRoll()) {
            bannerPager.stopRoll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerPager != null && !bannerPager.isRoll()) {
            bannerPager.startRoll();
        }
        // needRefresh only redraws the current rows and does not load again.
        if (AppApplication.needRefresh) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

}
