/*
 * Shows a paged list of outdoor activities with a banner pager as the list header, filling it
 * first from the local cache and then from the server. loadLocalData reads cached activities and
 * banners on a background task and applies them on the main thread. fetchActivities requests one
 * page of 10 at a time. When page 1 succeeds, it replaces the shown list and banners and rewrites
 * the cache in the background; later pages are merged in by id. The activities and banners fields,
 * pageNum and the footer state are shared by the cache path, the network path and the scroll
 * listener, and pageNum only moves forward after a successful response for the page it asked for.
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
import com.zenvolio.app.module.outdoors.adapter.EventListAdapter;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityGetGfActListResponse;
import com.zenvolio.app.network.restful.api.request.outdoors.SimpleActGetListParam;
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

public class ActivityListFragment extends ArticleListFragment {
    private Handler handler = new Handler();
    /**
     * Next page to request, counted from 1; pull-to-refresh resets it to 1, and it advances by one
     * only after a successful response for the page that was requested.
     */
    private int pageNum = 1;
    private LinearLayout emptyLayout;
    private AdvPager bannerPager;
    private EventListAdapter activityAdapter;
    private View rootView;
    /**
     * The same list instance is filled by the cache load and by network responses and then handed
     * to the adapter again, so clearing or adding here changes what the list shows after the next
     * notify.
     */
    private List<ActivityInfo> activities = new ArrayList<ActivityInfo>();
    private List<ArticleBanner> banners = new ArrayList<ArticleBanner>();
    /**
     * Copied into every request unchanged; set by onMessage before a refresh is triggered.
     */
    private String multiTag;
    /**
     * Both tasks are kept so onDestroy can cancel them.
     */
    private AsyncTask loadTask;
    private AsyncTask refreshTask;
    private ActivityInfo selectedActivity;
    /**
     * Sent only when non-empty; set by onContentLoaded or, for type 3 arguments, in onCreateView.
     */
    private String queryKey;
    /**
     * Set once by onRestoreState the first time it takes its delayed-refresh branch.
     */
    private boolean loaded;

    /**
     * Appends a page of activities to the shown list, skipping any whose id already appears in it.
     * Example: shown ids {1, 2} and incoming ids {2, 3} append only 3. When the shown list is
     * empty, the whole input is added without checking for duplicates inside it.
     */
    private void mergeActivities(List<ActivityInfo> activity) {
        if (activities.size() == 0 && activity != null) {
            activities.addAll(activity);
        } else {
            if (activity != null && activity.size() > 0) {
                List<ActivityInfo> temp = new ArrayList<ActivityInfo>();
                for (ActivityInfo a1 : activity) {
                    boolean has = false;
                    for (ActivityInfo a2 : activities) {
                        // Each incoming item is compared against every shown item, so the cost
                        // grows with the product of the two sizes.
                        has = has || a1.getId() == a2.getId();
                    }
                    if (!has) {
                        temp.add(a1);
                    }
                }
                activities.addAll(temp);
            }
        }
    }

    public void loadLocalData() {
        if (module == null)
            return;
        // Cache rows are keyed by the current role id and the module id. The task is stored in
        // loadTask so it can be cancelled if the fragment is destroyed first.
        CommonUtils.executeAsyncTask(loadTask = new AsyncTask() {
            private List<ArticleBanner> localBanners;

            @Override
            protected Object doInBackground(Object[] params) {
                return this.loadInBackground(params);
            }

            @Override
            protected void onPostExecute(Object activityInfo) {
                this.applyLocalData((List<ActivityInfo>) activityInfo);
            }

            protected List<ActivityInfo> loadInBackground(Object... params) {
                List<LocalArticle> localArticles = ArticleCache.getArticlesByRoleId2(AppApplication.getCurrentUserRole(activity.getInterestId()).getId(), module.getModuleId());
                List<ActivityInfo> activityInfos = new ArrayList<ActivityInfo>();
                if (localArticles != null) {
                    for (LocalArticle localArticle : localArticles) {
                        // Each cached article holds one ActivityInfo as JSON in its content.
                        ActivityInfo info = GsonUtil.gson.fromJson(localArticle.getContent(), ActivityInfo.class);
                        activityInfos.add(info);
                    }
                }
                // The cached banners are read here and assigned to banners in applyLocalData on the
                // main thread.
                localBanners = ArticleBannerHandler.getArticleBanners2(AppApplication.getCurrentUserRole(activity.getInterestId()).getId(), module.getModuleId());
                return activityInfos;
            }

            protected void applyLocalData(List<ActivityInfo> data) {
                // A null result from the banner cache becomes an empty list, so later size checks
                // on banners do not meet null.
                banners = localBanners != null ? localBanners : new ArrayList<ArticleBanner>();
                if (banners != null && banners.size() > 0) {
                    bannerPager.setBanners(banners);
                    bannerPager.setBannerVisible(true);
                    bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.VISIBLE);
                    bannerPager.startRoll();
                } else {
                    bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                }

                // The cached data replaces the current list rather than merging with it.
                activities.clear();
                if (data != null) {
                    activities.addAll(data);
                    activityAdapter.setActivities(activities);
                    activityAdapter.notifyDataSetChanged();
                }
                if (activities.size() == 0) {
                    bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                }
                // The empty layout is shown only when there are no activities, the cached banner
                // list was non-null and empty, and the comment notice is hidden.
                if (activities.size() == 0 &&
                        localBanners != null && localBanners.size() == 0 &&
                        bannerPager.getCommentNotifyVisible() == View.GONE) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                // The cache has no paging, so the footer is set to TheEnd; a network page 1 later
                // sets it back to Idle when 10 or more items arrive.
                footer.setState(LoadingFooter.State.TheEnd, 500);
                super.onPostExecute(data);
            }

        }, new Object[]{});
    }

    @Override
    public void onLocationChanged(double latitude, double longitude) {
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // The && binds tighter than ||, so any non-null bundle takes this branch; without one, it
        // is taken only once, before loaded is set, and only after the adapter exists.
        if (!loaded && activityAdapter != null || savedInstanceState != null) {
            loaded = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After a 500 ms delay, refreshing is started only when nothing is shown yet;
                    // otherwise it is turned off.
                    listView.setRefreshing((activities == null || activities.size() == 0));
                }
            }, 500);
        } else {
            if (activities == null || activities.size() == 0) {
                listView.setRefreshing(true);
            }
        }
    }

    /**
     * The unread count is read on the calling thread, and the view updates are posted to the
     * handler created with the fragment.
     */
    @Override
    public void onCommentNotifyChanged(final ArticleCommentNotify commentNotify) {
        final long count = ArticleCommentNotifyHandler.getUnreadCount2(AppApplication.getCurrentUserRole(activity.getInterestId()).getId());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The notice is shown only for a positive count while the fragment is added and
                // the pager exists; it also hides the empty layout, because the notice counts as
                // content.
                if (count > 0 && commentNotify != null && isAdded() && bannerPager != null) {
                    bannerPager.setNotifyCount(count);
                    bannerPager.setNotifyIcon(commentNotify.getSenderImg());
                    bannerPager.setCommentNotifyVisible(true);
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.GONE);
                        listView.getRefreshableView().setEmptyView(null);
                    }
                }
                // The badge is updated even when the count is 0, so it can be cleared.
                if (getActivity() != null && (getActivity() instanceof IndexActivity)) {
                    ((IndexActivity) getActivity()).updateGroupBadge(count);
                }
            }
        });
    }

    @Override
    public void onMessage(String multiTag) {
        this.multiTag = multiTag;
        // Scrolls to the top, then reruns onRestoreState with a non-null bundle, which always
        // takes the delayed-refresh branch.
        listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());
    }

    public void fetchActivities() {
        if (module == null)
            return;
        SimpleActGetListParam param = new SimpleActGetListParam(AppApplication.getAccessToken());
        param.setApiIid(AppApplication.getCurrentUserRole(activity.getInterestId()).getInterestId());
        param.setApiRid(AppApplication.getCurrentUserRole(activity.getInterestId()).getId());
        // Captured so the response can tell whether pageNum has moved since the request was made,
        // for example when a pull-to-refresh reset it to 1 while a later page was still loading.
        final int requestedPage = pageNum;
        param.setApiPageNum(pageNum);
        // Page size 10 is the same threshold used to set the footer state on success and to allow
        // load-more in onLastItemVisible.
        param.setApiPageSize(10);
        param.setApiMultiTag(multiTag);
        if (!TextUtils.isEmpty(queryKey)) {
            param.setApiQueryKey(queryKey);
        }
        param.setApiModuleId((long) module.getModuleId());

        ApiRequest apiRequest = new ApiRequest(param, new MyResponseListener(getActivity()) {
            public void handleResponse(ActivityGetGfActListResponse response) {
                super.onResponse(response);
                // A response for a page other than the one now expected belongs to an older request.
                if (requestedPage != pageNum) {
                    return;
                }
                listView.onRefreshComplete();
                if (response.isSuccess()) {
                    // Page 1 replaces everything: the list is cleared before merging, and banners
                    // come from this response only.
                    if (pageNum == 1) {
                        activities.clear();
                        final List<ActivityInfo> activityList = response.getActivityList();
                        banners = new ArrayList<ArticleBanner>();
                        // If the response has no banners, the new list above stays empty and
                        // non-null.
                        if (response.getBanners() != null)
                            banners = response.getBanners();
                        if (banners != null && banners.size() > 0) {
                            bannerPager.setBanners(banners);
                            bannerPager.setBannerVisible(true);
                            // The divider under the banners is shown only when there are both
                            // banners and activities.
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

                        // Keeps the banner list this response produced for the background save, so
                        // a later reassignment of banners does not change what is written.
                        final List<ArticleBanner> bannersToSave = banners;
                        CommonUtils.executeAsyncTask(refreshTask = new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                return saveInBackground(params);
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                onSaveFinished((Void) o);
                            }

                            protected void onSaveFinished(Void aVoid) {
                                super.onPostExecute(aVoid);
                            }

                            // "activity" here is the response listener's activity
                            protected Void saveInBackground(Object... params) {
                                // Old cached activities and banners for this role and module are
                                // deleted before the new ones are saved, so an empty response also
                                // empties the cache.
                                ArticleCache.deleteArticles(AppApplication.getCurrentUserRole(activity.getInterestId()).getId(), module.getModuleId());
                                if (activityList != null && activityList.size() > 0) {
                                    ArticleCache.saveActivities(activityList, AppApplication.getCurrentUserRole(activity.getInterestId()).getId(), module.getModuleId());
                                }
                                ArticleBannerHandler.deleteArticleBanners(AppApplication.getCurrentUserRole(activity.getInterestId()).getId(), module.getModuleId());
                                if (bannersToSave.size() > 0) {
                                    ArticleBannerHandler.saveArticleBanners2(bannersToSave, AppApplication.getCurrentUserRole(activity.getInterestId()).getId());
                                }
                                return null;
                            }
                        }, new Object[]{});
                    }
                    // On a successful page 1, pageNum becomes 2 and activities starts empty, so
                    // mergeActivities adds the whole page.
                    pageNum = pageNum + 1;
                    if (response.getActivityList() != null) {
                        mergeActivities(response.getActivityList());
                    }
                    activityAdapter.setActivities(activities);
                    activityAdapter.notifyDataSetChanged();

                    // This uses the same empty rule as the cache path, and it also sets the empty
                    // message text.
                    if (activities.size() == 0 &&
                            banners.size() == 0 &&
                            bannerPager.getCommentNotifyVisible() == View.GONE) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        showEmpty(String.format("暂时没有%s", getString(R.string.company_event_name)));
                    } else {
                        if (emptyLayout != null) {
                            listView.getRefreshableView().setEmptyView(null);
                            emptyLayout.setVisibility(View.GONE);
                        }
                        emptyLayout.setVisibility(View.GONE);
                    }

                    // A full page of 10 or more leaves the footer Idle so scrolling can load the
                    // next page; a shorter page marks the end.
                    if (response.getActivityList() != null && response.getActivityList().size() >= 10) {
                        footer.setState(LoadingFooter.State.Idle);
                    } else {
                        footer.setState(LoadingFooter.State.TheEnd, 500);
                    }
                } else {
                    // On failure, pageNum is not advanced, so the next load asks for the same page
                    // again.
                    footer.setState(LoadingFooter.State.Idle);
                    if (activities.size() == 0 && banners.size() == 0 && bannerPager.getCommentNotifyVisible() == View.GONE) {
                        showEmpty(String.format("暂时没有%s", getString(R.string.company_event_name)));
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (emptyLayout != null) {
                            listView.getRefreshableView().setEmptyView(null);
                            emptyLayout.setVisibility(View.GONE);
                        }
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ActivityGetGfActListResponse) o);
            }
        }, new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Network errors also leave pageNum unchanged and only show the empty state when
                // nothing at all is displayed.
                listView.onRefreshComplete();
                footer.setState(LoadingFooter.State.Idle, 500);
                if (activities.size() == 0 && banners.size() == 0 && bannerPager.getCommentNotifyVisible() == View.GONE) {
                    showEmpty(String.format("暂时没有%s", getString(R.string.company_event_name)));
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        sendRequest(apiRequest, false);
    }

    @Override
    public void onContentLoaded(String queryKey) {
        this.queryKey = queryKey;
        activityAdapter.notifyDataSetChanged();
        listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment's view is created again, the existing root is detached from its old
        // parent and reused, so the list, adapter and data survive.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            return rootView;
        } else {
            // Comment notifications are registered only for the fragment at position 0.
            if (position == 0) {
                registerNotify();
            }
            rootView = layoutInflater.inflate(R.layout.fragment_common_list_info, null);
            emptyLayout = (LinearLayout) rootView.findViewById(R.id.vEmpty);
            listView = (PullToRefreshListView) rootView.findViewById(R.id.info_list);
            listView.getRefreshableView().setDivider(null);
            bannerPager = new AdvPager(getActivity());
            bannerPager.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            activityAdapter = new EventListAdapter((TitleBarActivity) activity, this);
            if (notify != null) {
                onCommentNotifyChanged(notify);
            }
            // The header and footer are added before setAdapter, which older Android ListView
            // versions require.
            listView.getRefreshableView().addHeaderView(bannerPager);
            footer = new LoadingFooter(getActivity());
            listView.getRefreshableView().addFooterView(footer.getView());
            listView.setAdapter(activityAdapter);
            listView.setOnItemClickListener(this);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Pull-to-refresh always restarts from page 1.
                    pageNum = 1;
                    fetchActivities();
                }
            });
            listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    // Load-more runs only when no load is in progress, the end has not been
                    // reached, and at least one full page is shown.
                    if (footer.getState() != LoadingFooter.State.Loading &&
                            footer.getState() != LoadingFooter.State.TheEnd) {
                        if (activities.size() >= 10) {
                            footer.setState(LoadingFooter.State.Loading);
                            fetchActivities();
                        }
                    }
                }
            });
            Bundle args = getArguments();
            // Type 3 arguments skip the cache and set queryKey instead, from "key" or, if that is
            // absent, from the class's simple name.
            if (args == null || args.getInt("type") != 3) {
                loadLocalData();
            } else {
                if (args.containsKey("key")) {
                    queryKey = args.getString("key");
                } else {
                    queryKey = this.getClass().getSimpleName();
                }
            }
            return rootView;
        }
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header and footer were added without data, so taps on them give null here and are
        // ignored.
        ActivityInfo activity = (ActivityInfo) parent.getItemAtPosition(position);
        if (activity != null) {
            selectedActivity = activity;
            Intent intent = new Intent(getActivity(), EventInfoActivity.class);
            intent.putExtra("id", activity.getId());
            intent.putExtra("extra_title", activity.getTitle());
            intent.putExtra("type", 1);
            // The detail screen is started with request code 512 from the parent fragment when
            // there is one, so the result is delivered there.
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
        // Banner rolling stops while paused and restarts in onResume.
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
        // The adapter is refreshed on resume only after the application has initialized.
        if (AppApplication.initialized && activityAdapter != null) {
            activityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the callback, if set, that this child's view exists.
        if (callback != null) {
            callback.onChildAttached(this);
        }
    }
}
