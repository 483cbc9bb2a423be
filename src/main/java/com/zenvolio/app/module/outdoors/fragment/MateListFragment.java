/*
 * Shows a pull-to-refresh list of mate entries with a banner pager as its header. The list is
 * filled first from a local cache and then page by page from a network API. onCreateView builds
 * the list, header, footer and listeners, then either loads the cache or, for type 3 arguments,
 * only sets a query key. requestMates sends a page request; its listener merges the results into
 * the shared mates list, advances pageNum, and on page 1 rewrites the cached entries and banners
 * in a background task. The mates, banners, pageNum, tag and queryKey fields are shared by the
 * cache loader, the request callbacks and the refresh and scroll listeners, while onMessage and
 * onContentLoaded change the filter and then go through onRestoreState.
 */
package com.zenvolio.app.module.outdoors.fragment;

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
import com.zenvolio.app.module.outdoors.activity.OutdoorsDetailActivity;
import com.zenvolio.app.module.outdoors.adapter.MateInfoAdapter;
import com.zenvolio.app.network.restful.api.request.outdoors.MateGetListParam;
import com.zenvolio.app.network.restful.api.request.outdoors.MateGetListResponse;
import com.zenvolio.app.network.restful.api.request.outdoors.MateInfo;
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

public class MateListFragment extends ArticleListFragment {
    private View rootView;
    /**
     * Set when onRestoreState first schedules its delayed refresh check, so later restores without
     * a bundle fall to the direct empty-list check.
     */
    private boolean initialized;
    private MateInfoAdapter adapter;
    private AdvPager advPager;
    /**
     * Posts the comment-notice UI updates and the delayed refresh check; it is bound to the thread
     * that constructs the fragment.
     */
    private Handler handler = new Handler();
    private LinearLayout emptyView;
    /**
     * Backs the adapter through setMates; it is cleared and refilled by the cache loader and by
     * page-1 responses, and appended to by later pages.
     */
    private List<MateInfo> mates = new ArrayList<>();
    private List<ArticleBanner> banners = new ArrayList<>();
    /**
     * Number of the next page to request; starts at 1, is reset to 1 by pull-to-refresh, and is
     * raised only after a successful response.
     */
    private int pageNum = 1;
    /**
     * Filter set by onMessage; a value containing "|" is sent as a multi tag, anything else as a
     * single tag.
     */
    private String tag;
    /**
     * Search keyword from onContentLoaded or from the fragment arguments; it is sent only when
     * non-empty.
     */
    private String queryKey;


    @Override
    public void onLocationChanged(double lat, double lng) {

    }

    // Appends only the mates whose id is not already in the list
    private void addNewMates(List<MateInfo> newList) {
        // When the list is empty, all of newList is added as is, without any id check.
        if (mates.size() == 0 && newList != null) {
            mates.addAll(newList);
        } else if (newList != null && newList.size() > 0) {

            List<MateInfo> addList = new ArrayList<>();

            for (MateInfo mi1 : newList) {
                boolean isContains = false;

                for (MateInfo mi2 : mates) {
                    // An id of 0 never counts as a match, so entries with id 0 are always
                    // appended, and new entries are compared only against the existing list, not
                    // against each other. Example: existing ids {5, 7} and new ids {7, 0, 9}
                    // append {0, 9}.
                    isContains = mi1.getId() != 0 && mi2.getId() != 0 && mi1.getId() == mi2.getId() ? true : isContains;
                }

                if (!isContains) {
                    addList.add(mi1);
                }
            }

            mates.addAll(addList);
        }
    }

    public void loadCachedMates() {
        if (module != null) {
            // The cache is read on a background thread and applied in onPostExecute; nothing
            // happens when module is null.
            CommonUtils.executeAsyncTask(new AsyncTask<Object, Void, List<MateInfo>>() {
                private List<ArticleBanner> localBanners;

                @Override
                protected List<MateInfo> doInBackground(Object[] params) {
                    List<MateInfo> cachedMates = new ArrayList<>();
                    // Cached rows are keyed by the current role id and the module id, and each
                    // stored content string is parsed back into a MateInfo with Gson.
                    List<LocalArticle> localArticles = ArticleCache.getArticlesByRoleId2(AppApplication.getUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                    if (localArticles != null) {
                        for (LocalArticle localArticle : localArticles) {
                            cachedMates.add(GsonUtil.gson.fromJson(localArticle.getContent(), MateInfo.class));
                        }
                    }
                    // Read on the background thread; onPostExecute assigns it to banners on the
                    // main thread.
                    localBanners = ArticleBannerHandler.getArticleBanners2(AppApplication.getUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                    return cachedMates;
                }

                @Override
                protected void onPostExecute(List<MateInfo> mateInfos) {
                    banners = localBanners != null ? localBanners : new ArrayList<ArticleBanner>();
                    if (banners != null && banners.size() > 0) {
                        advPager.setBanners(banners);
                        advPager.setBannerVisible(true);
                        advPager.findViewById(R.id.dividerInterval).setVisibility(View.VISIBLE);
                        advPager.startRoll();
                    } else {
                        advPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                    }

                    // The cached list replaces whatever mates held, but the adapter only receives
                    // the list when the cache had entries.
                    mates.clear();
                    if (mateInfos != null && mateInfos.size() > 0) {
                        mates.addAll(mateInfos);
                        adapter.setMates(mates);
                        adapter.notifyDataSetChanged();
                    }

                    if (mates.size() == 0) {
                        advPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                    }

                    // The empty view appears only when there are no cached mates, the banner query
                    // returned an empty list rather than null, and the comment notice is hidden.
                    if (mates.size() == 0 && localBanners != null && localBanners.size() == 0 && advPager.getCommentNotifyVisible() == View.GONE) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        footer.setState(LoadingFooter.State.TheEnd, 500);
                    }

                    // TheEnd makes the last-item listener skip loading, so scrolling requests no
                    // further pages until a network response sets the footer back to Idle.
                    footer.setState(LoadingFooter.State.TheEnd, 500);
                    super.onPostExecute(mateInfos);
                }
            });
        }
    }

    @Override
    public void onRestoreState(final Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        // && binds tighter than ||, so this branch runs on the first call once the adapter exists,
        // or on any call with a bundle. onMessage and onContentLoaded pass a new Bundle and so
        // always land here. After 500 ms the refreshing state is set to true only if mates is
        // still empty.
        if (!initialized && adapter != null || savedInstanceState != null) {
            initialized = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setRefreshing(mates == null || mates.size() == 0);
                }
            }, 500);

        } else if (mates == null || mates.size() == 0) {
            // Reached only after initialization, with no bundle, and with an empty list.
            listView.setRefreshing(true);
        }
    }

    @Override
    public void onCommentNotifyChanged(final ArticleCommentNotify notify) {
        // The unread count is read on the calling thread; only the view updates are posted through
        // handler.
        final long count = ArticleCommentNotifyHandler.getUnreadCount2(AppApplication.getUserRole(activity.getInterestId2()).getId());

        handler.post(new Runnable() {
            @Override
            public void run() {
                // isAdded and the advPager check skip the notice when the view is not built or the
                // fragment is not attached. The badge below is updated even when count is 0, so it
                // can drop to zero.
                if (count > 0 && notify != null && isAdded() && advPager != null) {
                    advPager.setNotifyCount(count);
                    advPager.setNotifyIcon(notify.getSenderImg());
                    advPager.setCommentNotifyVisible(true);
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                        // Removing the list's empty view keeps the notice visible even when there
                        // are no mates.
                        listView.getRefreshableView().setEmptyView(null);
                    }
                }

                if (getActivity() != null && getActivity() instanceof IndexActivity) {
                    ((IndexActivity) getActivity()).updateGroupBadge(count);
                }
            }
        });
    }

    @Override
    public void onMessage(String message) {
        // The new tag is stored before the super call and applies to the next request built by
        // requestMates.
        tag = message;
        super.onMessage(tag);
        adapter.notifyDataSetChanged();
        listView.getRefreshableView().setSelection(0);
        // A non-null bundle sends onRestoreState into its delayed refresh branch.
        onRestoreState(new Bundle());
    }

    public void requestMates() {
        if (module != null) {
            MateGetListParam requestParam = new MateGetListParam(AppApplication.getAccessToken());
            requestParam.setApiIid(AppApplication.getUserRole(activity.getInterestId2()).getInterestId());
            requestParam.setApiRid(AppApplication.getUserRole(activity.getInterestId2()).getId());
            // Captured so the response can be checked against the page it was sent for. Example:
            // page 3 is in flight when pull-to-refresh sets pageNum to 1; the page-3 reply has
            // requestedPage 3, not 1, and is ignored.
            final int requestedPage = pageNum;
            requestParam.setApiPageNum(pageNum);
            // The page size of 10 matches the 10 used in the footer check below and in the
            // last-item listener.
            requestParam.setApiPageSize(10);
            requestParam.setApiModuleId(module.getModuleId());
            // A null or empty tag falls through to the single-tag setter.
            if(!TextUtils.isEmpty(tag) && tag.contains("|")){
                requestParam.setApiMultiTag(tag);
            }else{
                requestParam.setApiTag(tag);
            }
            if (!TextUtils.isEmpty(queryKey)) requestParam.setApiQueryKey(queryKey);

            sendRequest(new ApiRequest(requestParam, new MyResponseListener(getActivity()) {
                @Override
                public void onResponse(Object response) {
                    handleMateResponse((MateGetListResponse) response);
                }

                private void handleMateResponse(final MateGetListResponse response) {
                    super.onResponse(response);
                    // A response for a page other than the one now expected belongs to an older request.
                    if (requestedPage != pageNum) {
                        return;
                    }
                    // Ends the refresh indicator for current responses, whether the call succeeded
                    // or not.
                    listView.onRefreshComplete();

                    if (response.isSuccess()) {
                        if (pageNum == 1) {
                            // Page 1 replaces the list instead of appending to it, so a
                            // pull-to-refresh shows only the fresh result.
                            mates.clear();
                            final List<MateInfo> activityList = response.getActivityList();
                            // The old banner list is replaced by a new one. If the response has no
                            // banners, the field stays as that empty list.
                            banners = new ArrayList<>();

                            if (response.getBanners() != null) {
                                banners = response.getBanners();
                            }

                            if (banners != null && banners.size() > 0) {
                                advPager.setBanners(banners);
                                advPager.setBannerVisible(true);

                                // The divider under the banners is shown only when both banners
                                // and entries are present.
                                if (activityList != null && activityList.size() > 0) {
                                    advPager.findViewById(R.id.dividerInterval).setVisibility(View.VISIBLE);
                                } else {
                                    advPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                                }
                                advPager.startRoll();
                            } else {
                                // An empty banner list is still handed to the pager so that old
                                // banners are dropped, and the pager is then hidden.
                                advPager.setBanners(banners);
                                advPager.setBannerVisible(false);
                                advPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                            }

                            // Replace the cached first page and banners
                            final List<ArticleBanner> bannersToSave = banners;
                            CommonUtils.executeAsyncTask(new AsyncTask<Object, Void, Void>() {

                                @Override
                                protected Void doInBackground(Object[] params) {
                                    // Old rows for this role and module are deleted before the
                                    // save, so the cache holds only the latest first page; when
                                    // there are no entries or no banners, that part of the cache
                                    // is left empty.
                                    ArticleCache.deleteArticles(AppApplication.getUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                                    if (activityList != null && activityList.size() > 0) {
                                        ArticleCache.saveMates(activityList, AppApplication.getUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                                    }
                                    ArticleBannerHandler.deleteArticleBanners(AppApplication.getUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                                    if (bannersToSave.size() > 0) {
                                        ArticleBannerHandler.saveArticleBanners2(bannersToSave, AppApplication.getUserRole(activity.getInterestId2()).getId());
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                }
                            });
                        }
                        // Advanced on every successful page, including page 1. Example: a refresh
                        // requests page 1, pageNum becomes 2, and the next scroll asks for page 2.
                        pageNum++;

                        // Later pages pass through addNewMates, which skips ids already in the
                        // list.
                        if (response.getActivityList() != null)
                            addNewMates(response.getActivityList());

                        adapter.setMates(mates);
                        adapter.notifyDataSetChanged();

                        // The empty view needs no mates, no banners and a hidden comment notice;
                        // any one of them keeps the list visible.
                        if (mates.size() == 0 && banners.size() == 0 && advPager.getCommentNotifyVisible() == View.GONE) {
                            emptyView.setVisibility(View.VISIBLE);
                            showEmpty(String.format("暂时没有%s", getString(R.string.company_meet_name)));
                        } else {
                            if (emptyView != null) {
                                listView.getRefreshableView().setEmptyView(null);
                                emptyView.setVisibility(View.GONE);
                            }
                            emptyView.setVisibility(View.GONE);
                        }
                        // A full page of 10 or more means more may exist, so the footer goes Idle
                        // and the last-item listener can load again; a short page marks the end.
                        if (response.getActivityList() != null && response.getActivityList().size() >= 10) {
                            footer.setState(LoadingFooter.State.Idle);
                        } else {
                            footer.setState(LoadingFooter.State.TheEnd, 500);
                        }
                    } else {
                        // On a failed result pageNum is not advanced and the footer goes Idle, so
                        // the next scroll to the bottom asks for the same page again.
                        footer.setState(LoadingFooter.State.Idle);
                        if (mates.size() == 0 && banners.size() == 0 && advPager.getCommentNotifyVisible() == View.GONE) {
                            showEmpty(String.format("暂时没有%s", getString(R.string.company_meet_name)));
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

            }, new MyResponseErrorListener(getActivity()) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors skip the page check, so every failed request ends the refresh
                    // and resets the footer to Idle while pageNum stays unchanged.
                    super.onErrorResponse(error);
                    listView.onRefreshComplete();
                    footer.setState(LoadingFooter.State.Idle, 500);
                    // The empty state is shown only when nothing at all is on screen; otherwise
                    // the existing entries stay.
                    if (mates.size() == 0 && banners.size() == 0 && advPager.getCommentNotifyVisible() == View.GONE) {
                        showEmpty(String.format("暂时没有%s", getString(R.string.company_meet_name)));
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

            }), false);
        }
    }

    @Override
    public void onContentLoaded(String keyword) {
        // The keyword replaces any earlier one and is sent with the next request.
        queryKey = keyword;
        adapter.notifyDataSetChanged();
        listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the old root is still attached to a parent, it is detached and returned with its list
        // and state intact; a root with no parent is replaced by a new inflation below.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            return rootView;
        }

        // Only the fragment at position 0 registers for comment notifications.
        if (position == 0) {
            registerNotify();
        }

        // Inflated without a parent; the inflater and container arguments are not used.
        rootView = layoutInflater.inflate(R.layout.fragment_common_list_info, null);
        emptyView = (LinearLayout) rootView.findViewById(R.id.vEmpty);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.info_list);
        listView.getRefreshableView().setDivider(null);
        listView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.new_bg_gray));

        // The pager becomes the list header, and clicking it hides the comment notice.
        advPager = new AdvPager(getActivity());
        advPager.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advPager.setCommentNotifyVisible(false);
            }
        });

        adapter = new MateInfoAdapter((TitleBarActivity) getActivity(), this);

        // A notification stored before the view existed is applied now that advPager is set.
        if (notify != null) onCommentNotifyChanged(notify);

        listView.getRefreshableView().addHeaderView(advPager);
        footer = new LoadingFooter(getActivity());
        listView.getRefreshableView().addFooterView(footer.getView());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh always restarts from page 1.
                pageNum = 1;
                requestMates();
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads the next page only when no load is running, the end has not been reached
                // and at least one full page is shown, so a short first list never pages.
                if (footer.getState() != LoadingFooter.State.Loading
                        && footer.getState() != LoadingFooter.State.TheEnd
                        && mates.size() >= 10) {
                    footer.setState(LoadingFooter.State.Loading);
                    requestMates();
                }
            }
        });

        Bundle bundle = getArguments();
        // Type 3 arguments set a search key, which defaults to the class's simple name, and skip
        // the cache; in all other cases the cached entries are shown first.
        if (bundle != null && bundle.getInt("type") == 3) {
            if (bundle.containsKey("key")) {
                queryKey = bundle.getString("key");
            } else {
                queryKey = this.getClass().getSimpleName();
            }
        } else {
            loadCachedMates();
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the banner header and the loading footer, which were added without
        // data, so their items are null and the null check ignores clicks on them.
        MateInfo mateInfo = (MateInfo) parent.getItemAtPosition(position);
        if (mateInfo != null) {
            if (getParentFragment() != null) {
                OutdoorsDetailActivity.startFromFragment(getParentFragment(),2, String.valueOf(mateInfo.getId()), mateInfo.getTitle(),1092);
            } else {
                OutdoorsDetailActivity.start(getActivity(), 2, String.valueOf(mateInfo.getId()), mateInfo.getTitle(),1092);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banner rolling stops while the fragment is paused and starts again in onResume.
        if (advPager != null && advPager.isRoll())
            advPager.stopRoll();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (advPager != null && !advPager.isRoll())
            advPager.startRoll();
        // The shared dataChanged flag only triggers a redraw here; it is not reset.
        if (AppApplication.dataChanged && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback is told that the child is attached only after the view has been created.
        if (callback != null) {
            callback.onChildAttached(this);
        }
    }
}
