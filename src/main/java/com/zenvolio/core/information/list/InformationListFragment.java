/*
 * Shows a paged list of information items for one module, with a banner pager as the list header
 * and a loading footer. loadLocalData first fills the list from the database cache for the current
 * role and module. loadInformationList then fetches pages of 10 from the server, and the first
 * page replaces both the shown list and the cached rows. items, banners, pageNumber and
 * hasRemoteData are shared by both paths and by the list listeners: pull-to-refresh resets to page
 * 1, reaching the last row fetches the next page, and onMessage or onContentLoaded change the tag
 * or query, then refresh through onRestoreState. Tapping a row opens the detail screen or a video,
 * depending on its type.
 */
package com.zenvolio.core.information.list;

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
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.database.bean.ArticleCommentNotify;
import com.zenvolio.core.database.bean.LocalArticle;
import com.zenvolio.core.database.handler.ArticleBannerHandler;
import com.zenvolio.core.database.handler.LocalArticleHandler;
import com.zenvolio.core.fragment.ArticleListFragment;
import com.zenvolio.core.information.activity.InformationDetailActivity;
import com.zenvolio.core.information.adapter.InformationAdapter;
import com.zenvolio.core.information.bean.Information;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.config.ArticleBanner;
import com.zenvolio.core.network.restful.api.request.information.InformationListResponse;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.view.AdvPager;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class InformationListFragment extends ArticleListFragment {

    /**
     * Kept across onCreateView calls so the built view tree can be handed back instead of inflated
     * again.
     */
    private View rootView;
    /**
     * Replaced as a whole by the cache read or by page-1 responses; it becomes null if a response
     * carries no banners.
     */
    private List<ArticleBanner> banners = new ArrayList<>();
    private LinearLayout emptyView;
    private AdvPager bannerPager;
    /**
     * Set once onRestoreState first schedules a delayed refresh.
     */
    private boolean initialized;
    /**
     * Search text sent as queryKey when non-empty; set from the fragment arguments or by
     * onContentLoaded.
     */
    private String queryKey;

    /**
     * Set to false when a cache read starts and to true after a successful server response. The
     * cache read's onPostExecute replaces items only while it is still false.
     */
    private boolean hasRemoteData;

    private List<Information> items = new ArrayList<Information>();

    private InformationAdapter adapter;

    /**
     * Next page to request, starting at 1. Raised after each successful response and reset by
     * pull-to-refresh.
     */
    private int pageNumber = 1;
    /**
     * Posts the delayed refresh in onRestoreState.
     */
    private Handler handler = new Handler();

    // Appends only items whose news id is not already in the list
    private void mergeItems(List<Information> newItems) {
        // When the list is empty, the batch is taken as it is, including duplicates inside it.
        if (items.size() == 0 && newItems != null) {
            items.addAll(newItems);
        } else if (newItems != null && newItems.size() > 0) {
            List<Information> gap = new ArrayList<>();
            // Each new item is checked against every existing item, so the cost grows with both
            // sizes. Items whose id is null on either side never match and are always appended,
            // and duplicates within one batch are not caught: ids [a, b] plus [b, c, c] give [a,
            // b, c, c].
            for (Information newItem : newItems) {
                boolean isIn = false;
                for (Information item : items) {
                    if (newItem.getNewsId() != null && item.getNewsId() != null
                            && newItem.getNewsId().equals(item.getNewsId())) {
                        isIn = true;
                    }
                }
                if (!isIn) {
                    gap.add(newItem);
                }
            }
            items.addAll(gap);
        }
    }

    public void loadLocalData() {
        // Without a module there is no cache key, so nothing is loaded.
        if (module == null) {
            return;
        }
        CommonUtils.executeTask(new AsyncTask<Object, Void, List<Information>>() {
            @Override
            protected List<Information> doInBackground(Object... params) {
                hasRemoteData = false;
                List<Information> newItems = new ArrayList<Information>();
                List<LocalArticle> localItems = LocalArticleHandler.getArticlesByRoleId2(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                if (localItems != null) {
                    for (LocalArticle localInformation : localItems) {
                        // Each cached row holds one item as JSON, parsed back with Gson.
                        Information article = GsonUtil.gson.fromJson(localInformation.getContent(), Information.class);
                        newItems.add(article);
                    }
                }
                // The banners field is reassigned on the background thread and read in
                // onPostExecute.
                banners = ArticleBannerHandler.getArticleBanners2(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                return newItems;
            }

            @Override
            protected void onPostExecute(List<Information> newItems) {
                // The divider is hidden in both branches; banners start rolling only when there
                // are some.
                if (banners != null && banners.size() > 0) {
                    bannerPager.setBanners(banners);
                    bannerPager.setBannerVisible(true);
                    bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                    bannerPager.startRoll();
                } else {
                    bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                }
                // Local cache is ignored once remote data has arrived
                if (!hasRemoteData) {
                    items.clear();
                    if (newItems != null) {
                        items.addAll(newItems);
                    }
                }
                adapter.setInformations(items);

                if (items.size() == 0) {
                    bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                }
                // The empty view needs no items, a non-null but empty banner list and a hidden
                // comment notice, so a null banner list hides it. Whenever it is hidden, the
                // footer is set to TheEnd after 500 ms.
                if (items.size() == 0 && banners != null && banners.size() == 0 && bannerPager.getCommentNotifyVisible() == View.GONE) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    footer.setState(LoadingFooter.State.TheEnd, 500);
                }
                super.onPostExecute(newItems);
            }
        });
    }

    @Override
    public void onLocationChanged(double latitude, double longitude) {

    }

    @Override
    public void onRestoreState(Bundle inState) {
        super.onRestoreState(inState);
        // Because || binds looser than &&, any non-null bundle schedules the delayed refresh. A
        // null one does so only on the first call after the adapter exists. The runnable waits 500
        // ms and passes whether the list is still empty to setRefreshing; in the else case, an
        // empty list is set refreshing at once.
        if (inState != null || !initialized && adapter != null) {
            initialized = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listView != null) {
                        listView.setRefreshing(items.size() == 0);
                    }
                }
            }, 500);
        } else if (items.size() == 0 && listView != null) {
            listView.setRefreshing(true);
        }
    }

    @Override
    public void onCommentNotifyChanged(ArticleCommentNotify notify) {

    }

    /**
     * Tag filter set by onMessage and sent with each list request when non-empty.
     */
    private String selectedTag;

    @Override
    public void onMessage(String msg) {
        super.onMessage(msg);
        selectedTag = msg;
        adapter.notifyDataSetChanged();
        this.listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());
    }

    /**
     * Requests page pageNumber with 10 items for the current interest, role and module, adding
     * queryKey and tag only when set.
     */
    public void loadInformationList() {
        ApiParam param = new ApiParam();
        param.setUrl(Url.INFORMATION_LIST);
        param.setResponseClazz(InformationListResponse.class);
        param.putParam("iid", activity.getInterestId2());
        param.putParam("rid", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
        param.putParam("moduleId", module.getModuleId());
        param.putParam("pageSize", 10);
        param.putParam("pageNumber", pageNumber);
        if (!TextUtils.isEmpty(queryKey)) {
            param.putParam("queryKey", queryKey);
        }
        if (!TextUtils.isEmpty(selectedTag)) {
            param.putParam("tag", selectedTag);
        }
        ApiRequest request = new ApiRequest(param, new MyResponseListener<InformationListResponse>(activity) {
            @Override
            public void onResponse(InformationListResponse response) {
                super.onResponse(response);
                // The pull indicator stops for every response, successful or not.
                listView.onRefreshComplete();
                if (response.isSuccess()) {
                    hasRemoteData = true;
                    // Page 1 starts over: the list and the banners are cleared, and the banners
                    // from this response are shown, or the pager is hidden when there are none.
                    if (pageNumber == 1) {
                        if (items != null) {
                            items.clear();
                        }
                        if (null != banners)
                            banners.clear();
                        final List news = response.getNews();
                        banners = response.getBanners();
                        if (null != banners && banners.size() > 0) {
                            bannerPager.setBanners(banners);
                            bannerPager.setBannerVisible(true);
                            // Both branches hide the divider.
                            if (news == null || news.size() <= 0) {
                                bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                            } else {
                                bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                            }
                            bannerPager.startRoll();
                        } else {
                            bannerPager.setBanners(banners);
                            bannerPager.setBannerVisible(false);
                            bannerPager.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                        }
                        // Replace the local cache with the first page
                        CommonUtils.executeTask(new AsyncTask<Object, Void, Void>() {
                            @Override
                            protected Void doInBackground(Object... params) {
                                // Deletes and then rewrites the cached articles and banners for
                                // this role and module in the background, so a later loadLocalData
                                // shows this first page.
                                LocalArticleHandler.deleteArticles(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                                if (news != null && news.size() > 0) {
                                    LocalArticleHandler.saveInformations2(news, BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                                }
                                ArticleBannerHandler.deleteArticleBanners(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                                if (banners != null && banners.size() > 0)
                                    ArticleBannerHandler.saveArticleBanners2(banners, BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void results) {
                                super.onPostExecute(results);
                            }
                        });

                    }
                    // Incremented for any successful response, even one with no news.
                    pageNumber++;
                    List<Information> dataList = new ArrayList<Information>();
                    if (response.getNews() != null && response.getNews().size() > 0) {
                        for (Information info : response.getNews()) {
                            // Only types 1 and 2 are kept, the two types onItemClick can open.
                            if (info.getType() == 1) {
                                dataList.add(info);
                            } else if (info.getType() == 2) {
                                dataList.add(info);

                            }
                        }
                    }
                    mergeItems(dataList);
                    adapter.setInformations(items);
                    if (items.size() == 0 && (banners == null || banners.size() == 0) && bannerPager.getCommentNotifyVisible() == View.GONE) {
                        emptyView.setVisibility(View.VISIBLE);
                        showEmpty("敬请期待最新精彩资讯");
                    } else if (emptyView != null) {
                        listView.getRefreshableView().setEmptyView(null);
                        emptyView.setVisibility(View.GONE);
                    }
                    // The end check counts the raw news before the type filter. A page of 7 sets
                    // TheEnd; exactly 10 leaves the footer Idle, so reaching the last row asks for
                    // the next page.
                    if (response.getNews() == null || response.getNews().size() < 10) {
                        footer.setState(LoadingFooter.State.TheEnd, 500);
                    } else {
                        footer.setState(LoadingFooter.State.Idle);
                    }
                } else {
                    // An unsuccessful response leaves items and pageNumber as they were.
                    footer.setState(LoadingFooter.State.Idle);
                    if (items.size() == 0 && (banners == null || banners.size() == 0) && bannerPager.getCommentNotifyVisible() == View.GONE) {
                        showEmpty("敬请期待最新精彩资讯");
                        emptyView.setVisibility(View.VISIBLE);
                    } else if (emptyView != null) {
                        listView.getRefreshableView().setEmptyView(null);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                listView.onRefreshComplete();
                // After a network error the footer returns to Idle, so reaching the last row again
                // requests the same page.
                footer.setState(LoadingFooter.State.Idle, 500);
                if (items.size() == 0 && (banners == null || banners.size() == 0) && bannerPager.getCommentNotifyVisible() == View.GONE) {
                    showEmpty("敬请期待最新精彩资讯");
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });

        sendRequest(request, false);
    }

    @Override
    public void onContentLoaded(String query) {
        // Works like onMessage but sets the search text instead of the tag.
        queryKey = query;
        adapter.notifyDataSetChanged();
        this.listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The kept view is reused only while it still has a parent, after being detached from it;
        // a kept view without a parent falls through, and a new tree is built.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        } else {
            if (position == 0) {
                registerNotify();
            }
            rootView = this.inflater.inflate(R.layout.fragment_common_list_info, null);
            emptyView = (LinearLayout) rootView.findViewById(R.id.vEmpty);
            listView = (PullToRefreshListView) rootView.findViewById(R.id.info_list);
            listView.getRefreshableView().setDivider(null);
            listView.setBackgroundColor(getResources().getColor(R.color.new_bg_gray));
            listView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.new_bg_gray));
            bannerPager = new AdvPager(getActivity());
            adapter = new InformationAdapter((TitleBarActivity) getActivity(), this);
            if (notify != null) {
                onCommentNotifyChanged(notify);
            }
            // Header and footer are added before setAdapter, since older ListView versions reject
            // a header added after the adapter is set.
            listView.getRefreshableView().addHeaderView(bannerPager);
            footer = new LoadingFooter(getActivity());
            listView.getRefreshableView().addFooterView(footer.getView());
            listView.setAdapter(adapter);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull starts over at page 1, which also replaces the cache.
                    pageNumber = 1;
                    loadInformationList();
                }
            });
            listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    // Loads the next page only when no load is running, the end was not reached
                    // and at least one full page of 10 is shown.
                    if (footer.getState() != LoadingFooter.State.Loading && footer.getState() != LoadingFooter.State.TheEnd && items.size() >= 10) {
                        footer.setState(LoadingFooter.State.Loading);
                        loadInformationList();
                    }
                }
            });
            listView.setOnItemClickListener(this);

            Bundle args = getArguments();
            // With type 3 arguments, the query comes from "key" or defaults to this class's simple
            // name, and the cache is not read. In every other case the list starts from the local
            // cache.
            if (args != null && args.getInt("type") == 3) {
                if (args.containsKey("key")) {
                    queryKey = args.getString("key");
                } else {
                    queryKey = getClass().getSimpleName();
                }
            } else {
                loadLocalData();
            }
        }
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's wrapping adapter returns null for header and footer rows, so taps on the
        // banner or the footer are ignored.
        Information info = (Information) parent.getAdapter().getItem(position);
        if (info == null) {
            return;
        }
        if (info.getType() == 1) {
            Intent intentInformation = new Intent(activity, InformationDetailActivity.class);
            intentInformation.putExtra("information_id", info.getNewsId());
            startActivity(intentInformation);
        } else if (info.getType() == 2) {
            // Videos take the URL, thumbnail and duration from the first entry of the item's JSON
            // data.
            CommonUtils.openVideo(activity, info.getJsonData().get(0).getUrl(), info.getJsonData().get(0).getThumbnail(),
                    info.getJsonData().get(0).getDurTime(), true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banner rolling stops while the fragment is paused and restarts in onResume.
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
        // Rows are redrawn on resume once the application reports itself initialized.
        if (BaseApplication.initialized && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the owning callback that this child is attached once its view exists.
        if (callback != null) {
            callback.onChildAttached(this);
        }
    }

}
