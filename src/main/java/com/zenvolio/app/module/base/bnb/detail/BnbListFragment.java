/*
 * Shows a paged list of stays with a banner header and a check-in/check-out header, filling it
 * first from a local cache and then from the network. onCreateView builds the list, both headers
 * and a loading footer; loadLocalData reads cached entries and banners on a background task, while
 * loadFromNetwork requests pages of 10 using the chosen dates and price bounds. The responded flag
 * is shared between the two paths, so cached results that arrive after a successful network
 * response are dropped. A first-page response replaces the items and banners and rewrites the
 * cache, and later pages are merged in by id. Date picks, price messages and tag changes all
 * scroll to the top and call onRestoreState with an empty Bundle, which sets the refreshing state
 * from whether the list is empty.
 */
package com.zenvolio.app.module.base.bnb.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.database.handler.ArticleCache;
import com.zenvolio.app.module.base.bnb.activity.BNBDetailActivity;
import com.zenvolio.app.module.base.bnb.activity.BnbCalendarDialogActivity;
import com.zenvolio.app.module.base.bnb.adapter.BnbListAdapter;
import com.zenvolio.app.module.base.bnb.bean.BnbListBean;
import com.zenvolio.app.module.base.bnb.view.BnbBannerView;
import com.zenvolio.app.module.base.bnb.holder.BnbStayTimeHolder;
import com.zenvolio.app.network.restful.api.request.bnb.BnbListResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.database.bean.ArticleCommentNotify;
import com.zenvolio.core.database.bean.LocalArticle;
import com.zenvolio.core.database.handler.ArticleBannerHandler;
import com.zenvolio.core.fragment.ArticleListFragment;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.config.ArticleBanner;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BnbListFragment extends ArticleListFragment {
    /**
     * Shown only when there are no items, the banner list is empty and the banner view's comment
     * notify is GONE.
     */
    private LinearLayout emptyLayout;
    /**
     * Price bounds sent with every network request; both stay 0 until onMessage parses a "min,max"
     * message.
     */
    private int minPrice, maxPrice;
    private List<ArticleBanner> banners = new ArrayList<>();
    private BnbBannerView bannerView;
    private BnbListAdapter adapter;
    /**
     * The same list instance is passed to adapter.setItems each time, so clearing or merging here
     * is what the adapter shows.
     */
    private List<BnbListBean> items = new ArrayList<>();
    private View rootView;

    /**
     * Created with the fragment and used only for the delayed refreshing check in onRestoreState.
     */
    private Handler handler = new Handler();
    /**
     * Next page to request: reset to 1 on pull-to-refresh and increased after each successful
     * response.
     */
    private int pageNumber = 1;

    /**
     * Header holding the stay dates; it starts GONE and becomes visible once cached or first-page
     * data is applied.
     */
    private View stayTimeView;
    private TextView checkInText, checkOutText;
    /**
     * Epoch milliseconds; they default to now and 24 hours later, and are replaced by the calendar
     * result.
     */
    private long checkInTime, checkOutTime;

    /**
     * Stores the new tag, then runs the same refresh sequence used after date or price changes.
     */
    @Override
    public void onContentLoaded(String tag) {
        this.tag = tag;
        adapter.notifyDataSetChanged();
        listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the one passed to startCalendarForResult in onCreateView; a
        // cancelled result leaves the dates unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            checkInTime = data.getLongExtra("start_time", 0);
            checkOutTime = data.getLongExtra("end_time", 0);
            updateDates();
            adapter.notifyDataSetChanged();
            listView.getRefreshableView().setSelection(0);
            onRestoreState(new Bundle());
        }
    }

    /**
     * Text comes from BnbStayTimeHolder.formatDate, so this header uses the same date format as
     * that holder.
     */
    private void updateDates() {
        String checkInStr = BnbStayTimeHolder.formatDate(checkInTime);
        String checkOutStr = BnbStayTimeHolder.formatDate(checkOutTime);
        checkInText.setText(checkInStr);
        checkOutText.setText(checkOutStr);
    }

    @Override
    public void onCommentNotifyChanged(ArticleCommentNotify notify) {
    }

    private String tag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view that is still attached is detached and reused without rebuilding; a non-null view
        // with no parent falls through and is built again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            return rootView;
        }
        // position is inherited; only the fragment at position 0 registers for notifications.
        if (position == 0)
            registerNotify();
        rootView = layoutInflater.inflate(R.layout.fragment_common_list_info, null);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.vEmpty);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.info_list);
        listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider));
        listView.setBackgroundColor(getResources().getColor(R.color.new_bg_gray));
        listView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.new_bg_gray));

        bannerView = new BnbBannerView(getActivity());
        stayTimeView = layoutInflater.inflate(R.layout.holder_bnb_stay_time, null);
        stayTimeView.setVisibility(View.GONE);
        checkInText = (TextView) stayTimeView.findViewById(R.id.checkInTv);
        checkOutText = (TextView) stayTimeView.findViewById(R.id.checkOutTv);

        checkInTime = System.currentTimeMillis();
        // 24 * 3600 * 1000 = 86,400,000 ms, one day, which still fits in an int before it is added
        // to the long.
        checkOutTime = checkInTime + 24 * 3600 * 1000;
        updateDates();

        stayTimeView.findViewById(R.id.checkInLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the calendar with the current range and this fragment as result target, so
                // the choice returns through onActivityResult with code 100.
                BnbCalendarDialogActivity.startCalendarForResult(checkInTime, checkOutTime, BnbListFragment.this, 1, 100);
            }
        });

        adapter = new BnbListAdapter((TitleBarActivity) getActivity(), this);

        if (notify != null) onCommentNotifyChanged(notify);
        // Headers are added before setAdapter, as older ListView versions require; the banner sits
        // above the stay-time header and the footer goes last.
        listView.getRefreshableView().addHeaderView(bannerView);
        listView.getRefreshableView().addHeaderView(stayTimeView);

        footer = new LoadingFooter(getActivity());
        listView.getRefreshableView().addFooterView(footer.getView());

        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull always restarts from page 1, and that response replaces rather than
                // merges the list.
                pageNumber = 1;
                loadFromNetwork();
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Ignores scroll-to-bottom while a page is loading or after the last page was
                // reached.
                if (footer.getState() == LoadingFooter.State.Loading
                        || footer.getState() == LoadingFooter.State.TheEnd)
                    return;
                // Only pages further when at least one full page of 10 is shown; with, say, 7
                // items nothing is requested.
                if (items.size() >= 10) {
                    footer.setState(LoadingFooter.State.Loading);
                    loadFromNetwork();
                }

            }
        });
        listView.setOnItemClickListener(this);
        Bundle args = getArguments();
        if (args != null) {
            // Type 3 only picks a tag (the "key" argument or the class name) and skips the cache
            // load; every other case, including missing arguments, loads cached data.
            if (args.getInt("type") == 3) {
                if (args.containsKey("key")) {
                    tag = args.getString("key");
                } else {
                    tag = this.getClass().getSimpleName();
                }
            } else {
                loadLocalData();
            }
        } else {
            loadLocalData();
        }
        return rootView;
    }

    /**
     * Does nothing without a module; otherwise reads cached stays and banners for the current role
     * and module off the main thread.
     */
    public void loadLocalData() {
        if (module == null) {
            return;
        }
        // Cleared so this cache load applies unless a network response sets the flag again before
        // onPostExecute runs.
        responded = false;
        CommonUtils.executeTask(new AsyncTask<Object, Void, List<BnbListBean>>() {
            private List<ArticleBanner> dbBanners;

            @Override
            protected List<BnbListBean> doInBackground(Object... params) {
                List<BnbListBean> dbData = new ArrayList<>();
                List<LocalArticle> items =
                        ArticleCache.getArticlesByRoleId2(AppApplication.getUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                if (items != null) {
                    for (LocalArticle item : items) {
                        // Each cached entry stores a stay as JSON, which is parsed back into a
                        // BnbListBean.
                        dbData.add(GsonUtil.gson.fromJson(item.getContent(), BnbListBean.class));
                    }
                }
                dbBanners = ArticleBannerHandler.getArticleBanners2(
                        AppApplication.getUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                return dbData;
            }

            @Override
            protected void onPostExecute(List<BnbListBean> datas) {
                // A network response already filled the list, so the older cached data is
                // discarded.
                if (responded)
                    return;
                banners = dbBanners;
                if (banners != null && banners.size() > 0) {
                    bannerView.setBanners(banners);
                    bannerView.setBannerVisible(true);
                    bannerView.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                    bannerView.startAutoPlay();
                } else {
                    bannerView.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                }
                items.clear();
                if (datas != null && !responded)
                    items.addAll(datas);
                adapter.setItems(items);
                if (items.size() == 0)
                    bannerView.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                // A null banner list from the cache fails this check, so the stay-time header is
                // shown even with no items.
                if (items.size() == 0 && banners != null && banners.size() == 0 && bannerView.getCommentNotifyVisible() == View.GONE) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    stayTimeView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    // Cached data is never paged, so the footer is set to the end state.
                    footer.setState(LoadingFooter.State.TheEnd, 500);
                }
                super.onPostExecute(datas);
            }

        }, new Object[0]);
    }

    /**
     * Builds one page request with pageSize 10, the current pageNumber, role, module, dates and
     * price bounds; responses and errors are handled on the callbacks below.
     */
    public void loadFromNetwork() {
        ApiParam params = new ApiParam();
        params.setUrl(MallApiUrls.BNB_LIST);
        params.setResponseClazz(BnbListResponse.class);
        params.putParam("moduleId", module.getModuleId());
        params.putParam("iid", activity.getInterestId2());
        params.putParam("rid", AppApplication.getUserRole(activity.getInterestId2()).getId());
        params.putParam("maxPrice", maxPrice);
        params.putParam("minPrice", minPrice);
        params.putParam("checkIn", checkInTime);
        params.putParam("checkOut", checkOutTime);
        params.putParam("pageSize", 10);
        params.putParam("pageNumber", pageNumber);

        ApiRequest request =
                new ApiRequest<BnbListResponse>(params, new MyResponseListener<BnbListResponse>(activity) {
                    @Override
                    public void onResponse(BnbListResponse response) {
                        super.onResponse(response);
                        listView.onRefreshComplete();
                        if (response.isSuccess()) {
                            // Marks that network data has arrived so a cache load still in flight
                            // will not overwrite it.
                            responded = true;
                            // Only the first page resets items and banners, updates the banner
                            // header and rewrites the cache.
                            if (pageNumber == 1) {
                                stayTimeView.setVisibility(View.VISIBLE);
                                if (items != null) items.clear();
                                if (banners != null) banners.clear();
                                final List<BnbListBean> bnbs = response.getBnbs();
                                banners = response.getBanners();
                                // A missing banner list becomes empty so the size checks below and
                                // in the background task can run on it.
                                if (banners == null) banners = new ArrayList<>();
                                if (banners != null && banners.size() > 0) {
                                    bannerView.setBanners(banners);
                                    bannerView.setBannerVisible(true);
                                    if (bnbs != null && bnbs.size() > 0) {
                                        bannerView.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                                    } else {
                                        bannerView.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                                    }
                                    bannerView.startAutoPlay();
                                } else {
                                    bannerView.setBanners(banners);
                                    bannerView.setBannerVisible(false);
                                    bannerView.findViewById(R.id.dividerInterval).setVisibility(View.GONE);
                                }
                                // Replaces the cached stays and banners for this role and module
                                // in the background; stays are saved only when the page has some,
                                // banners only when non-empty.
                                CommonUtils.executeTask(new AsyncTask<Object, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Object... params) {
                                        ArticleCache.deleteArticles(
                                                AppApplication.getUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                                        if (bnbs != null && bnbs.size() > 0)
                                            ArticleCache.saveBnbList(bnbs, AppApplication.getUserRole(activity.getInterestId2()).getId(),
                                                    module.getModuleId());
                                        ArticleBannerHandler.deleteArticleBanners(
                                                AppApplication.getUserRole(activity.getInterestId2()).getId(), module.getModuleId());
                                        if (banners.size() > 0)
                                            ArticleBannerHandler.saveArticleBanners2(banners,
                                                    AppApplication.getUserRole(activity.getInterestId2()).getId());
                                        return null;

                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                    }
                                }, new Object[0]);
                            }
                            // Increased before merging, so after page 1 succeeds the next scroll
                            // asks for page 2.
                            pageNumber++;
                            mergeItems(response.getBnbs());
                            adapter.setItems(items);
                            if (items.size() == 0 && banners.size() == 0 && bannerView.getCommentNotifyVisible() == View.GONE) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                showEmpty("民宿列表为空");
                            } else {
                                if (emptyLayout != null) {
                                    listView.getRefreshableView().setEmptyView(null);
                                    emptyLayout.setVisibility(View.GONE);
                                }
                            }

                            // A full page of 10 leaves the footer idle so scrolling can load more;
                            // a shorter or null page marks the end.
                            if (response.getBnbs() != null && response.getBnbs().size() >= 10) {
                                footer.setState(LoadingFooter.State.Idle);
                            } else {
                                footer.setState(LoadingFooter.State.TheEnd, 500);
                            }
                        } else {
                            // On an unsuccessful response the footer returns to idle, so reaching
                            // the bottom again retries the same page.
                            footer.setState(LoadingFooter.State.Idle);
                            if (items.size() == 0 && banners.size() == 0 && bannerView.getCommentNotifyVisible() == View.GONE) {
                                showEmpty("民宿列表为空");
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                if (emptyLayout != null) {
                                    listView.getRefreshableView().setEmptyView(null);
                                    emptyLayout.setVisibility(View.GONE);
                                }
                            }


                        }
                    }
                }, new MyResponseErrorListener(activity) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        listView.onRefreshComplete();
                        // Errors also leave pageNumber unchanged, so the next load repeats the
                        // failed page.
                        footer.setState(LoadingFooter.State.Idle, 500);
                        if (items.size() == 0 && banners.size() == 0 && bannerView.getCommentNotifyVisible() == View.GONE) {
                            showEmpty("民宿列表为空");
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
        activity.sendRequestWithProgress(request, false);
    }

    /**
     * Appends stays whose id is not already in items; with items holding ids 1, 2, 3 and a page of
     * 3, 4, only 4 is added. When items is empty the whole page is added as is.
     */
    private void mergeItems(List<BnbListBean> list) {
        if (items.size() == 0 && list != null) {
            items.addAll(list);
        } else {
            if (list != null && list.size() > 0) {
                List<BnbListBean> newList = new ArrayList<>();
                for (BnbListBean b : list) {
                    boolean exist = false;
                    for (BnbListBean item : items) {
                        // Each new stay is compared only with items present before this call, not
                        // with others from the same page.
                        if (b.getId() == item.getId()) {
                            exist = true;
                        }
                    }
                    if (!exist) {
                        newList.add(b);
                    }
                }
                items.addAll(newList);
            }
        }
    }

    // set once a network response arrived, so cached data no longer overwrites the list
    private boolean responded;

    /**
     * Set once onRestoreState receives a non-null Bundle; after that a null Bundle only turns on
     * refreshing for an empty list.
     */
    private boolean hasLoaded;

    /**
     * With a null Bundle and either an earlier load or no adapter yet, it only turns on refreshing
     * when the list is empty; otherwise it marks the fragment loaded and, 500 ms later, sets
     * refreshing to whether the list is still empty.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        if (savedInstanceState == null && (hasLoaded || adapter == null)) {
            if (items.size() == 0 && listView != null) {
                listView.setRefreshing(true);
            }
            return;
        }
        hasLoaded = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView != null) {
                    listView.setRefreshing(items.size() == 0);
                }

            }
        }, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's adapter also covers the header and footer views, which were added without
        // data and so return null here; those clicks are ignored.
        BnbListBean bnb = (BnbListBean) parent.getAdapter().getItem(position);
        if (bnb == null)
            return;
        BNBDetailActivity.start(bnb.getId(), activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banner autoplay runs only while the fragment is resumed: it stops here and restarts in
        // onResume.
        if (bannerView != null && bannerView.isAutoPlaying()) {
            bannerView.stopAutoPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null && !bannerView.isAutoPlaying()) {
            bannerView.startAutoPlay();
        }

        // AppApplication.dataChanged is a global flag; when set, the adapter rebinds its rows
        // without reloading data.
        if (AppApplication.dataChanged && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLocationChanged(double oldLng, double oldLat) {

    }

    /**
     * Expects "min,max", for example "100,500" giving minPrice 100 and maxPrice 500; a missing
     * second part or a non-number throws.
     */
    @Override
    public void onMessage(String message) {
        super.onMessage(message);
        String req[] = message.split(",");
        minPrice = Integer.parseInt(req[0]);
        maxPrice = Integer.parseInt(req[1]);
        adapter.notifyDataSetChanged();
        listView.getRefreshableView().setSelection(0);
        onRestoreState(new Bundle());
    }


    /**
     * The parent's callback, if set, is told about this child once its view exists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (callback != null)
            callback.onChildAttached(this);
    }
}
