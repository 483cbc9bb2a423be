/*
 * Builds the shop home screen: a two-column product grid whose header is a view inflated once,
 * holding a banner, hot-product and brand rows, two promo entries and shortcut buttons, with a
 * loading footer below. bindViews creates the service and wires the header. loadHomeData then
 * requests the home data, and when a response with data arrives, showData fills each header
 * section and rebuilds the adapter. Pull-to-refresh calls loadHomeData again, so every fill step
 * clears or replaces what it drew before. Banner auto-turning starts in onResume and stops in
 * onPause, and the static openAction maps banner action strings to screens.
 */
package com.zenvolio.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.zenvolio.app.module.base.integral.activity.PayIntegralActivity;
import com.zenvolio.app.module.base.integral.activity.SignInActivity;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.activity.shop.CartActivity;
import com.zenvolio.core.activity.shop.CouponActivity;
import com.zenvolio.core.activity.shop.FilterActivity;
import com.zenvolio.core.activity.shop.ProductDetailActivity;
import com.zenvolio.core.activity.shop.ProductListActivity;
import com.zenvolio.core.adapter.ProductListAdapter;
import com.zenvolio.core.bean.BuyData;
import com.zenvolio.core.bean.Product;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.http.rx.CustomConsumer;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.util.ImageLoader;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.ItemBrand;
import com.zenvolio.core.view.ItemHotProduct;
import com.zenvolio.core.view.LoadingMoreView;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 商城主界面
 */
public class ShopFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private Context context;
    /**
     * Holds the latest response that carried data. showData, the promo clicks in onClick and the
     * banner click listener all read it at the time they run.
     */
    private BuyData buyData;
    private ProductService productService;
    /**
     * The header is inflated once, and the same view is handed to every adapter that showData
     * creates.
     */
    private View headerView;
    private GridLayoutManager gridLayoutManager;
    private ProductListAdapter productAdapter;
    private ConvenientBanner banner;
    private FlexboxLayout typeLayout;
    private FlexboxLayout goodsLayout;
    private FlexboxLayout brandsLayout;
    private CustomConsumer consumer;
    private LoadingMoreView loadingView;
    private ImageView actionPic;
    private ImageView juhuasuanImage;
    private ImageView jujingpaiImage;
    private TextView juhuasuanTitle;
    private TextView jujingpaiTitle;
    private LinearLayout juhuasuanLayout;
    private LinearLayout jujingpaiLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getContext();

        View view = inflater.inflate(R.layout.fragment_shop, container, false);


        return view;
    }

    /**
     * banner is bound in bindViews, which runs from onViewCreated, so it exists whenever the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        banner.stopTurning();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);

        loadHomeData();
    }

    /**
     * A response is kept only when both it and its data are non-null. An empty response leaves the
     * previous content in place, but the refresh spinner is cleared in either case.
     */
    private void loadHomeData() {
        productService.queryHomeData().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<BuyData>(context) {
                    @Override
                    public void onNext(BuyData buyData) {
                        if (buyData != null && buyData.getData() != null) {
                            ShopFragment.this.buyData = buyData;
                            showData();
                            loadingView.setLoadingText("加载完毕", false);
                        }
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    private void bindViews(View view) {
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        consumer = new CustomConsumer(context);
        loadingView = new LoadingMoreView(context);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_shop_content);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_main);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads everything through the same path as the first load. New results replace
                // the views because each show method clears or rebuilds its part.
                loadHomeData();
            }
        });

        // Inflated with no parent, so it is not attached to the layout here. It becomes visible
        // only when showData sets it as the adapter's header.
        headerView = LayoutInflater.from(context).inflate(R.layout.layout_fragment_shop_header, null);
        banner = (ConvenientBanner) headerView.findViewById(R.id.cb_shop_banner);
        typeLayout = (FlexboxLayout) headerView.findViewById(R.id.fbl_shop_type);
        goodsLayout = (FlexboxLayout) headerView.findViewById(R.id.fbl_shop_goods);
        brandsLayout = (FlexboxLayout) headerView.findViewById(R.id.fbl_shop_brands);
        juhuasuanImage = (ImageView) headerView.findViewById(R.id.iv_jhs);
        jujingpaiImage = (ImageView) headerView.findViewById(R.id.iv_jjp);
        juhuasuanTitle = (TextView) headerView.findViewById(R.id.tv_jhs);
        jujingpaiTitle = (TextView) headerView.findViewById(R.id.tv_jjp);
        juhuasuanLayout = (LinearLayout) headerView.findViewById(R.id.ll_jhs);
        jujingpaiLayout = (LinearLayout) headerView.findViewById(R.id.ll_jjp);
        // Every clickable header view is routed to this fragment's onClick, which branches on the
        // view id.
        juhuasuanLayout.setOnClickListener(this);
        jujingpaiLayout.setOnClickListener(this);
        headerView.findViewById(R.id.tv_integral).setOnClickListener(this);
        headerView.findViewById(R.id.tv_recharge).setOnClickListener(this);
        headerView.findViewById(R.id.tv_filter).setOnClickListener(this);
        headerView.findViewById(R.id.tv_cart).setOnClickListener(this);
        headerView.findViewById(R.id.tv_coupon).setOnClickListener(this);
        headerView.findViewById(R.id.tv_jjp_for_me).setOnClickListener(this);

        actionPic = (ImageView) headerView.findViewById(R.id.iv_action_pic);
        actionPic.setOnClickListener(this);
    }

    /**
     * Decodes the first banner image on the io scheduler and computes the height that keeps the
     * image's aspect ratio at full screen width. It then applies that height and the screen width
     * to the banner on the main thread.
     */
    private void loadBannerHeight(final String url) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                Bitmap bitmap = ImageLoader.loadBitmap(context, url);
                int height;
                if (bitmap == null) {
                    // If the bitmap cannot be loaded, the banner falls back to a height of 216
                    // pixels.
                    height = 216;
                } else {
                    float scale = (float) bitmap.getWidth() / (float) ScreenUtils.getScreenWidth();
                    // For example, a 1080x540 image on a 720-pixel-wide screen gives scale 1.5 and
                    // height 360. The cast to int truncates any fraction.
                    height = (int) (bitmap.getHeight() / scale);
                }
                subscriber.onNext(height);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<Integer>(context) {
                    @Override
                    public void onNext(Integer h) {
                        // This cast requires the banner's parent in the header layout to be a
                        // LinearLayout.
                        LinearLayout.LayoutParams params =
                                (LinearLayout.LayoutParams) banner.getLayoutParams();
                        params.height = h;
                        params.width = ScreenUtils.getScreenWidth();
                        banner.setLayoutParams(params);
                    }
                });
    }

    /**
     * The banner creates one holder per page through the creator in showBanners. createView makes
     * a bare ImageView, and UpdateUI fills it for the page's data.
     */
    public class BannerHolder implements com.bigkoo.convenientbanner.holder.Holder<BuyData.Data.Banner> {

        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, BuyData.Data.Banner data) {
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Sets the width to the screen width with wrap-content height, and with
            // adjustViewBounds the image's height follows its aspect ratio.
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(params);
            ImageLoader.loadImage(data.getUrl(), imageView);
        }
    }

    /**
     * 处理链接
     */
    public static void openAction(String action, Context context) {
        Intent intent = new Intent();
        // A null action is switched on as an empty string, because switching on a null String
        // throws a NullPointerException. The default branch then discards the intent.
        switch (action == null ? "" : action) {
            case "category":
                intent.setClass(context, FilterActivity.class);
                break;
            case "productList":
                intent.setClass(context, ProductListActivity.class);
                break;
            default:
                if (TextUtils.isEmpty(action)) {
                    intent = null;
                } else if (action.contains("productDetail")) {
                    intent.setClass(context, ProductDetailActivity.class);
                    // The product id is the text after the last "=". For example,
                    // "productDetail?id=42" gives "42", and an action with no "=" passes the whole
                    // string.
                    intent.putExtra("productId",
                            action.substring(action.lastIndexOf("=") + 1, action.length()));
                } else if (action.contains("http://")) {
                    intent.setClass(context, H5Activity.class);
                    intent.putExtra("url", action);
                } else {
                    // Any other action names no screen and starts nothing.
                    intent = null;
                }
                break;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * The hot products, brands and banners are filled first from their own null checks. If the
     * like list is null, the method returns before the grid and promo entries are rebuilt, and
     * these keep their previous state.
     */
    private void showData() {
        showHotProducts();

        showBrands();

        showBanners();

        if (buyData ==null || buyData.getData()==null || buyData.getData().getLike()==null) {
            return;
        }

        final BuyData.Data data = buyData.getData();

        // Each call creates a new two-span manager and a new adapter, with the shared header view
        // and the loading footer attached.
        gridLayoutManager = new GridLayoutManager(context, 2);
        productAdapter = new ProductListAdapter(data.getLike(), context);
        productAdapter.setHeaderView(headerView);
        productAdapter.setFooterView(loadingView);

        productAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header takes adapter position 0, so the clicked position minus one indexes
                // the like list. A click on the header gives -1 and is ignored.
                int position = recyclerView.getChildAdapterPosition(v) - 1;
                if (position >= 0) {
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("productId", data.getLike().get(position).getPid());
                    startActivity(intent);
                }
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(productAdapter);

        // Items whose view type is 2 or 4 span both columns. All other items take one column,
        // which puts the products two per row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return productAdapter.getItemViewType(position) == 4 ||
                        productAdapter.getItemViewType(position) == 2 ? 2 : 1;
            }
        });

        // Each promo entry is shown only when the response carries it and is hidden otherwise. The
        // click handlers in onClick check the same fields again.
        if (data.getJuhuasuan()!=null) {
            juhuasuanLayout.setVisibility(View.VISIBLE);
            juhuasuanTitle.setText(data.getJuhuasuan().getTitle());
            ImageLoader.loadImage(data.getJuhuasuan().getImgUrl(),juhuasuanImage);
        } else {
            juhuasuanLayout.setVisibility(View.GONE);
        }
        if (data.getJujingpai()!=null) {
            jujingpaiLayout.setVisibility(View.VISIBLE);
            jujingpaiTitle.setText(data.getJujingpai().getTitle());
            ImageLoader.loadImage(data.getJujingpai().getImgUrl(),jujingpaiImage);
        } else {
            jujingpaiLayout.setVisibility(View.GONE);
        }
   }

    private void showHotProducts() {
        // Clearing first stops a refresh from adding a second copy of the items.
        goodsLayout.removeAllViews();
        if (buyData!=null && buyData.getData()!=null && buyData.getData().getHotProduct()!=null){
            List<Product> hotProduct = buyData.getData().getHotProduct();
            for (final Product product : hotProduct) {
                ItemHotProduct itemHotProduct = new ItemHotProduct(context);
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each item's basis is 24.5% of the row width, so four items fit on one line.
                params.setFlexBasisPercent(0.245f);
                itemHotProduct.setData(product.getProductImg(), product.getSalesPrice(),
                        product.getOriginalPrice(), product.getActivityPrice());
                goodsLayout.addView(itemHotProduct, params);
                itemHotProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        // The product is captured per item, so each item's click opens its own
                        // product id.
                        intent.putExtra("productId", product.getPid());
                        startActivity(intent);
                    }
                });
            }
        }
    }

    private void showBrands() {
        // Cleared on every call for the same reason as the hot products, and laid out four per
        // line in the same way.
        brandsLayout.removeAllViews();
        if (buyData!=null && buyData.getData()!=null && buyData.getData().getBigBrand()!=null){
            List<BuyData.Data.BigBrand> bigBrand = buyData.getData().getBigBrand();
            for (final BuyData.Data.BigBrand brand : bigBrand) {
                ItemBrand itemBrand = new ItemBrand(context);
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setFlexBasisPercent(0.245f);
                itemBrand.setData(brand.getImgUrl(),brand.getTitle(),brand.getSubTitle());
                brandsLayout.addView(itemBrand, params);
                itemBrand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,ProductDetailActivity.class);
                        intent.putExtra("productId",brand.getProductId());
                        startActivity(intent);
                    }
                });
            }
        }
    }

    private void showBanners() {
        // Only the first banner's image sets the banner height. setPages replaces the pages with
        // the current list, and a null list leaves the old pages in place.
        if (buyData!=null && buyData.getData()!=null && buyData.getData().getBanner()!=null){
            if (buyData.getData().getBanner().size() > 0) {
                loadBannerHeight(buyData.getData().getBanner().get(0).getUrl());
            }
            banner.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator<BannerHolder>() {
                        @Override
                        public BannerHolder createHolder() {
                            return new BannerHolder();
                        }
                    }, buyData.getData().getBanner())
                    .setPageIndicator(new int[]{R.drawable.shape_indicator_default, R.drawable.shape_indicator_select})
                    .setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // The position is looked up in buyData at click time, so after a
                            // refresh it indexes the newest banner list.
                            openAction(buyData.getData().getBanner().get(position).getAction(), context);
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始翻页
        banner.startTurning(2000L);
    }

    @Override
    public void onClick(View v) {
        // The sign-in and recharge screens are started through the host activity, while the other
        // targets are started through the fragment.
        if (v.getId() == R.id.tv_integral) { // 我的米
            Intent intent = new Intent(activity, SignInActivity.class);
            activity.startActivity(intent);
        } else if (v.getId() == R.id.tv_coupon) { // 优惠券
            Intent intent = new Intent(context, CouponActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_recharge) { // 充值中心
            Intent intent = new Intent(activity, PayIntegralActivity.class);
            activity.startActivity(intent);
        } else if (v.getId() == R.id.tv_filter) { // 分类
            Intent intent = new Intent(context, FilterActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_cart) { // 购物车
            Intent intent = new Intent(context, CartActivity.class);
            startActivity(intent);
        } else if (R.id.iv_action_pic == v.getId()) { //活动图片
        } else if (R.id.ll_jhs == v.getId()) {  // 聚划算
            if (buyData.getData().getJuhuasuan() != null) {
                Intent intent = new Intent(context, ProductListActivity.class);
                // The promo id is passed as "data" with type 2. The jujingpai entry below uses
                // type 1, and the "for me" entry uses type 3 with no id.
                intent.putExtra("data", buyData.getData().getJuhuasuan().getId());
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        } else if (R.id.ll_jjp== v.getId()) { // 聚精拍
            if (buyData.getData().getJujingpai() != null) {
                Intent intent = new Intent(context, ProductListActivity.class);
                intent.putExtra("data", buyData.getData().getJujingpai().getId());
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        } else if (R.id.tv_jjp_for_me== v.getId()) { // 为我精选
            Intent intent = new Intent(context, ProductListActivity.class);
            intent.putExtra("type", 3);
            startActivity(intent);
        }
    }
}
