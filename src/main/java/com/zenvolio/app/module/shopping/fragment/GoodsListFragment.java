/*
 * Shows a paged, sortable goods list in one of two modes chosen by the host activity. Under
 * GoodsListActivity it loads a category or brand listing at once. Otherwise it backs a search
 * screen that shows hot keywords and stored search history, and it fetches goods only after search
 * receives a keyword. Both modes share goodsList, pageNumber, hasMore, sortType and sortColumn, so
 * loadGoods and searchGoods page, sort and roll back the same way, while the footer state and
 * hasMore together stop overlapping page requests. The sort tabs set the sort fields in onClick
 * and restart from page one through selectTab, and the share dialog's buttons also come back
 * through onClick to save, post and share a recommendation.
 */
package com.zenvolio.app.module.shopping.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.api.GoodsPrefs;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.database.handler.HistoryHomePageCache;
import com.zenvolio.app.module.shopping.adapter.GoodsAdapter;
import com.zenvolio.app.module.shopping.activity.GoodsDetailActivity;
import com.zenvolio.app.module.shopping.activity.GoodsListActivity;
import com.zenvolio.app.module.shopping.activity.SearchGoodsActivity;
import com.zenvolio.app.module.shopping.bean.Goods;
import com.zenvolio.app.module.shopping.util.ShoppingCartUtils;
import com.zenvolio.app.network.restful.api.request.business.RecommendParam;
import com.zenvolio.app.network.restful.api.request.business.RecommendResponse;
import com.zenvolio.app.network.restful.api.request.homepage.SearchGoodsParam;
import com.zenvolio.app.network.restful.api.request.homepage.SearchGoodsResponse;
import com.zenvolio.app.network.restful.api.request.shop.GoodsAddStoreParam;
import com.zenvolio.app.network.restful.api.request.shop.GoodsAddStoreResponse;
import com.zenvolio.app.network.restful.api.request.shop.GoodsDelStoreParam;
import com.zenvolio.app.network.restful.api.request.shop.GoodsDelStoreResponse;
import com.zenvolio.app.network.restful.api.request.shop.GoodsHotKeyResponse;
import com.zenvolio.app.network.restful.api.request.shop.GoodsHotsKeyParam;
import com.zenvolio.app.network.restful.api.request.shop.GoodsListParam;
import com.zenvolio.app.network.restful.api.request.shop.GoodsListResponse;
import com.zenvolio.app.view.dialog.InputDialog;
import com.zenvolio.app3023.R;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.database.bean.HistoryHomePage;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.share.CardShareDialogFactory;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GoodsIdCodec;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.view.LoadingFooter;
import com.zenvolio.core.view.dialog.TextDialog;
import com.zenvolio.core.view.tag.Tag;
import com.zenvolio.core.view.tag.TagListView;
import com.zenvolio.core.view.tag.TagView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the sort tabs, the history footer and the share dialog buttons, for item
 * clicks in the history list, and for taps on hot keyword tags.
 */
public class GoodsListFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,TagListView.OnTagClickListener{

    /**
     * Only inflates the layout into rootView; onViewCreated does every view lookup and all wiring
     * through rootView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = this.inflater.inflate(R.layout.fragment_goods_list,container,false);
        return rootView;
    }
    /**
     * Hot keyword tags; setHotTags clears and refills this same list instance and hands it to
     * hotTagList each time.
     */
    private final List<Tag> tags = new ArrayList<>();
    private TagListView hotTagList;
    private View hotHeaderView;
    /**
     * Items requested per page; a reply with fewer items than this marks the last page.
     */
    private static final int pageSize = 10;
    private View footerView;


    /**
     * Holds all goods loaded so far across pages; it is cleared only when a page-one reply arrives
     * and is then passed whole to the adapter.
     */
    private List<Goods> goodsList = new ArrayList<>();
    /**
     * Page currently wanted. It is advanced before a next-page request, reset to 1 on a new sort
     * or search, and stepped back when a later page fails.
     */
    private int pageNumber = 1;
    /**
     * Direction codes sent as sortType; they are also stored as the tab views' tags, so each tab
     * remembers its last direction.
     */
    private final String ORDER_ASC = "1";
    private final String ORDER_DESC = "0";
    private LoadingFooter loadingFooter;
    private GoodsAdapter goodsAdapter;
    private View contentView;
    private String keyword;
    private View goodsLayout;
    /**
     * Both stay empty until a sort tab is tapped, so the first request goes out with empty sort
     * fields.
     */
    private String sortType = "";
    private String sortColumn = "";
    private TextView moodsText;
    private TextView salesText;
    private TextView priceText;
    private ListView searchHistoryList;
    /**
     * Tab view last chosen. It starts as the moods tab, so the first tap on moods counts as a
     * repeat tap and flips its direction.
     */
    private View selectedTab;

    private SearchHistoryAdapter2 historyAdapter;

    /**
     * Read from the launching intent with -1 as the default; only positive values are added to the
     * list request.
     */
    private long typeId;
    private long brandId;
    private ImageView brandImage;

    /**
     * Handles taps in the search history list. Header and footer rows give null from
     * getItemAtPosition, so only real history entries pass their text to SearchGoodsActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HistoryHomePage item = (HistoryHomePage) parent.getItemAtPosition(position);
        if(item!=null && activity instanceof SearchGoodsActivity){
            ((SearchGoodsActivity) activity).setKeyword(item.getHistoryContent());
        }
    }

    /**
     * A hot keyword tap passes the tag title as the new search keyword, but only when the title is
     * non-empty and the host is SearchGoodsActivity.
     */
    @Override
    public void onTagClick(TagView tagView, Tag tag) {
        if(tag!=null && !TextUtils.isEmpty(tag.getTitle()) && activity instanceof  SearchGoodsActivity){
            ((SearchGoodsActivity) activity).setKeyword(tag.getTitle());
        }
    }
    /**
     * Adapter for stored search history rows; each row's delete icon opens a confirmation before
     * the entry is removed.
     */
    class SearchHistoryAdapter2 extends BaseAdapter{

        private List<HistoryHomePage> historyItems;

        /**
         * Drops one entry from the shown list and removes the clear-all footer once the list
         * becomes empty; notifyDataSetChanged runs whether or not a list is set.
         */
        public void removeItem(HistoryHomePage item){
            if(historyItems!=null) {
                historyItems.remove(item);
                if(historyItems.size()==0)
                    removeSearchFooter();
            }
            notifyDataSetChanged();
        }

        /**
         * Only swaps the list reference; callers decide when to notify, as loadSearchHistory does
         * after calling this.
         */
        public void setItems(List<HistoryHomePage> items){
            historyItems = items;
        }

        @Override
        public int getCount() {
            // A null list, as left after clearing all history, shows zero rows.
            return historyItems!=null?historyItems.size():0;
        }

        @Override
        public Object getItem(int position) {
            return historyItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are unused; each row's identity comes from its HistoryHomePage object.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                // Recycled rows are reused, so the text and the delete listener are both bound
                // again below for this position's entry.
                convertView = inflater.inflate(R.layout.list_item_history_search,parent,false);
            }
            final HistoryHomePage history = historyItems.get(position);
            TextView searchContent = (TextView) convertView.findViewById(R.id.search_content);
            searchContent.setText(history.getHistoryContent());
            ImageView del = (ImageView) convertView.findViewById(R.id.del_history);
            // The listener captures this row's entry, so the dialog always deletes the entry the
            // row currently shows.
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteHistoryDialog(history);
                }
            });
            return convertView;
        }
    }

    /**
     * Asks for confirmation, then deletes the entry from the cache by its id, rid and iid and
     * removes it from the adapter, so the row disappears without a reload.
     */
    private void showDeleteHistoryDialog(final HistoryHomePage history) {
        final TextDialog dialog = new TextDialog().create(getActivity());
        dialog.setTitle("是否删除该记录?");
        dialog.addButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.addButton("删除", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                HistoryHomePageCache.removeHistory(history.getId(), history.getRid(), history.getIid());

                if(historyAdapter!=null)
                    historyAdapter.removeItem(history);
            }
        }, getResources().getColor(R.color.red));
    }

    /**
     * Wires both modes. Headers and the loading footer are added to the goods list before
     * setAdapter, and pull-to-refresh is disabled, so new pages come only from the last-item
     * listener. At the end the host activity decides whether goods load now or the hot keywords
     * and history are shown.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final PullToRefreshListView goodsListView = (PullToRefreshListView) rootView.findViewById(R.id.goods_list);
        contentView = rootView.findViewById(R.id.item_rootView);

        // The brand header is added in both modes. Search mode hides it, and in list mode the
        // page-one reply decides its visibility from the brand image URL.
        View brandHeader = inflater.inflate(R.layout.header_good_brand_image,null,false);
        brandImage = (ImageView) brandHeader.findViewById(R.id.brand_img);
        goodsListView.getRefreshableView().addHeaderView(brandHeader);

        // The results area stays hidden until list mode shows it or a goods reply succeeds.
        contentView.setVisibility(View.GONE);
        View rlMoods = rootView.findViewById(R.id.moods);
        rlMoods.setOnClickListener(this);
        selectedTab = rlMoods;
        rootView.findViewById(R.id.sales).setOnClickListener(this);
        rootView.findViewById(R.id.price).setOnClickListener(this);
        moodsText = (TextView) rootView.findViewById(R.id.tab_one);
        priceText = (TextView) rootView.findViewById(R.id.price_txt);
        // The price and sales tabs start with directions "1" and "0" in their tags; onClick reads
        // these tags to choose sortType.
        priceText.setTag("1");
        salesText = (TextView) rootView.findViewById(R.id.sales_txt);
        salesText.setTag("0");
        View content = rootView.findViewById(R.id.layout);//功能区layout
        goodsLayout = rootView.findViewById(R.id.goods_layout);

        loadingFooter = new LoadingFooter(getActivity());
        goodsListView.getRefreshableView().addFooterView(loadingFooter.getView());
        goodsListView.setMode(PullToRefreshBase.Mode.DISABLED);
        goodsAdapter = new GoodsAdapter(getActivity(),this);
        goodsListView.setAdapter(goodsAdapter);

        // Next-page trigger. The footer state blocks repeats while a page is loading or after the
        // end, and hasMore is cleared before the request so a second trigger cannot fetch the same
        // page. Example: page 1 returns 10 items and sets hasMore; reaching the end moves
        // pageNumber to 2 and asks for page 2; a reply of 4 items then turns the footer to TheEnd.
        goodsListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (loadingFooter.getState() == LoadingFooter.State.Loading || loadingFooter.getState() == LoadingFooter.State
                        .TheEnd) {
                    return;
                }
                loadingFooter.setState(LoadingFooter.State.Loading);

                // hasMore stays false until a reply marks more pages, so nothing is fetched before
                // the first page has arrived.
                if (hasMore) {
                    hasMore = false;
                    pageNumber += 1;

                    if(getActivity() instanceof GoodsListActivity)
                        loadGoods(pageNumber);
                    else{
                        // In search mode a next page needs a keyword and at least one result
                        // already loaded.
                        if(!TextUtils.isEmpty(keyword) && goodsList.size()>0)
                            searchGoods(keyword,pageNumber);
                    }
                } else {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }
            }
        });

        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer rows give null here, so only goods rows open the detail
                // screen.
                Goods item = (Goods) parent.getItemAtPosition(position);
                if(item!=null){
                    Intent intent = GoodsDetailActivity.createIntent(getActivity(),item.getId(),item.getName());
                    startActivity(intent);
                }
            }
        });

        // This header is attached to the history list only after loadHotKeys receives a non-empty
        // keyword list.
        hotHeaderView = inflater.inflate(R.layout.header_shop_hot,null,false);
        hotTagList = (TagListView) hotHeaderView.findViewById(R.id.tagview);
        hotTagList.setOnTagClickListener(this);
        searchHistoryList = (ListView) rootView.findViewById(R.id.search_history);
        historyAdapter = new SearchHistoryAdapter2();
        searchHistoryList.setAdapter(historyAdapter);
        searchHistoryList.setOnItemClickListener(this);

        typeId = getActivity().getIntent().getLongExtra("extra_type_id",-1);
        brandId = getActivity().getIntent().getLongExtra("extra_brand_id",-1);
        // Users with the permission see the first tab labelled for commission instead of
        // popularity; both labels start with direction "0".
        if ( ShoppingCartUtils.hasPermissionForUser( activity.getInterestId2() ) ) {
            moodsText.setText("佣金");
            moodsText.setTag("0");
        } else {
            moodsText.setText("人气");
            moodsText.setTag("0");
        }
        // List mode shows the results area and loads page one at once. Search mode waits for
        // search and fills the history area meanwhile.
        if(getActivity() instanceof GoodsListActivity){

            goodsLayout.setVisibility(View.VISIBLE);
            content.setPadding(0,0,0,0);
            contentView.setVisibility(View.VISIBLE);
            loadGoods(pageNumber);
        }else{
            brandImage.setVisibility(View.GONE);
            loadHotKeys();
            loadSearchHistory();
        }
    }

    /**
     * 分页加载商品列表
     */
    private void loadGoods(final int page) {
        // Builds the listing request from the user's role (iid and rid), the page, the fixed page
        // size, the current sort fields and any positive type or brand id.
        GoodsListParam param = new GoodsListParam();
        param.setIid(String.valueOf(AppApplication.getUserRole(activity.getInterestId2()).getInterestId()));
        param.setPageNumber(String.valueOf(page));
        param.setPageSize(String.valueOf(pageSize));
        param.setSortType(sortType);
        param.setSortColum(sortColumn);
        param.setRid(String.valueOf(AppApplication.getUserRole(  activity.getInterestId2()).getId()));

        if(typeId>0) param.setTypeId(String.valueOf(typeId));
        if(brandId>0) param.setBrandId(String.valueOf(brandId));

        // page is captured for each request, so the handlers can check whether their reply still
        // matches pageNumber.
        sendRequest(new ApiRequest(param, new MyResponseListener<GoodsListResponse>(activity) {
            @Override
            public void onResponse(GoodsListResponse response) {
                super.onResponse(response);
                // A reply for a page that is no longer the current one is dropped.
                if(page!=pageNumber)
                    return;
                if(response.isSuccess()){
                    contentView.setVisibility(View.VISIBLE);
                    // Page one replaces the list and updates the brand header; later pages only
                    // append.
                    if(pageNumber==1){
                        goodsList.clear();

                        if(!TextUtils.isEmpty(response.getBrand_image())){
                            brandImage.setVisibility(View.VISIBLE);
                            String imgUrl = response.getBrand_image();
                            Glide.with(getActivity()).load(imgUrl).placeholder(R.color.default_img)
                                    .into(brandImage);
                        }else{
                            brandImage.setVisibility(View.GONE);
                        }
                    }

                    goodsList.addAll(response.getGoods_info());
                    // A short page ends paging. With pageSize 10, a reply of 7 goods sets the
                    // footer to TheEnd (with 500 passed to setState) and leaves hasMore false,
                    // while a full page of 10 sets hasMore and returns the footer to Idle.
                    if(response==null || response.getGoods_info().size() < pageSize){
                        loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
                        hasMore = false;
                    }else{
                        hasMore = true;
                        loadingFooter.setState(LoadingFooter.State.Idle);
                    }

                    // An empty page-one result leaves the adapter as it was; selectTab clears the
                    // adapter before reloading.
                    if(goodsAdapter!=null && goodsList.size()>0){
                        goodsAdapter.setGoods(goodsList);
                    }
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // When a later page fails and is still current, pageNumber steps back and hasMore
                // is restored, so reaching the end retries that page. Example: page 3 fails,
                // pageNumber returns to 2, and the next trigger asks for 3 again. A failure on
                // page one changes nothing here.
                if(page>1 && page==pageNumber){
                    pageNumber = page - 1;
                    hasMore = true;
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }
            }
        }), page == 1);
    }

    /**
     * 标签选中回调
     */
    private void selectTab(View v) {
        // Marks the tapped tab selected, unselects the previous one, empties the shown goods and
        // restarts from page one. List mode calls loadGoods; search mode repeats search with the
        // current keyword, which resets pageNumber itself.
        v.setSelected(true);
        if (selectedTab != null) {
            if (selectedTab != v) {
                selectedTab.setSelected(false);
            }
        }
        selectedTab = v;

        if(goodsAdapter!=null){
            goodsAdapter.setGoods(null);
        }
        if(getActivity() instanceof GoodsListActivity) {

            pageNumber = 1;
            loadGoods(pageNumber);
        } else {
            search(keyword);
        }
    }

    /**
     * Handles every click this fragment listens to. The three sort tabs share one pattern: in
     * search mode they do nothing until a keyword exists. A tap on the already selected tab flips
     * its stored direction, while a tap on another tab reuses the direction in that tab's tag. All
     * arrows are then cleared, the chosen arrow is drawn, sortColumn is set and selectTab reloads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.foot_txt:
                showClearHistoryDialog();
                break;
            case R.id.moods:
                if(TextUtils.isEmpty(keyword) && !(getActivity() instanceof GoodsListActivity))
                    return;
                //有返佣权限情况下，返佣作为排序的字段，否则人气作为排序字段
                if (ShoppingCartUtils.hasPermissionForUser( activity.getInterestId2() )){
                    sortColumn = "1";
                } else {
                    sortColumn = "4";
                }
                clearTabIcons();
                // Example: price's tag starts as "1". A first tap on price, while another tab is
                // selected, sends sortType "1" with an up arrow. A second tap sees "1", switches
                // to ORDER_DESC "0", draws a down arrow and stores "0" in the tag.
                if(v==selectedTab){
                    if (moodsText.getTag().equals("1")){
                        sortType = ORDER_DESC;
                        moodsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.skin_store_home_page_down, 0);
                        moodsText.setTag(sortType);
                    }else {
                        moodsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.skin_store_home_page_up, 0);
                        sortType = ORDER_ASC;
                        moodsText.setTag(sortType);
                    }
                }else{
                    // Switching tabs keeps the tab's remembered direction and does not change its
                    // tag.
                    sortType = moodsText.getTag().toString();
                    if (moodsText.getTag().equals("1")){
                        moodsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.skin_store_home_page_up, 0);
                    }else{
                        moodsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.skin_store_home_page_down, 0);
                    }
                }
                selectTab(v);
                break;
            case R.id.sales:
                if(TextUtils.isEmpty(keyword) && !(getActivity() instanceof GoodsListActivity))
                    return;
                clearTabIcons();
                if(v==selectedTab){
                    if (salesText.getTag().equals("1")){
                        sortType = ORDER_DESC;
                        salesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.skin_store_home_page_down, 0);
                        salesText.setTag(sortType);
                    }else {
                        salesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.skin_store_home_page_up, 0);
                        sortType = ORDER_ASC;
                        salesText.setTag(sortType);
                    }
                }else{
                    sortType = salesText.getTag().toString();
                    if (salesText.getTag().equals("1")){
                        salesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.skin_store_home_page_up, 0);
                    }else{
                        salesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.skin_store_home_page_down, 0);
                    }
                }
                // Sales sorts by column "2" and price by "3"; the moods tab uses "1" or "4"
                // depending on the permission check.
                sortColumn = "2";

                selectTab(v);
                break;
            case R.id.price:
                if(TextUtils.isEmpty(keyword) && !(getActivity() instanceof GoodsListActivity))
                    return;
                clearTabIcons();
                if(v==selectedTab){
                    if (priceText.getTag().equals("1")){
                        sortType = ORDER_DESC;
                        priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.skin_store_home_page_down, 0);
                        priceText.setTag(sortType);
                    }else {
                        priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.skin_store_home_page_up, 0);
                        sortType = ORDER_ASC;
                        priceText.setTag(sortType);
                    }
                }else{
                    sortType = priceText.getTag().toString();
                    if (priceText.getTag().equals("1")){
                        priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.skin_store_home_page_up, 0);
                    }else{
                        priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.skin_store_home_page_down, 0);
                    }
                }
                sortColumn = "3";
                selectTab(v);
                break;
            case R.id.leftBtn:
                // Left button of the share dialog. Non-blank text is stored under a key for this
                // goods id, so reopening the dialog for the same goods prefills it, and the text
                // is then posted by recommendGoods. Blank or whitespace-only text shows a tip and
                // sends nothing.
                String recommend = shareDialog.getText();
                if( !TextUtils.isEmpty(recommend)
                        && !TextUtils.isEmpty( recommend.trim() ) ) {
                    // The reply and error handlers in recommendGoods hide this progress.
                    shareDialog.showProgress();
                    try {
                        //存储
                        String key = GoodsPrefs.getRecommendKey(goodsId);
                        PrefsUtil.putString3(key,recommend);
                        recommendGoods(recommend,goodsId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtils.showTip(activity,"输入的内容不能为空");
                    return;
                }
                break;
            case R.id.rightBtn:
                // The right button shares the card at once with an empty recommendation and sends
                // no request.
                if(card!=null){
                    shareDialog.dismiss();
                    addRecommendToCard("");
                    CardShareDialogFactory.create().shareCard(activity,card);
                }
                break;
        }
    }

    /**
     * Resets all three tab arrows to the empty icon before the chosen tab draws its own arrow.
     */
    private void clearTabIcons() {
        moodsText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.shopping_home_page_empty,0);
        salesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shopping_home_page_empty, 0);
        priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shopping_home_page_empty, 0);
    }

    /**
     * After confirmation, deletes all cached history of type 0 for the current role's id and
     * interest id, then empties the adapter and removes the footer.
     */
    private void showClearHistoryDialog() {
        final TextDialog dialog = new TextDialog().create(getActivity());
        dialog.setTitle("是否清除所有历史记录?");
        dialog.addButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.addButton("删除", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                HistoryHomePageCache.removeHistoryOfType(AppApplication.getUserRole(activity.getInterestId2()).getId(),
                        AppApplication.getUserRole(activity.getInterestId2()).getInterestId(),0);

                if(historyAdapter!=null){
                    // With a null list, getCount returns zero, so no history rows remain.
                    historyAdapter.setItems(null);
                    removeSearchFooter();
                }
            }
        }, getResources().getColor(R.color.red));
    }

    /**
     * Adds the item to the user's store. requesting is shared with removeFromStore, so further
     * taps are ignored while either request is in flight; both the reply and the error handler
     * clear the flag.
     */
    public void addToStore(final Goods item){
        if(!requesting) {
            requesting = true;
            GoodsAddStoreParam param = new GoodsAddStoreParam();
            param.setIid(AppApplication.getUserRole(activity.getInterestId2()).getInterestId());
            param.setRid(AppApplication.getUserRole(activity.getInterestId2()).getId());
            param.setId(item.getId());

            sendRequest(new ApiRequest(param, new MyResponseListener<GoodsAddStoreResponse>(getActivity()) {
                @Override
                public void onResponse(GoodsAddStoreResponse response) {
                    super.onResponse(response);
                    if (response.isSuccess()) {
                        if (goodsAdapter != null) {
                            // The flag is set on the passed item and the adapter is redrawn, with
                            // no reload of the list.
                            item.setIsInShop(true);
                            goodsAdapter.notifyDataSetChanged();
                        }
                    }

                    // The flag is cleared even when the reply reports failure.
                    requesting = false;
                }
            }, new MyResponseErrorListener(getActivity()) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    requesting = false;
                }
            }), false);
        }
    }

    /**
     * hasMore is true only after a full-page reply and is cleared when a next page is requested;
     * requesting guards the store add and remove requests.
     */
    private boolean hasMore;
    private boolean requesting;

    /**
     * Mirrors addToStore: on success it marks the item as not in the shop and redraws the list.
     * requesting is cleared on reply and on error alike.
     */
    public void removeFromStore(final Goods item){
        if(!requesting) {
            requesting = true;
            GoodsDelStoreParam param = new GoodsDelStoreParam();
            param.setIid(AppApplication.getUserRole(activity.getInterestId2()).getInterestId());
            param.setRid(AppApplication.getUserRole(activity.getInterestId2()).getId());
            param.setId(item.getId());
            sendRequest(new ApiRequest(param, new MyResponseListener<GoodsDelStoreResponse>(getActivity()) {
                @Override
                public void onResponse(GoodsDelStoreResponse response) {
                    super.onResponse(response);
                    if (response.isSuccess()) {
                        if (goodsAdapter != null) {
                            item.setIsInShop(false);
                            goodsAdapter.notifyDataSetChanged();
                        }

                    }
                    requesting = false;
                }
            }, new MyResponseErrorListener(getActivity()) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    requesting = false;
                }
            }), false);
        }
    }

    /**
     * Entry point for the search screen. An empty keyword hides the results and empties the
     * adapter; otherwise the goods area is shown and paging restarts at page one. The keyword is
     * kept so that the sort tabs and next pages can reuse it.
     */
    public void search(String keyword){
        this.keyword = keyword;
        if(TextUtils.isEmpty(this.keyword)){
            contentView.setVisibility(View.GONE);
            if(goodsAdapter!=null){
                goodsAdapter.setGoods(null);
            }
            return;
        }
        goodsLayout.setVisibility(View.VISIBLE);
        pageNumber = 1;
        searchGoods(keyword,pageNumber);
    }
    /**
     * 从searchgoodsactivity中加载
     */
    private void searchGoods(String keyword,final int page){
        // Uses the same request fields as loadGoods, plus the keyword as content, and adds no type
        // or brand filter.
        SearchGoodsParam param = new SearchGoodsParam();
        param.setIid(String.valueOf(AppApplication.getUserRole(activity.getInterestId2()).getInterestId()));
        param.setPageNumber(String.valueOf(page));
        param.setPageSize(String.valueOf(pageSize));
        param.setSortType(sortType);
        param.setRid(String.valueOf(AppApplication.getUserRole(activity.getInterestId2()).getId()));
        param.setSortColum(sortColumn);
        param.setContent(keyword);

        sendRequest(new ApiRequest(param, new MyResponseListener<SearchGoodsResponse>(activity) {
            @Override
            public void onResponse(SearchGoodsResponse response) {
                super.onResponse(response);
                // A reply for a page that is no longer the current one is dropped.
                if(page!=pageNumber)
                    return;
                if (response.isSuccess()) {
                    contentView.setVisibility(View.VISIBLE);
                    // Unlike loadGoods, page one here has no brand header to update.
                    if(pageNumber==1){
                        goodsList.clear();
                    }
                    goodsList.addAll(response.getGoods_info());

                    if(response==null || response.getGoods_info().size() < pageSize){
                        loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
                        hasMore = false;
                    } else {
                        hasMore = true;
                        loadingFooter.setState(LoadingFooter.State.Idle);
                    }

                    if(goodsAdapter!=null && goodsList.size()>0){
                        goodsAdapter.setGoods(goodsList);
                    }

                    // An empty first result clears the list and shows a nothing-found toast. A
                    // later page can only be requested when goodsList already holds items, so this
                    // fires only on page one.
                    if(goodsList.size()==0){
                        if(goodsAdapter!=null)
                            goodsAdapter.setGoods(null);
                        CommonUtils.showToast(getActivity(),"暂未搜索到对应的内容");
                    }
                }
            }
        },new MyResponseErrorListener(activity){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if(page>1 && page==pageNumber){
                    pageNumber = page - 1;
                    hasMore = true;
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }
            }
        }),page==1);
    }
    /**
     * Fetches hot keywords for the role. When any come back, the adapter is detached, the header
     * is added and the adapter is set again, because older Android versions reject headers added
     * after setAdapter. A failure only runs the base error handling.
     */
    private void loadHotKeys() {
        GoodsHotsKeyParam param = new GoodsHotsKeyParam();
        param.setIid(AppApplication.getUserRole(activity.getInterestId2()).getInterestId());
        param.setRid(AppApplication.getUserRole(activity.getInterestId2()).getId());
        sendRequest(new ApiRequest(param, new MyResponseListener<GoodsHotKeyResponse>(getActivity()) {
            @Override
            public void onResponse(GoodsHotKeyResponse response) {
                super.onResponse(response);
                if(response.isSuccess()){
                    List<String> tags = response.getRet();
                    if(tags!=null && tags.size()>0) {
                        searchHistoryList.setAdapter(null);
                        searchHistoryList.addHeaderView(hotHeaderView);
                        searchHistoryList.setAdapter(historyAdapter);
                    }
                    // A non-null but empty list still reaches setHotTags, which then clears the
                    // tags.
                    if(tags!=null)
                        setHotTags(tags);
                }
            }
        },new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }), false);
    }

    /**
     * Reads type 0 history for the current role on a background thread via AsyncTask. Back on the
     * main thread it shows the entries with the clear-all footer; a null or empty result leaves
     * the list untouched.
     */
    public void loadSearchHistory(){
        CommonUtils.executeTask(new AsyncTask<Object, Object, List<HistoryHomePage>>(){
            @Override
            protected List<HistoryHomePage> doInBackground(Object... objects) {
                return HistoryHomePageCache.loadHistory(
                        AppApplication.getUserRole(activity.getInterestId2()).getId(),
                        AppApplication.getUserRole(activity.getInterestId2()).getInterestId(), 0);
            }

            @Override
            protected void onPostExecute(List<HistoryHomePage> data) {
                super.onPostExecute(data);
                if(data!=null && historyAdapter!=null){
                    if(data!=null && data.size()>0) {
                        historyAdapter.setItems(data);
                        showSearchFooter();
                        historyAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Object[0]);
    }

    /**
     * The footer is inflated once and reused, and it is added only while the list has no footer,
     * so repeated calls never stack it. Its text view routes clicks to onClick, which opens the
     * clear-all dialog.
     */
    private void showSearchFooter() {
        if(footerView==null){
            footerView = inflater.inflate(R.layout.footer_seacher_home,null,false);
            View footerTxt = footerView.findViewById(R.id.foot_txt);
            footerTxt.setOnClickListener(this);
        }
        if(searchHistoryList.getFooterViewsCount()==0){
            searchHistoryList.addFooterView(footerView);
        }
    }

    /**
     * Does nothing if the footer was never created.
     */
    private void removeSearchFooter(){
        if(footerView!=null){
            searchHistoryList.removeFooterView(footerView);
        }
    }

    /**
     * Rebuilds the tags from the keyword strings. Each tag takes its index as id, is marked
     * checked, and gets the same background and text size.
     */
    private void setHotTags(List<String> hotTags) {
        tags.clear();
        for (int i = 0; i<hotTags.size(); i++) {
            Tag tag = new Tag();
            tag.setId(i);
            tag.setChecked(true);
            tag.setTitle(hotTags.get(i));
            tag.setBackgroundResId(R.drawable.skin_tag_bg);
            tag.setTextSize(13.3f);
            tags.add(tag);
        }
        hotTagList.setTags(tags);
    }

    /**
     * goodsId is the goods whose share dialog is open; it is used for the recommendation key and
     * request. card is the share card built for that goods, also shared by the right button.
     */
    private long goodsId;
    private CommonCard card;

    /**
     * Records the goods id, creates the input dialog once with this fragment as both button
     * listeners, and rebuilds the card. The stored recommendation is loaded only when the dialog's
     * text is empty, so text typed earlier in the same dialog is kept across openings.
     */
    public void showShareDialog(Goods item) {
        goodsId = item.getId();
        if(shareDialog==null){
            shareDialog = new InputDialog(getActivity());
            shareDialog.setLeftListener(this);
            shareDialog.setRightListener(this);
        }
        buildShareCard(item);
        if(card!=null) {
            if( TextUtils.isEmpty( shareDialog.getText() ) ) {
                //预编辑
                String prevRecommend = PrefsUtil.getString3(GoodsPrefs.getRecommendKey(goodsId), "");
                shareDialog.setText(prevRecommend);
            }

            shareDialog.setImage(card.getCardImage());
            shareDialog.show();
        }else{
            // When the card is null only this toast is shown and the dialog stays closed.
            CommonUtils.showToast(activity,"数据解析失败");
        }
    }

    /**
     * The click JSON's "p" entry is itself a JSON string, so it is parsed, given goodsRecommend,
     * and serialized back into "p". Example: {"aid":26,"p":"{\"goodsId\":...}"} keeps its shape
     * with goodsRecommend added inside the p string. A parse error is printed and the card is not
     * updated.
     */
    private void addRecommendToCard(String recommend){
        try {
            if(card!=null) {
                String click = card.getCardClick();
                JSONObject json = new JSONObject(click);
                String p = json.optString("p");
                JSONObject pJson = new JSONObject(p);
                pJson.put("goodsRecommend",recommend);
                json.put("p",pJson.toString());
                card.setCardClick(json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the share card from the item: title, image and a price description, plus a click JSON
     * whose "p" holds the goods data as a string. The goods id in that data is encoded together
     * with the role id by GoodsIdCodec. Any exception is swallowed.
     */
    private void buildShareCard(Goods item) {
        try {
            String goodsId = GoodsIdCodec.encode(item.getId(), AppApplication.getUserRole(activity.getInterestId2()).getId());
            card = new CommonCard();
            card.setCardType(0);
            card.setCardTitle(item.getName());
            card.setCardImage(item.getImage());
            // The description is the real price after a yuan sign.
            card.setCardDescr("¥ " + item.getRealPrice());
            JSONObject json = new JSONObject();
            json.put("goodsId", goodsId);
            json.put("goodsPrice", item.getPrice());
            json.put("goodsRealPrice", item.getRealPrice());
            json.put("goodsLikeNumber", item.getCheer_count());

            JSONObject cardClick = new JSONObject();
            try {
                cardClick.put("aid", 26);
                cardClick.put("p", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            card.setCardClick(cardClick.toString());
        } catch (Exception e) {
        }
    }


    /**
     * Posts the recommendation text for the goods. On success the dialog closes and the card is
     * shared with the text added. On failure only the progress is hidden, so the dialog stays open
     * for another try.
     */
    private void recommendGoods(final String content,final long goodsId) {
        RecommendParam param = new RecommendParam();
        param.setIid(String.valueOf(AppApplication.getUserRole(activity.getInterestId2()).getInterestId()));
        param.setRid(String.valueOf(AppApplication.getUserRole(activity.getInterestId2()).getId()));
        param.setContent(content);
        param.setGoodsId(goodsId);
        sendRequest(new ApiRequest(param, new MyResponseListener<RecommendResponse>(activity) {
            @Override
            public void onResponse(RecommendResponse response) {
                super.onResponse(response);
                shareDialog.hideProgress();
                if(response.isSuccess()){

                    shareDialog.dismiss();
                    if(card!=null){

                        addRecommendToCard(content);
                        CardShareDialogFactory.create().shareCard(activity,card);
                    }
                }
            }
        },new MyResponseErrorListener(activity){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                shareDialog.hideProgress();
            }
        }));
    }

    /**
     * Created lazily by showShareDialog; the left and right button cases in onClick use it.
     */
    private com.zenvolio.app.view.dialog.InputDialog shareDialog;

    /**
     * Hides goodsLayout, which list mode and search show; it does nothing before onViewCreated has
     * set goodsLayout.
     */
    public void hideGoodsLayout() {
        if(goodsLayout!=null){
            goodsLayout.setVisibility(View.GONE);
        }
    }
}
