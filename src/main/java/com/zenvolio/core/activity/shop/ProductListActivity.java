/*
 * Shows a scrollable list of products in one of four modes chosen from the launching intent: a
 * paged, sortable two-column grid of ordinary or keyword-searched products, a one-shot list of
 * activity-deal products, a linear list of auction products, or a linear list of the user's own
 * auctions. initData reads the extras into searchCondition, extraData and productType and starts
 * the matching load. Each load callback fills productList and calls showProductList, which builds
 * a fresh adapter and layout manager and wires item clicks, load-more and the blank-view retry.
 * searchCondition is the shared state: its page, all-loaded flag, sort number and price-direction
 * flag are changed by the sort clicks and load-more and read back in the callbacks. The non-grid
 * modes set the all-loaded flag after their single reply, so their load-more listener does nothing
 * afterwards.
 */
package com.zenvolio.core.activity.shop;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.adapter.AuctionAdapter;
import com.zenvolio.core.adapter.HeaderFooterAdapter;
import com.zenvolio.core.adapter.ProductListAdapter;
import com.zenvolio.core.bean.ActionProduct;
import com.zenvolio.core.bean.Cart;
import com.zenvolio.core.bean.MineActionProductData;
import com.zenvolio.core.bean.Product;
import com.zenvolio.core.bean.ProductData;
import com.zenvolio.core.bean.ResponseData;
import com.zenvolio.core.bean.SearchCondition;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.view.BlankView;
import com.zenvolio.core.view.LoadingMoreView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * Extends BaseActivity, whose constructor receives the layout id; the inherited context and
 * consumer are used by every request and navigation here.
 */
public class ProductListActivity extends BaseActivity {

    @BindView(R.id.iv_month_right)
    ImageView ivBack;
    @BindView(R.id.smv_date)
    TextView tvTitle;
    @BindView(R.id.tv_join_noti)
    TextView tvSortDefault;
    @BindView(R.id.et_mark)
    TextView tvSortSale;
    @BindView(R.id.tabs)
    RecyclerView rvProductGrid;
    @BindView(R.id.tv_activity_contact)
    LinearLayout llFilterType;
    @BindView(R.id.ll_select_member)
    TextView tvTitleCopy;

    private ProductService productService;
    /**
     * Rebuilt on every showProductList call in grid mode; when a later page arrives, the load
     * callback appends to productList and notifies the current instance.
     */
    private ProductListAdapter productAdapter;
    /**
     * Used for product types 1 and 3 instead of the grid adapter, and also rebuilt on each
     * showProductList call.
     */
    private AuctionAdapter auctionAdapter;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Backing list handed to whichever adapter is current; set to null before a reload, replaced
     * when page 1 or a one-shot reply arrives, and appended to in place for later grid pages.
     */
    private List<Product> productList;
    /**
     * Holds the query map, keyword, page number, sort number, price direction and the all-loaded
     * flag; created with the activity so it exists before initData fills it.
     */
    private SearchCondition searchCondition = new SearchCondition();
    private BlankView blankView;
    private LoadingMoreView loadingMoreView;

    /**
     * Value of the "data" extra; when non-empty outside types 1 and 3 it selects the
     * activity-product mode, and it is the argument of the auction and activity requests.
     */
    private String extraData = null;

    /**
     * Kept from the last my-auctions reply so the order action can read the auction id at the same
     * position as in productList.
     */
    private MineActionProductData mineActionProductData;
    /**
     * Value of the "type" extra, -1 when absent; 1 and 3 select the linear auction layouts, any
     * other value the grid or activity layout.
     */
    private int productType;

    public ProductListActivity() {
        super(ResourceIds.layout.activity_product_list, 5);
    }

    /**
     * Colours the default tab, or shows a price-direction arrow on the sale tab. Choosing the sale
     * tab also flips searchCondition's orderPriceUp flag, and onViewClicked reads the flag only
     * after this call, so each tap alternates the direction. Example: with the flag true the up
     * arrow is drawn and the flag becomes false.
     */
    private void highlightSortTab(int id) {
        if (id == ResourceIds.id.tv_sort_default) {
            tvSortDefault.setTextColor(Color.parseColor("#eeb173"));
            // Clearing the arrow leaves only the default tab looking selected.
            tvSortSale.setCompoundDrawables(null, null, null, null);
        } else {
            tvSortDefault.setTextColor(Color.GRAY);
            Drawable drawableUp = ContextCompat.getDrawable(context, ResourceIds.drawable.icon_order_up);
            // setCompoundDrawables draws nothing for drawables without bounds, so each arrow is
            // given its minimum size first.
            drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
            Drawable drawableDown = ContextCompat.getDrawable(context, ResourceIds.drawable.icon_order_down);
            drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
            if (searchCondition.isOrderPriceUp()) {
                tvSortSale.setCompoundDrawables(drawableUp, null, null, null);
                searchCondition.setOrderPriceUp(false);
            } else {
                tvSortSale.setCompoundDrawables(drawableDown, null, null, null);
                searchCondition.setOrderPriceUp(true);
            }
        }
    }

    /**
     * Fetches the user's auctions in one request and copies each entry's status, price and pay
     * status onto its nested Product before adding that product to productList. The list keeps
     * reply order, so position pos in productList matches entry pos in mineActionProductData.
     */
    private void loadMyAuctions() {
        productService.queryMineAuctionProduct()
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<MineActionProductData>(context, consumer) {
                    @Override
                    public void onSuccess(MineActionProductData data) {
                        mineActionProductData = data;
                        productList = new ArrayList<Product>();
                        for (MineActionProductData.DataBean datab : data.getData()) {
                            datab.getProduct().setAuctionStatus(datab.getStatus());
                            datab.getProduct().setAuctionPrice(datab.getPrice());
                            datab.getProduct().setAuctionPayStatus(datab.getIsPay());
                            productList.add(datab.getProduct());
                        }
                        // The whole set arrives at once, so paging is marked finished and the
                        // footer switches to its finished text.
                        searchCondition.setAll(true);
                        loadingMoreView.setLoadingText("已加载完毕", false);
                        showProductList();
                    }
                });
    }

    // 加载商品列表
    private void loadProducts(final boolean progress) {
        // A reply for a page that is no longer the current one (the sort changed meanwhile) is dropped.
        final int page = searchCondition.getPage();

        // A non-empty keyword switches to the search endpoint; both endpoints take the same query
        // map and their replies are handled identically.
        if (TextUtils.isEmpty(searchCondition.getKeyword())) {
            productService.queryProductList(searchCondition.getQueryMap())
                    .doOnSubscribe(progress ? consumer : new Action0() {
                        @Override
                        public void call() {
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CustomSubscriber<ProductData>(context, consumer) {
                        @Override
                        public void onSuccess(ProductData productListData) {
                            if (page != searchCondition.getPage()) {
                                return;
                            }
                            // Page 1 replaces the list and rebuilds the adapter through
                            // showProductList; later pages append in place and only notify the
                            // existing adapter.
                            if (searchCondition.getPage() == 1) {
                                productList = productListData.getData();
                                showProductList();
                            } else {
                                // An empty later page is the end signal: the all-loaded flag stops
                                // further load-more requests. Example: page 3 returning no items
                                // leaves pages 1 and 2 shown and sets all to true.
                                if (productListData.getData().size() > 0) {
                                    productList.addAll(productListData.getData());
                                    productAdapter.notifyDataSetChanged();
                                } else {
                                    searchCondition.setAll(true);
                                    loadingMoreView.setLoadingText("已加载完毕", false);
                                }
                            }
                        }
                    });
        } else {
            productService.searchProductList(searchCondition.getQueryMap())
                    .doOnSubscribe(progress ? consumer : new Action0() {
                        @Override
                        public void call() {
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CustomSubscriber<ProductData>(context, consumer) {
                        @Override
                        public void onSuccess(ProductData productListData) {
                            if (page != searchCondition.getPage()) {
                                return;
                            }
                            if (searchCondition.getPage() == 1) {
                                productList = productListData.getData();
                                showProductList();
                            } else {
                                if (productListData.getData().size() > 0) {
                                    productList.addAll(productListData.getData());
                                    productAdapter.notifyDataSetChanged();
                                } else {
                                    searchCondition.setAll(true);
                                    loadingMoreView.setLoadingText("已加载完毕", false);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Fetches auction products for extraData and converts each ActionProduct into a Product,
     * passing the title for both text arguments and the prices through floatValue. The step price,
     * begin price and auction id are set afterwards, and that id is what the item click sends as
     * "bid".
     */
    private void loadAuctionProducts() {
        productService.queryAuctionProduct(extraData)
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<ResponseData<List<ActionProduct>>>(context, consumer) {
                    @Override
                    public void onSuccess(ResponseData<List<ActionProduct>> data) {
                        productList = new ArrayList<Product>();
                        for (ActionProduct product : data.getData()) {
                            Product p = new Product(product.getPid(), product.getPImg(), product.getPTitle(), 0, product.getPTitle(), product.getpOriginalPrice().floatValue(), product.getpSalesPrice().floatValue(), product.getpActivityPrice(), null);
                            p.setStepPrice(product.getStepPrice());
                            p.setBeginPrice(product.getBeginPrice());
                            p.setBid(product.getId());
                            productList.add(p);
                        }
                        // All items come in one reply, so the all-loaded flag turns the later
                        // load-more callback into a no-op.
                        searchCondition.setAll(true);
                        loadingMoreView.setLoadingText("已加载完毕", false);
                        showProductList();
                    }
                });
    }

    /**
     * Same conversion as loadAuctionProducts but without the auction fields, for the
     * activity-product mode entered when extraData is non-empty.
     */
    private void loadActionProducts() {
        productService.queryActionProduct(extraData)
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<ResponseData<List<ActionProduct>>>(context, consumer) {
                    @Override
                    public void onSuccess(ResponseData<List<ActionProduct>> data) {
                        productList = new ArrayList<>();
                        for (ActionProduct product : data.getData()) {
                            Product p = new Product(product.getPid(), product.getPImg(), product.getPTitle(), 0, product.getPTitle(), product.getpOriginalPrice().floatValue(), product.getpSalesPrice().floatValue(), product.getpActivityPrice(), null);
                            productList.add(p);
                        }
                        searchCondition.setAll(true);
                        loadingMoreView.setLoadingText("已加载完毕", false);
                        showProductList();
                    }
                });
    }

    /**
     * Builds a new adapter over the current productList on every call, so it must run only after
     * productList is set. Page-1 and one-shot loads call it, while later grid pages only notify
     * the existing adapter. A non-empty keyword becomes the title text.
     */
    private void showProductList() {
        if (!TextUtils.isEmpty(searchCondition.getKeyword())) {
            tvTitle.setText(searchCondition.getKeyword());
        }

        // Types 1 and 3 use a one-column linear list; type 3 also gets the order action.
        if (productType == 1 || productType == 3) {
            linearLayoutManager = new LinearLayoutManager(context);
            if (productType == 3) {
                auctionAdapter = new AuctionAdapter(context, productList, true);
                auctionAdapter.setListener(new AuctionAdapter.OnAuctionActionListener() {
                    @Override
                    public void onGetAuction(int pos) {
                        // Positions at or past the loaded item count are ignored.
                        if (productList.size() > pos) {
                            Intent i = new Intent(context, SubmitOrderActivity.class);
                            Product product = productList.get(pos);
                            List<Cart> cart = new ArrayList<>();
                            // Builds a one-item cart with quantity 1 priced at the auction price
                            // and passes it as JSON under "data", together with the auction id
                            // from the same position in mineActionProductData.
                            cart.add(new Cart(product.getDescribe(), product.getProductImg(), 1, product.getPid(), product.getAuctionPrice().floatValue()));
                            i.putExtra("data", new Gson().toJson(cart));
                            i.putExtra("auctionId", mineActionProductData.getData().get(pos).getId());
                            startActivity(i);
                        }
                    }
                });
            } else {
                auctionAdapter = new AuctionAdapter(context, productList);
            }
            // The blank view and loading footer are created once in initData and reused across
            // rebuilds.
            auctionAdapter.setEmptyView(blankView);
            auctionAdapter.setFooterView(loadingMoreView);
            rvProductGrid.setLayoutManager(linearLayoutManager);
            rvProductGrid.setAdapter(auctionAdapter);
            // 设置点击监听器，用于跳转活动详情页
            auctionAdapter.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取点击位置
                    int pos = rvProductGrid.getChildAdapterPosition(v);
                    // 获得活动id
                    if (productList.size() > pos && productType != 3) {
                        // Only type 1 opens the auction page, so taps on a type 3 row do nothing;
                        // the size check skips positions at or past the product count.
                        Intent i = new Intent(context, AuctionActivity.class);
                        i.putExtra("bid", productList.get(pos).getBid());
                        startActivity(i);
                    }
                }
            });
            // 设置加载更多监听器，searchCondition.isAll()为false时加载下一页
            auctionAdapter.setOnLoadMoreListener(new HeaderFooterAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!searchCondition.isAll()) {
                        searchCondition.setPage(searchCondition.getPage() + 1);
                        loadAuctionProducts();
                    }
                }
            });
            // Retrying from the empty view restarts at page 1 and reloads with the loader that
            // matches the type.
            blankView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    productList = null;
                    searchCondition.setPage(1);
                    if (productType == 3) {
                        loadMyAuctions();
                    } else {
                        loadAuctionProducts();
                    }
                }
            });
        } else {
            // Grid mode for ordinary and activity products, laid out in two columns.
            productAdapter = new ProductListAdapter(productList, context);
            productAdapter.setEmptyView(blankView);
            productAdapter.setFooterView(loadingMoreView);
            gridLayoutManager = new GridLayoutManager(context, 2);
            rvProductGrid.setLayoutManager(gridLayoutManager);
            rvProductGrid.setAdapter(productAdapter);
            // 设置点击监听器，用于跳转商品详情页
            productAdapter.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取点击位置
                    int pos = rvProductGrid.getChildAdapterPosition(v);
                    // 获得商品id
                    if (productList.size() > pos) {
                        // Runs only after the size check, so positions at or past the product
                        // count never reach the product-id lookup.
                        Intent i = new Intent(context, ProductDetailActivity.class);
                        i.putExtra("productId", productList.get(pos).getPid());
                        startActivity(i);
                    }
                }
            });
            // 设置加载更多监听器，searchCondition.isAll()为false时加载下一页
            productAdapter.setOnLoadMoreListener(new HeaderFooterAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!searchCondition.isAll()) {
                        searchCondition.setPage(searchCondition.getPage() + 1);
                        loadProducts(false);
                    }
                }
            });
            // 视图类型1和2占满两列，其余占一列
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: a position whose view type is 2 returns span 2 and fills a whole
                    // row of the 2-column grid; any other type takes one column.
                    switch (productAdapter.getItemViewType(position)) {
                        case 1:
                        case 2:
                            return 2;
                        default:
                            return 1;
                    }
                }
            });
            // Retrying clears the page and all-loaded flag so the paged loader starts over; with a
            // non-empty extraData the activity products are reloaded instead.
            blankView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    productList = null;
                    searchCondition.setPage(1);
                    searchCondition.setAll(false);
                    if (TextUtils.isEmpty(extraData)) {
                        loadProducts(true);
                    } else {
                        loadActionProducts();
                    }
                }
            });
        }

    }

    /**
     * Prepares state in the order the loaders need. The blank and footer views, the query map, the
     * service and the keyword all exist before any load starts, because the load callbacks and the
     * endpoint choice read them. The "type" extra then picks the mode, its loader and which header
     * views show.
     */
    @Override
    public void initData() throws Exception {
        blankView = new BlankView(this);
        loadingMoreView = new LoadingMoreView(this);
        // The "condition" extra is cast to a raw Map and becomes the request query map.
        searchCondition.setQueryMap((Map) getIntent().getSerializableExtra("condition"));
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        extraData = getIntent().getStringExtra("data");
        // Setting the keyword before loading makes loadProducts pick the search endpoint when the
        // "input" extra is non-empty.
        searchCondition.setKeyword(getIntent().getStringExtra("input"));

        productType = getIntent().getIntExtra("type",-1);
        // Modes with a fixed title hide the sort bar and keyword title and show tvTitleCopy
        // instead.
        if(productType == 1) {
            loadAuctionProducts();
            tvTitleCopy.setText("聚竞拍");
            tvTitleCopy.setVisibility(View.VISIBLE);
            llFilterType.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
        } else if(productType == 3) {
            loadMyAuctions();
            tvTitleCopy.setText("我的竞拍");
            tvTitleCopy.setVisibility(View.VISIBLE);
            llFilterType.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
        }else {
            // Plain grid mode keeps the sort bar and keyword title visible.
            if(TextUtils.isEmpty(extraData)) {
                loadProducts(true);
                tvTitleCopy.setVisibility(View.GONE);
                llFilterType.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
            }else {
                loadActionProducts();
                tvTitleCopy.setText("聚划算");
                tvTitleCopy.setVisibility(View.VISIBLE);
                llFilterType.setVisibility(View.GONE);
                tvTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Single handler for back, title and the two sort tabs, told apart by view id.
     */
    @OnClick({R.id.iv_back, R.id.tv_title, R.id.tv_sort_default, R.id.tv_sort_sale})
    public void onViewClicked(View view) {
        if (view.getId() == ResourceIds.id.iv_back) {
            finish();
        } else if (view.getId() == ResourceIds.id.tv_title) {
            // Tapping the title reopens search with the current keyword and closes this list, so a
            // new search starts a new list screen.
            Intent i = new Intent(context, SearchActivity.class);
            if (!TextUtils.isEmpty(searchCondition.getKeyword())) {
                i.putExtra("input", searchCondition.getKeyword());
            }
            startActivity(i);
            finish();
        } else if (view.getId() == ResourceIds.id.tv_sort_default) {
            // Resets to sort 0, page 1 and the ascending price flag, and clears the list before a
            // progress load. Setting the flag to true means the next sale-tab tap shows the up
            // arrow first.
            productList = null;
            searchCondition.setSortNum(0);
            searchCondition.setPage(1);
            searchCondition.setAll(false);
            searchCondition.setOrderPriceUp(true);
            highlightSortTab(ResourceIds.id.tv_sort_default);
            loadProducts(true);
        } else if (view.getId() == ResourceIds.id.tv_sort_sale) {
            // highlightSortTab runs before the sort number is chosen and flips the price flag, so
            // the request uses the flipped value. Example: with the flag true before the tap, the
            // up arrow is drawn, the flag becomes false and sortNum 2 is sent; the next tap draws
            // the down arrow and sends sortNum 1.
            highlightSortTab(ResourceIds.id.tv_sort_sale);
            productList = null;
            searchCondition.setPage(1);
            searchCondition.setAll(false);
            if (searchCondition.isOrderPriceUp()) {
                searchCondition.setSortNum(1);
            } else {
                searchCondition.setSortNum(2);
            }
            loadProducts(true);
        }
    }
}
