/*
 * Shows a paged, pull-to-refresh list of notes for one module, with a banner pager as the list
 * header. When the view is first built, it either shows notes and banners cached in the local
 * database or, for type 3 arguments, only records a query key. loadNotes then fetches pages of 10
 * from the server. Page 1 replaces the notes, the banners and the cache, while later pages are
 * appended without duplicates. The shared pageNum and hasResponse fields tie the two paths
 * together: pageNum is reset by pull-to-refresh and advanced by each successful response, and
 * hasResponse makes a cache read that finishes after a server success discard its result.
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
import com.zenvolio.app.module.outdoors.adapter.NoteListAdapter;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityNoteListAppParam;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityNoteListAppResponse;
import com.zenvolio.app.network.restful.api.request.outdoors.NoteInfo;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.database.bean.ArticleCommentNotify;
import com.zenvolio.core.database.bean.LocalArticle;
import com.zenvolio.core.database.handler.ArticleBannerHandler;
import com.zenvolio.core.database.handler.ArticleCommentNotifyHandler;
import com.zenvolio.core.fragment.ArticleListFragment;
import com.zenvolio.core.network.restful.RequestManager;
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

public class NoteListFragment extends ArticleListFragment {

    /**
     * Kept across onCreateView calls, so a view that is still attached to an old parent is
     * detached and reused instead of being inflated again.
     */
    private View rootView;
    private NoteListAdapter adapter;
    private AdvPager bannerPager;
    /**
     * Sent as the request's query key only when non-empty; it is set from the arguments or by
     * onContentLoaded.
     */
    private String queryKey;
    /**
     * Replaced as a whole list by the cache read or by the page-1 response, so it can become null
     * when either source returns null.
     */
    private List<ArticleBanner> banners = new ArrayList<>();
    /**
     * The list handed to the adapter; it is cleared and refilled in place rather than reassigned,
     * so the adapter keeps seeing the same object.
     */
    private List<NoteInfo> notes = new ArrayList<>();
    /**
     * Set only in the bundle branch of onRestoreState; a later call with a null bundle then takes
     * the immediate-refresh branch.
     */
    private boolean hasLoaded;
    /**
     * Cleared before each cache read and set on a server success, so stale cached rows never
     * overwrite server data.
     */
    private boolean hasResponse;
    private LinearLayout emptyView;
    /**
     * Sent as the request's tag when non-empty; set by onMessage.
     */
    private String tag;
    /**
     * Used to post UI work back to the thread that created the fragment.
     */
    private Handler handler = new Handler();
    /**
     * The 1-based number of the next page to request.
     */
    private int pageNum = 1;


    /**
     * Adds new notes to notes, skipping any whose noteId equals that of an existing note. For
     * example, existing ids [1,2] and new ids [2,3] give [1,2,3]. Notes with a null id never
     * match, so they are always appended. When notes is empty, the whole new list is added
     * unchecked.
     */
    private void mergeNotes(List<NoteInfo> newNotes) {
        if (notes.size() == 0 && newNotes != null) {
            notes.addAll(newNotes);
        } else if (newNotes != null && newNotes.size() > 0) {
            List<NoteInfo> temp = new ArrayList<>();
            for (NoteInfo info : newNotes) {
                boolean add = false;
                for (NoteInfo ni : notes) {
                    if (info.getNoteId() != null && ni.getNoteId() != null
                            && info.getNoteId().equals(ni.getNoteId())) {
                        // Marks a duplicate; the inner loop still runs to its end, which does not
                        // change the result.
                        add = true;
                    }
                }
                if (!add) {
                    temp.add(info);
                }
            }
            notes.addAll(temp);
        }
    }

    /**
     * Does nothing without a module, because the cache is keyed by the user role id and the module
     * id.
     */
    public void loadCachedNotes() {
        if (module == null) {
            return;
        }
        CommonUtils.executeAsyncTask(new AsyncTask<Object, Void, List<NoteInfo>>() {
            private List<ArticleBanner> cachedBanners;

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background read. Only a server success after
                // this point can cancel the cached display.
                hasResponse = false;
            }

            @Override
            protected List<NoteInfo> doInBackground(Object... params) {
                List<NoteInfo> cache = new ArrayList<>();
                // Each cached article's content is JSON that is parsed back into a NoteInfo. The
                // background step returns an empty list when nothing is cached.
                List<LocalArticle> cached = ArticleCache.getArticlesByRoleId2(AppApplication.getUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                if (cached != null) {
                    for (LocalArticle o : cached) {
                        cache.add(GsonUtil.gson.fromJson(o.getContent(), NoteInfo.class));
                    }
                }
                // The cached banners are read here on the background thread and assigned to the
                // banners field in onPostExecute.
                cachedBanners = ArticleBannerHandler.getArticleBanners2(AppApplication.getUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                return cache;
            }

            @Override
            protected void onPostExecute(List<NoteInfo> notes) {
                // A server response arrived while the cache was being read, so the cached data is
                // older and is dropped.
                if (hasResponse) {
                    super.onPostExecute(notes);
                    return;
                }
                banners = cachedBanners;
                if (banners != null && banners.size() > 0) {
                    bannerPager.setBanners(banners);
                    bannerPager.setBannerVisible(true);
                    bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.VISIBLE);
                    bannerPager.startRoll();
                } else {
                    bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                }
                // The cache result replaces the list contents and is not merged with them.
                NoteListFragment.this.notes.clear();
                if (notes != null && !hasResponse) {
                    NoteListFragment.this.notes.addAll(notes);
                }
                adapter.setNotes(NoteListFragment.this.notes);
                if (NoteListFragment.this.notes.size() == 0) {
                    bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                }
                // The empty view needs a non-null, empty banner list. With null banners, the else
                // branch runs instead.
                if (NoteListFragment.this.notes.size() == 0 && banners != null && banners.size() == 0 && bannerPager.getCommentNotifyVisible() == View.GONE) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    // Cached data is not paged, so the footer is put in its end state.
                    footer.setState(LoadingFooter.State.TheEnd, 500);
                }
                super.onPostExecute(notes);
            }
        }, new Object[0]);

    }

    @Override
    public void onCommentNotifyChanged(final ArticleCommentNotify notify) {
        // The unread count is read on the calling thread. The view updates are posted through the
        // handler.
        final long unreadCount = ArticleCommentNotifyHandler.getUnreadCount2(AppApplication.getUserRole(activity.getInterestId2()).getId());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The notify badge appears only for a positive count with a notify object.
                // IndexActivity gets the count in every case, including zero.
                if (unreadCount > 0 && notify != null) {
                    if (isAdded() && bannerPager != null) {
                        bannerPager.setNotifyCount(unreadCount);
                        bannerPager.setNotifyIcon(notify.getSenderImg());
                        bannerPager.setCommentNotifyVisible(true);
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                            // Clearing the list's empty view keeps it from reappearing over the
                            // notify badge.
                            listView.getRefreshableView().setEmptyView(null);
                        }
                    }
                }
                if (getActivity() != null && getActivity() instanceof IndexActivity) {
                    ((IndexActivity) getActivity()).setUnreadCount(unreadCount);
                }
            }
        });
    }

    /**
     * Stores the tag, scrolls to the top and passes a non-null Bundle, so onRestoreState takes its
     * delayed branch.
     */
    @Override
    public void onMessage(String message) {
        super.onMessage(message);
        this.tag = message;
        adapter.notifyDataSetChanged();
        listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());
    }

    /**
     * Builds a page request from the role, module, pageNum and any query key or tag. It does
     * nothing without a module.
     */
    public void loadNotes() {
        if (module == null) {
            return;
        }
        RequestManager.cancelAll(this);
        ActivityNoteListAppParam requestData = new ActivityNoteListAppParam(AppApplication.getAccessToken());
        requestData.setApiIid(AppApplication.getUserRole(activity.getInterestId2()).getInterestId());
        requestData.setApiModuleId((long) module.getModuleId());
        requestData.setApiPageNum(pageNum);
        // The page size of 10 matches the fewer-than-10 end checks in onResponse and in the
        // last-item listener.
        requestData.setApiPageSize(10);
        requestData.setApiRid(AppApplication.getUserRole(activity.getInterestId2()).getId());
        if (!TextUtils.isEmpty(queryKey)) {
            requestData.setApiQueryKey(queryKey);
        }
        if (!TextUtils.isEmpty(tag)) {
            requestData.setApiTag(tag);
        }
        ApiRequest<ActivityNoteListAppResponse> request = new ApiRequest<ActivityNoteListAppResponse>(requestData,
                new MyResponseListener<ActivityNoteListAppResponse>(getActivity()) {
                    @Override
                    public void onResponse(ActivityNoteListAppResponse response) {
                        super.onResponse(response);
                        // Ends the pull-to-refresh animation whether or not the server reports
                        // success.
                        listView.onRefreshComplete();
                        if (response.isSuccess()) {
                            hasResponse = true;
                            // The first page replaces everything: notes, banners and the cached
                            // copy.
                            if (pageNum == 1) {
                                notes.clear();
                                if (banners != null) {
                                    banners.clear();
                                }
                                // The divider under the banners is shown only when this page also
                                // has notes.
                                final List<NoteInfo> responseNotes = response.getNotes();
                                banners = response.getBanners();
                                // A copy is taken so the background save works on its own snapshot
                                // and not on the field that later code may clear or replace.
                                final List<ArticleBanner> responseBanners = banners != null ? new ArrayList<ArticleBanner>(banners) : new ArrayList<ArticleBanner>();
                                if (banners != null && banners.size() > 0) {

                                    bannerPager.setBanners(banners);
                                    bannerPager.setBannerVisible(true);
                                    if (responseNotes != null && responseNotes.size() > 0)
                                        bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.VISIBLE);
                                    else
                                        bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                                    bannerPager.startRoll();
                                } else {
                                    bannerPager.setBanners(banners);
                                    bannerPager.setBannerVisible(false);
                                    bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                                }
                                // Deletes and then saves the cached notes and banners for this
                                // role and module, so the cache always mirrors the latest first
                                // page.
                                CommonUtils.executeAsyncTask(new AsyncTask() {


                                    @Override
                                    protected Object doInBackground(Object[] params) {
                                        ArticleCache.deleteArticles(AppApplication.getUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                                        if (responseNotes != null && responseNotes.size() > 0) {
                                            ArticleCache.saveNotes(responseNotes, AppApplication.getUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                                        }
                                        ArticleBannerHandler.deleteArticleBanners(AppApplication.getUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                                        if (responseBanners.size() > 0) {
                                            ArticleBannerHandler.saveArticleBanners2(responseBanners, AppApplication.getUserRole(activity.getInterestId2()).getId());
                                        }

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Object o) {
                                        super.onPostExecute(o);
                                    }
                                }, new Object[0]);
                            }
                            // Advanced only on success. After page 1 is handled, the next
                            // last-item scroll asks for page 2.
                            pageNum++;
                            // For page 1 notes was just cleared, so the whole response is added;
                            // later pages only add unseen ids.
                            mergeNotes(response.getNotes());
                            adapter.setNotes(notes);
                            // Unlike the cache path, null banners count as empty here, so the
                            // empty view can show.
                            if (NoteListFragment.this.notes.size() == 0 && (banners == null || banners.size() == 0) && bannerPager.getCommentNotifyVisible() == View.GONE) {
                                emptyView.setVisibility(View.VISIBLE);
                                showEmpty(String.format("敬请期待最新精彩%s", getString(R.string.company_note_name)));
                            } else {
                                if (emptyView != null) {
                                    listView.getRefreshableView().setEmptyView(null);
                                    emptyView.setVisibility(View.GONE);
                                }
                                emptyView.setVisibility(View.GONE);
                            }
                            // A short page means no more data. For example, 7 notes ends the list,
                            // but exactly 10 leaves it Idle, so one more request is made, which
                            // may come back empty.
                            if (response.getNotes() == null || response.getNotes().size() < 10) {
                                footer.setState(LoadingFooter.State.TheEnd, 500);
                            } else {
                                footer.setState(LoadingFooter.State.Idle);
                            }
                        } else {
                            // A failed result puts the footer back to Idle so that scrolling can
                            // try the same page again.
                            footer.setState(LoadingFooter.State.Idle);
                            if (NoteListFragment.this.notes.size() == 0 && (banners == null || banners.size() == 0) && bannerPager.getCommentNotifyVisible() == View.GONE) {
                                showEmpty(String.format("敬请期待最新精彩%s", getString(R.string.company_note_name)));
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
            // A network error keeps any rows already shown; the empty view appears only when
            // nothing at all is displayed.
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                listView.onRefreshComplete();
                footer.setState(LoadingFooter.State.Idle, 500);
                if (NoteListFragment.this.notes.size() == 0 && (banners == null || banners.size() == 0) && bannerPager.getCommentNotifyVisible() == View.GONE) {
                    showEmpty(String.format("敬请期待最新精彩%s", getString(R.string.company_note_name)));
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        sendRequest(request, false);
    }

    /**
     * With a null bundle, refreshing starts at once, but only if no notes are shown. Otherwise the
     * fragment is marked as loaded and the refresh check runs after 500 ms, testing listView again
     * because the view may be gone by then.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (savedInstanceState == null && (hasLoaded || adapter == null)) {
            if (notes.size() == 0 && listView != null) {
                listView.setRefreshing(true);
            }
        } else {
            hasLoaded = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listView != null)
                        listView.setRefreshing(notes.size() == 0);
                }
            }, 500L);
        }
    }

    /**
     * Stores the new query and restarts loading the same way onMessage does for a tag.
     */
    @Override
    public void onContentLoaded(String query) {
        this.queryKey = query;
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
        // When rootView exists but has no parent, this test fails and the whole view is built
        // again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        } else {
            // Only the fragment at position 0 calls registerNotify.
            if (position == 0) {
                registerNotify();
            }
            rootView = layoutInflater.inflate(R.layout.fragment_common_list_info, null);
            emptyView = (LinearLayout) rootView.findViewById(R.id.vEmpty);
            listView = (PullToRefreshListView) rootView.findViewById(R.id.info_list);
            listView.getRefreshableView().setDivider(null);
            listView.setBackgroundColor(getResources().getColor(R.color.new_bg_gray));
            listView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.new_bg_gray));
            // The banner pager is created before onCommentNotifyChanged below, because the
            // runnable posted there uses it.
            bannerPager = new AdvPager(getActivity());
            adapter = new NoteListAdapter((TitleBarActivity) getActivity(), this);
            if (notify != null) {
                onCommentNotifyChanged(notify);
            }
            // The header and footer views are added before setAdapter, which older ListView
            // versions require.
            listView.getRefreshableView().addHeaderView(bannerPager);
            footer = new LoadingFooter(getActivity());
            listView.getRefreshableView().addFooterView(footer.getView());
            listView.setAdapter(adapter);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Resetting to page 1 makes the next response replace the list instead of
                    // appending to it.
                    pageNum = 1;
                    loadNotes();
                }
            });
            listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    // Skips when a load is running, the end was reached, or fewer than 10 notes
                    // are shown, which means the first page was already short.
                    if (footer.getState() == LoadingFooter.State.Loading || footer.getState() == LoadingFooter.State.TheEnd || notes.size() < 10) {
                        return;
                    }
                    footer.setState(LoadingFooter.State.Loading);
                    loadNotes();
                }
            });
            listView.setOnItemClickListener(this);
            Bundle args = getArguments();
            // Type 3 is query mode: the key comes from the "key" argument or falls back to the
            // class's simple name, and no cached notes are shown.
            if (args != null && args.getInt("type") == 3) {
                if (args.containsKey("key")) {
                    this.queryKey = args.getString("key");
                } else {
                    this.queryKey = getClass().getSimpleName();
                }

            } else {
                loadCachedNotes();
            }

        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the first two rows are header rows, not notes
        if (notes == null || notes.size() == 0 || position < 2 || notes.size() <= position - 2)
            return;
        // List position 2 maps to notes.get(0).
        NoteInfo info = notes.get(position - 2);
        // When nested in a parent fragment, the detail screen is started through the parent;
        // otherwise it is started through the activity.
        if (getParentFragment() != null) {
            OutdoorsDetailActivity.startFromFragment(getParentFragment(), 1,info.getNoteId(), info.getTitle(), 4098);
        } else {

            OutdoorsDetailActivity.start(getActivity(), 1,info.getNoteId(), info.getTitle(), 4098);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner from rolling while the fragment is paused; onResume starts it again.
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
        // The global needRefresh flag only redraws the current rows; it does not reload them from
        // the server.
        if (AppApplication.needRefresh && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports this fragment to the host callback once its view exists.
        if (callback != null) {
            callback.onChildAttached(this);
        }
    }

    /**
     * Location updates are ignored by this list.
     */
    @Override
    public void onLocationChanged(double longitude, double latitude) {
    }
}
