/*
 * Runs a search screen that switches between a collapsed search label and an expanded search mode
 * with history, hot keyword tags, hot activities and keyword results. Tapping the label animates
 * it into the input bar, loads hot words and stored history, and reveals the history list.
 * Submitting a keyword saves it to the history cache, reloads history and sends a search request
 * whose results replace the history view. Hot activities are first filled from the local cache on
 * a background task, then refreshed from the network and written back to that cache. Tapping
 * history entries, tags or results funnels through setKeyword or opens a detail screen by result
 * type.
 */
package com.zenvolio.app.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.database.handler.HistoryHomePageCache;
import com.zenvolio.app.database.handler.HotRecommendCache;
import com.zenvolio.app.module.outdoors.adapter.RecommendAdapter;
import com.zenvolio.app.module.outdoors.adapter.SearchResultAdapter;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsDetailActivity;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app.network.restful.api.request.outdoors.HotObj;
import com.zenvolio.app.network.restful.api.request.outdoors.SearchActivityHotResponse;
import com.zenvolio.app.network.restful.api.request.outdoors.SearchActivitySearchResponse;
import com.zenvolio.app.network.restful.api.request.outdoors.SearchObj;
import com.zenvolio.app.network.restful.api.request.outdoors.SearchWordsHotResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.database.bean.HistoryHomePage;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ListDividerDecoration;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.dialog.TextDialog;
import com.zenvolio.core.view.tag.Tag;
import com.zenvolio.core.view.tag.TagListView;
import com.zenvolio.core.view.tag.TagView;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, TagListView.OnTagClickListener {

    private TextView inputAnimationView;
    /**
     * Doubles as the submit button and the collapse button; onClick decides which by whether
     * clearImg is visible.
     */
    private TextView cancelView;
    private EditText searchInput;
    private ListView historyList;
    private View footerView;
    private HistoryAdapter historyAdapter;
    private View headerView;
    /**
     * Reused tag buffer; showHotTags clears and refills it on every hot-word response.
     */
    private final List<Tag> tags = new ArrayList<>();
    private TagListView tagListView;
    private RecommendAdapter hotAdapter;
    private ListView resultList;
    private SearchResultAdapter resultAdapter;
    private ImageView clearImg;
    /**
     * Kept only so onDestroy can cancel the most recent history load; an earlier task is replaced
     * here without being cancelled.
     */
    private AsyncTask historyTask;
    /**
     * Kept so onDestroy can cancel the cached hot-activity load.
     */
    private AsyncTask hotTask;

    /**
     * Backs the history ListView; items may be null, which getCount treats as an empty list.
     */
    class HistoryAdapter extends BaseAdapter {
        private List<HistoryHomePage> items;

        /**
         * Removes by equals on HistoryHomePage; when the last entry goes the footer is removed
         * too, so the clear-all footer only shows while there is history.
         */
        public void removeItem(HistoryHomePage history) {
            if (items != null) {
                items.remove(history);
                if (items.size() == 0) {
                    removeHistoryFooter();
                }
            }
            notifyDataSetChanged();
        }

        public void setItems(List<HistoryHomePage> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions come from the ListView, which only asks within getCount, so items is
            // non-null here.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0; clicks are resolved by position through getItemAtPosition
            // instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the delete listener below is reattached on every bind to point
            // at the current entry.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_history_search, parent, false);
            }

            final HistoryHomePage history = items.get(position);
            ((TextView) convertView.findViewById(R.id.search_content)).setText(
                    history.getHistoryContent());
            ((ImageView) convertView.findViewById(R.id.del_history)).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteHistoryDialog(history);
                        }
                    });
            return convertView;
        }
    }

    /**
     * Confirms before deleting a single entry; the second button deletes from the cache by id, rid
     * and iid, then updates the adapter in place instead of reloading.
     */
    private void showDeleteHistoryDialog(final HistoryHomePage history) {
        final TextDialog dialog = new TextDialog().create(getActivity());
        dialog.setTitle("是否删除该记录?");
        dialog.addButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.addButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HistoryHomePageCache.removeHistory(history.getId(), history.getRid(), history.getIid());
                // The adapter is created in initViews, so this guards a dialog shown before the
                // views exist.
                if (historyAdapter != null) {
                    historyAdapter.removeItem(history);
                }
            }
        }, getResources().getColor(R.color.red));
    }

    /**
     * Rebuilds every tag from the word list; each tag id is its index, e.g. words [a, b] give tags
     * with ids 0 and 1, all checked and drawn at 13.3 text size.
     */
    private void showHotTags(List<String> t) {
        tags.clear();
        for (int i = 0; i < t.size(); i++) {
            Tag tag = new Tag();
            tag.setId(i);
            tag.setChecked(true);
            tag.setTitle(t.get(i));
            tag.setBackgroundResId(R.drawable.skin_tag_bg);
            tag.setTextSize(13.3f);
            tags.add(tag);
        }
        tagListView.setTags(tags);
    }

    //animate搜索框
    private void animateSearchBar(int[] toLoc, int[] fromLoc, final TextView animationView,
                                  float anima, final boolean show) {
        // Vertical distance from the label to the input bar, e.g. input at y=80 and label at y=200
        // gives toY=-120, so the label moves up 120px toward the bar.
        int toY = fromLoc[1] - toLoc[1];
        AnimationSet as = new AnimationSet(true);
        as.setFillAfter(false);
        // show=true plays the collapse: the label starts at the bar's offset and width ratio and
        // returns to its own place and size.
        if (show) {//从search_bar变成几个字
            Animation rotateAmima = new TranslateAnimation(0, 0, toY, 0);
            rotateAmima.setInterpolator(new AccelerateInterpolator());
            // Scales only X around the view centre; with anima 2.0 the label starts twice as wide,
            // matching the bar's width.
            as.addAnimation(new ScaleAnimation(anima, 1, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
            as.addAnimation(rotateAmima);
        } else {//变成search_bar
            Animation rotateAmima = new TranslateAnimation(0, 0, 0, toY);
            rotateAmima.setInterpolator(new AccelerateInterpolator());
            as.addAnimation(new ScaleAnimation(1, anima, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
            as.addAnimation(rotateAmima);
        }
        // Fill-after is off, so the label snaps back to its layout position at the end; on expand
        // it is hidden at that moment so the snap is not visible.
        as.setDuration(350);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // On expand the hint is cleared first, so the stretched label shows no text while
                // it grows.
                if (!show) {
                    inputAnimationView.setHint("");
                }
                inputAnimationView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the expand path switches modes at the end: label hidden, top bar reset,
                // history shown and the keyboard opened; the collapse path switches views in
                // onClick before the animation runs.
                if (!show) {
                    inputAnimationView.setVisibility(View.GONE);
                    resetActivityBar();
                    historyList.setVisibility(View.VISIBLE);

                    CommonUtils.showSoftInput(getActivity());

                    // Restores the label hint after expanding so it reads correctly the next time
                    // it is shown collapsed.
                    inputAnimationView.setHint(String.format("",
                            getString(R.string.company_event_name), getString(R.string.company_meet_name),
                            getString(R.string.company_note_name)));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Runs on the label itself; the input bar and history list are not animated.
        animationView.startAnimation(as);
    }

    /**
     * Binds all views and adapters once per onCreateView and then starts both hot-activity loads,
     * cache first and then network.
     */
    private void initViews() {
        historyList = (ListView) rootView.findViewById(R.id.search_history);

        resultList = (ListView) rootView.findViewById(R.id.search_result);
        resultList.setOnItemClickListener(this);

        searchInput = (EditText) rootView.findViewById(R.id.input_et);
        addInputListener();

        inputAnimationView = (TextView) rootView.findViewById(R.id.input_animation_tv);
        rootView.findViewById(R.id.input_animation_tv).setOnClickListener(this);

        cancelView = (TextView) rootView.findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);

        View searchTitle = rootView.findViewById(R.id.search_title);
        // From KitKat the title bar grows by the status bar height and gains the same top padding,
        // e.g. a 48px bar with a 24px status bar becomes 72px with its content pushed down 24px.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = CommonUtils.getStatusBarHeight(getActivity());
            RelativeLayout.LayoutParams cancelParam = (RelativeLayout.LayoutParams) searchTitle.getLayoutParams();
            cancelParam.height += statusBarHeight;
            searchTitle.setLayoutParams(cancelParam);
            searchTitle.setPadding(searchTitle.getPaddingLeft(), searchTitle.getPaddingTop()
                    + statusBarHeight, searchTitle.getPaddingRight(), searchTitle.getPaddingBottom());
        }

        // Horizontal strip of hot activities, filled by loadHotData from the cache and by
        // loadHotActivities from the network.
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Adds a transparent 0px divider; the visible gap between cards comes from
        // SpaceItemDecoration below.
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(),
                R.color.transparent, ScreenUtils.dpToPx(0), false, true));
        recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(6)));
        hotAdapter = new RecommendAdapter(inflater, this);
        recyclerView.setAdapter(hotAdapter);

        resultAdapter = new SearchResultAdapter(inflater, this);
        resultList.setAdapter(resultAdapter);

        // Inflated with a null parent so it can be attached as a ListView header later, once
        // loadHotWords gets a non-empty word list.
        headerView = inflater.inflate(R.layout.header_shop_hot, null, false);
        tagListView = (TagListView) headerView.findViewById(R.id.tagview);
        tagListView.setOnTagClickListener(this);
        historyAdapter = new HistoryAdapter();
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(this);

        clearImg = (ImageView) rootView.findViewById(R.id.usernameClearImg);
        clearImg.setOnClickListener(this);

        // Cached data is requested before the network call so the strip can show something while
        // the request is in flight; whichever finishes last sets the items.
        loadHotData();

        //获取热门
        loadHotActivities();
    }

    /**
     * Puts a fixed gap to the right of every item and none below, e.g. 6dp between neighbouring
     * cards.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.right = space;
            outRect.bottom = 0;
        }
    }

    /**
     * Ties the clear icon to the text: non-empty text shows it, which in turn makes the cancel
     * view act as submit in onClick.
     */
    private void addInputListener() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the EditText instead of s; both hold the same text at this point.
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    clearImg.setVisibility(View.VISIBLE);
                    cancelView.setText("");
                } else {
                    clearImg.setVisibility(View.GONE);
                    cancelView.setText("");
                    resultAdapter.setData(null, "");
                    resultList.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Confirms before clearing all history; the second button clears the cache entries for the
     * current role and interest, then empties the adapter and drops the footer.
     */
    private void showClearHistoryDialog() {
        final TextDialog dialog = new TextDialog().create(getActivity());
        dialog.setTitle("是否清除所有历史记录?");
        dialog.addButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.addButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                //删除
                HistoryHomePageCache.removeHistoryOfType(AppApplication.getUserRole(activity.getInterestId2()).getId(),
                        AppApplication.getUserRole(activity.getInterestId2()).getInterestId(),
                        0L);
                //UI更新
                if (historyAdapter != null) {
                    // A null list is valid here because getCount treats it as empty.
                    historyAdapter.setItems(null);
                    removeHistoryFooter();
                }
            }
        }, getResources().getColor(R.color.red));
    }

    /**
     * Inflates the footer once and reuses it; the count check stops a second copy from being added
     * when history is reloaded.
     */
    private void showHistoryFooter() {
        if (footerView == null) {
            footerView = inflater.inflate(R.layout.footer_seacher_home, null, false);
            footerView.findViewById(R.id.foot_txt).setOnClickListener(this);
        }
        if (historyList.getFooterViewsCount() == 0) {
            historyList.addFooterView(footerView);
        }
    }

    /**
     * Safe to call when the footer was never added, since removeFooterView just reports it was not
     * found.
     */
    private void removeHistoryFooter() {
        if (footerView != null) {
            historyList.removeFooterView(footerView);
        }
    }

    /**
     * Asks for hot keywords for the current interest, search type 0; a non-empty answer attaches
     * the tag header above the history list.
     */
    private void loadHotWords() {
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.URL_SEARCH_WORDS_HOT);
        param.setResponseClazz(SearchWordsHotResponse.class);
        param.putParam("iid", AppApplication.getUserRole(activity.getInterestId2()).getInterestId());
        param.putParam("searchType", 0);
        sendRequest(new ApiRequest(param, new MyResponseListener<SearchWordsHotResponse>(getActivity()) {
            @Override
            public void onResponse(SearchWordsHotResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    List<String> t = response.getRet();
                    if (t != null && t.size() > 0) {
                        // The adapter is detached before adding the header because older ListView
                        // versions reject addHeaderView once an adapter is set; removing it first
                        // stops duplicates across repeated taps.
                        historyList.setAdapter(null);
                        historyList.removeHeaderView(headerView);
                        historyList.addHeaderView(headerView);
                        historyList.setAdapter(historyAdapter);
                    }
                    // An empty or null list still clears the tags, but the header stays attached
                    // if an earlier call added it.
                    showHotTags(t != null ? t : new ArrayList<String>());
                }
            }
        }, new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }), false);
    }

    //获取热门活动
    private void loadHotActivities() {
        ApiParam param = new ApiParam();
        param.setResponseClazz(SearchActivityHotResponse.class);
        param.setUrl(MallApiUrls.HOT_ACTIVITIES_URL);
        param.putParam("rid", AppApplication.getUserRole(activity.getInterestId2()).getId());
        sendRequest(new ApiRequest(param, new MyResponseListener<SearchActivityHotResponse>(getActivity()) {
            @Override
            public void onResponse(SearchActivityHotResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    hotAdapter.setItems(response.getObjs());
                    // Saved under the interest id so loadHotData, which reads by the same key,
                    // finds it.
                    HotRecommendCache.saveHotRecommends(response.getObjs(), activity.getInterestId2());
                }
            }
        }, new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }), false);
    }

    //搜索活动
    private void searchActivities(final String keyword) {
        ApiParam param = new ApiParam();
        param.setResponseClazz(SearchActivitySearchResponse.class);
        param.setUrl(MallApiUrls.SEARCH_ACTIVITIES_URL);
        param.putParam("queryKey", keyword);
        sendRequest(new ApiRequest(param, new MyResponseListener<SearchActivitySearchResponse>(getActivity()) {
            @Override
            public void onResponse(SearchActivitySearchResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    resultList.setVisibility(View.VISIBLE);
                    resultAdapter.setData(response.getObjs(), keyword);
                }
            }

        }, new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    /**
     * Makes the host's top bar fully transparent; the cast assumes the host activity is a
     * TitleBarActivity.
     */
    public void resetActivityBar() {
        if (activity != null) {
            ((TitleBarActivity) activity).setTopViewBackgroundColor(ScrollUtils.getColorWithAlpha(0f, 0));
            ((TitleBarActivity) activity).setTitle2("");
        }
    }

    /**
     * Puts the text in the field, moves the cursor to its end and then acts as if cancel was
     * tapped: the text watcher has already made the clear icon visible for non-empty text, so that
     * tap runs a search; empty text instead collapses search mode if history is visible.
     */
    public void setKeyword(String k) {
        if (searchInput != null) {
            searchInput.setText(k);
            if (!TextUtils.isEmpty(k)) {
                searchInput.setSelection(k.length());
            }
            onClick(cancelView);
        }
    }

    /**
     * Gives the top bar its blue colour and shows it again; the cast assumes an IndexActivity
     * host.
     */
    public void showActivityBar() {
        if (activity != null) {
            ((IndexActivity) activity).setTopViewBackgroundColor(getResources().getColor(R.color.blue));
            ((IndexActivity) activity).showTopBar();
        }
    }

    /**
     * Returns to the collapsed state with only the label visible; null checks allow calls before
     * onCreateView.
     */
    public void showInputMode() {
        if (historyList != null) {
            historyList.setVisibility(View.GONE);
        }
        if (inputAnimationView != null) {
            inputAnimationView.setVisibility(View.VISIBLE);
        }
        if (resultList != null) {
            resultList.setVisibility(View.GONE);
        }
    }

    //加载历史记录
    public void loadHistory() {
        AsyncTask t = new AsyncTask<Object, List<HistoryHomePage>, List<HistoryHomePage>>() {
            @Override
            protected List<HistoryHomePage> doInBackground(Object... params) {
                return HistoryHomePageCache.loadHistory(AppApplication
                        .getUserRole(activity.getInterestId2()).getId(), activity.getInterestId2(), 0L);
            }

            @Override
            protected void onPostExecute(List<HistoryHomePage> historyHomePages) {
                super.onPostExecute(historyHomePages);
                // Null when the view was never built; onDestroy cancels the task, but a finished
                // task can still deliver here.
                if (historyAdapter != null) {
                    if (historyHomePages != null && historyHomePages.size() > 0) {
                        showHistoryFooter();
                        historyAdapter.setItems(historyHomePages);
                    }
                }
            }
        };
        historyTask = t;
        CommonUtils.executeAsyncTask(t, new Object[0]);
    }

    /**
     * Loads hot activities from the local cache off the main thread and hands them to the strip,
     * null included.
     */
    public void loadHotData() {
        AsyncTask t = new AsyncTask<Object, List<HotObj>, List<HotObj>>() {
            @Override
            protected List<HotObj> doInBackground(Object... params) {
                return HotRecommendCache.loadHotObjs(activity.getInterestId2());
            }

            @Override
            protected void onPostExecute(List<HotObj> hotObjs) {
                super.onPostExecute(hotObjs);
                if (hotAdapter != null) {
                    hotAdapter.setItems(hotObjs);
                }
            }
        };
        hotTask = t;
        CommonUtils.executeAsyncTask(t, new Object[0]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the text triggers the watcher, which hides the icon and the results.
            case R.id.usernameClearImg: {
                searchInput.getText().clear();
                CommonUtils.hideSoftInput(getActivity());
                break;
            }
            case R.id.cancel: {
                // A visible clear icon means the field has text, so the tap is a submit rather
                // than a cancel.
                if (clearImg.getVisibility() == View.VISIBLE) {
                    //搜索
                    String keyword = searchInput.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        //保存搜索历史
                        HistoryHomePageCache.saveHistory(keyword, AppApplication.getUserRole(activity.getInterestId2()).getId(),
                                activity.getInterestId2(), 0);
                        // History is reloaded right after saving so the new keyword appears in the
                        // list beneath the results.
                        loadHistory();
                        //收起键盘
                        CommonUtils.hideSoftInput(getActivity());
                        //发起搜索
                        searchActivities(keyword);
                    }
                    // Returns even when the keyword is blank, so a submit tap never falls through
                    // to the collapse branch.
                    return;
                }
                // Collapse only applies while in search mode, which the visible history list
                // marks.
                if (historyList.getVisibility() == View.VISIBLE) {//收起搜索框
                    int[] toLoc = new int[2];
                    inputAnimationView.getLocationOnScreen(toLoc);
                    int[] fromLoc = new int[2];
                    // Width ratio of bar to label, e.g. 600px over 300px gives 2.0, the X scale
                    // the label starts from.
                    float anima = searchInput.getMeasuredWidth() / (float) inputAnimationView
                            .getMeasuredWidth();
                    searchInput.getLocationOnScreen(fromLoc);
                    animateSearchBar(toLoc, fromLoc, inputAnimationView, anima, true);
                    historyList.setVisibility(View.GONE);

                    //收起键盘
                    CommonUtils.hideSoftInput(getActivity());

                    showActivityBar();
                }
                break;
            }
            case R.id.foot_txt: {//清除历史记录
                showClearHistoryDialog();
                break;
            }
            // Enter search mode: fetch hot words every time, fetch history only when none is shown
            // yet, then animate the label onto the bar.
            case R.id.input_animation_tv: {

                //获取搜索词
                loadHotWords();
                //获取历史搜索
                if (historyAdapter.getCount() == 0) {
                    loadHistory();
                }

                int[] toLoc = new int[2];
                inputAnimationView.getLocationOnScreen(toLoc);
                int[] fromLoc = new int[2];
                float anima = searchInput.getMeasuredWidth() / (float) inputAnimationView
                        .getMeasuredWidth();
                searchInput.getLocationOnScreen(fromLoc);
                animateSearchBar(toLoc, fromLoc, inputAnimationView, anima, false);
                break;
            }
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = this.inflater.inflate(R.layout.fragment_global_search, container, false);
        initViews();
        return rootView;
    }

    /**
     * Cancels pending cache loads with interruption so their results are not delivered after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (historyTask != null) {
            historyTask.cancel(true);
        }
        if (hotTask != null) {
            hotTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this listener and are told apart by view id.
        if (parent.getId() == R.id.search_history) {
            // Header and footer positions yield null items, so this check keeps taps on them from
            // setting a keyword.
            HistoryHomePage h = (HistoryHomePage) parent.getItemAtPosition(position);
            if (h != null) {
                //关键字
                setKeyword(h.getHistoryContent());
            }
        } else if (parent.getId() == R.id.search_result) {
            SearchObj s = (SearchObj) parent.getItemAtPosition(position);
            // Type 1 opens the event screen with the id and title extras; types 2 and 3 open the
            // detail screen with mode 2 and 1 respectively; any other type does nothing.
            switch (s.getType()) {
                case 1: {
                    //活动
                    ActivityInfo a = new ActivityInfo();
                    a.setTitle(s.getTitle());
                    a.setId(s.getId());
                    a.setShareDesc(s.getDesc());
                    a.setPoster(s.getImg());
                    Intent intent = new Intent(this.activity, EventInfoActivity.class);
                    intent.putExtra("id", a.getId());
                    intent.putExtra("extra_title", a.getTitle());
                    this.activity.startActivity(intent);
                    break;
                }
                case 2: {
                    OutdoorsDetailActivity.start(activity, 2, String.valueOf(s.getId()), s.getTitle(), 0);
                    break;
                }
                case 3: {
                    OutdoorsDetailActivity.start(activity, 1, String.valueOf(s.getId()),
                            s.getTitle(), 0);
                    break;
                }
            }

        }
    }

    @Override
    public void onTagClick(TagView view, Tag t) {
        // Tags with no title are ignored; otherwise the tag runs a search through setKeyword.
        if (t != null && !TextUtils.isEmpty(t.getTitle())) {


            setKeyword(t.getTitle());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
