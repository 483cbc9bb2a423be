/*
 * Shows one product's details. initData reads the product id from the launching intent, builds a
 * ProductService client, and starts two independent requests: one for a share link and one for the
 * product detail. The detail response is kept in productDetail, which the view-filling code, the
 * collect toggle and the click handler all read. Click actions that need product data return early
 * until that response has arrived. The share link fills shareUrl and the CommonCard given to the
 * share dialog, and the detail response adds the card's image and title. onViewClicked routes each
 * bound control to navigation, a cart or collect request, or a dialog.
 */
package com.zenvolio.core.activity.shop;

import rx.android.schedulers.AndroidSchedulers;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.bean.Cart;
import com.zenvolio.core.bean.CartData;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.Product;
import com.zenvolio.core.bean.ProductDetail;
import com.zenvolio.core.bean.ResponseData;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.ImageLoader;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.view.dialog.ShareDialog;
import com.zenvolio.core.view.dialog.TipDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends BaseActivity {

    @BindView(R.id.folderPanel)
    ImageView ivCart;
    @BindView(R.id.event_loder_avatar)
    Toolbar toolbar;
    @BindView(R.id.iv_right_next)
    ImageView ivProductImage;
    @BindView(R.id.selectCheckBox)
    TextView tvProductName;
    @BindView(R.id.city)
    TextView tvProductPrice;
    @BindView(R.id.lieTv)
    TextView tvProductRetailPrice;
    @BindView(R.id.politicalTv)
    TextView tvProductRetailSale;
    @BindView(R.id.recordListView)
    TextView tvProductIntroduce;
    @BindView(R.id.guide_pager)
    TextView tvProductDetailImage;
    @BindView(R.id.tv_invitation_code)
    TextView tvService;
    @BindView(R.id.btn_apply)
    TextView tvCollection;
    @BindView(R.id.ll_date_view)
    TextView tvAddToCart;
    @BindView(R.id.iv_month_left)
    TextView tvBuyNow;
    @BindView(R.id.rl_content)
    LinearLayout productImages;
    @BindView(R.id.tv_title_hint)
    ImageView back;
    @BindView(R.id.index)
    TextView tvActivityPrice;
    @BindView(R.id.folder)
    ImageView ivShare;

    /**
     * Taken from the "productId" intent extra and passed unchanged to every service call; it is
     * null if the extra was not supplied.
     */
    private String productId;
    private ProductService productService;
    /**
     * Null until the detail request succeeds; every handler that reads product data checks this
     * and its getData() first.
     */
    private ProductDetail productDetail;
    private TipDialog tipDialog;
    private Contact contact;
    /**
     * Filled piecemeal by two asynchronous responses in whichever order they arrive, so a share
     * dialog opened early can see a card with only some fields set.
     */
    private CommonCard commonCard;
    private ShareDialog shareDialog;
    /**
     * Starts non-null so the QR code screen always receives a string, even before the share
     * request has returned.
     */
    private String shareUrl = "";

    public ProductDetailActivity() {
        super(ResourceIds.LayoutRes.activity_product_detail, 5);
    }

    @Override
    public void initData() throws Exception {
        productId = getIntent().getStringExtra("productId");
        // Runs the whole page setup right after the id is read, so every request below uses it.
        initPage();
    }


    private void initPage() {
        // Created before any request starts because the share-link callback writes into it and may
        // run before the detail callback.
        commonCard = new CommonCard();
        contact = new Contact();
        initViews();
        // Must be built before loadShareUrl and loadProductDetail, which both call through it.
        productService = new RetrofitManager()
                .getDefaultClient(ProductService.class);
        // The two requests are not chained; either response may arrive first.
        loadShareUrl();
        loadProductDetail();
    }

    private void initViews() {
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductDetailActivity.this.finish();
            }
        });
    }


    // 请求分享链接
    private void loadShareUrl() {
        // Unlike the detail request, no observeOn is applied here; the callback only stores the
        // link in shareUrl and on the card.
        productService.queryShareUrl(productId).subscribe(new CustomSubscriber<ResponseData<String>>(context) {
            @Override
            public void onSuccess(ResponseData<String> stringResponseData) {
                shareUrl = stringResponseData.getData();
                commonCard.setUrl(stringResponseData.getData());
            }
        });
    }


    private void loadProductDetail() {
        // observeOn moves onSuccess to the main thread because showProductDetail touches views.
        productService.queryProductDetail(productId)
                .doOnSubscribe(consumer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<ProductDetail>(context, consumer) {
                    @Override
                    public void onSuccess(ProductDetail productDetail) {
                        // Stored in the field first because showProductDetail reads the field
                        // and takes no parameter.
                        ProductDetailActivity.this.productDetail = productDetail;
                        // Called even for an empty response so showProductDetail can show its
                        // failure dialog; only then does the early return below skip the card
                        // update.
                        showProductDetail();
                        if (productDetail == null || productDetail.getData() == null) {
                            return;
                        }
                        commonCard.setCardImage(ProductDetailActivity.this.productDetail.getData().getProductImg());
                        commonCard.setCardTitle(ProductDetailActivity.this.productDetail.getData().getTitle());
                    }
                });
    }

    /**
     * Fills the views from productDetail when it holds data; otherwise it shows a tip dialog whose
     * button closes the activity.
     */
    private void showProductDetail() {
        if (productDetail != null && productDetail.getData() != null) {
            Product product = productDetail.getData();

            ImageLoader.loadImage(product.getProductImg(), ivProductImage);
            tvProductName.setText(product.getTitle());
            // With an activity price of 9.5 the text is "活动价：9.50" and the span runs from index 4,
            // just after the four-character label, to the end, covering "9.50"; the sales price
            // then becomes a smaller secondary line.
            if (product.getActivityPrice() != null) {
                tvActivityPrice.setVisibility(View.VISIBLE);
                String activityStr = String.format("活动价：%.2f", product.getActivityPrice());
                ScreenUtils.setSpanText(tvActivityPrice, activityStr, 4, activityStr.length());
                tvProductPrice.setText(String.format("原价：%.2f", product.getSalesPrice()));
                tvProductPrice.setTextSize(ScreenUtils.scaleTextSize(14.0F));
            } else {
                tvActivityPrice.setVisibility(View.GONE);
                // Without an activity price the whole string is spanned: a sales price of 12 gives
                // "¥12.00", spanned from 0 to 6.
                String priceStr = String.format("¥%.2f", product.getSalesPrice());
                ScreenUtils.setSpanText(tvProductPrice, priceStr, 0, priceStr.length());
            }
            tvProductRetailPrice.setText(String.format("价格:%.2f", product.getOriginalPrice()));
            // %s accepts whatever type getSales returns; a null count prints as "null".
            tvProductRetailSale.setText(String.format("月销:%s", product.getSales()));
            tvProductIntroduce.setText(product.getDescribe());
            // Only a collect value of exactly 1 shows the filled icon; null or any other value
            // shows the empty one.
            if (product.getCollect() != null && product.getCollect() == 1) {
                Drawable nav_up = ContextCompat.getDrawable(context, ResourceIds.DrawableRes2.ic_collectioned);
                // setCompoundDrawables draws nothing unless bounds are set explicitly, so they are
                // assigned before the drawable is attached.
                nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(), nav_up.getIntrinsicWidth());
                tvCollection.setCompoundDrawables(null, nav_up, null, null);
            } else {
                Drawable nav_up = ContextCompat.getDrawable(context, ResourceIds.DrawableRes2.ic_collection);
                nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(), nav_up.getIntrinsicWidth());
                tvCollection.setCompoundDrawables(null, nav_up, null, null);
            }

            // Each extra image becomes a full-width ImageView whose height follows the image's
            // aspect ratio via adjustViewBounds; views are appended without clearing the
            // container, so a second call would add the images again.
            List<String> images = product.getSubImgList();
            for (String img : images) {
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ImageView imageView = new ImageView(context);
                imageView.setAdjustViewBounds(true);
                ImageLoader.loadImage(img, imageView);
                productImages.addView(imageView, lp);
            }
        } else {
            tipDialog = new TipDialog(context);
            tipDialog.show();
            tipDialog.setTip("客官，我们忙不过来了！");
            tipDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductDetailActivity.this.finish();
                }
            });
        }
    }

    /**
     * Needs only productId, not loaded product data, so it can run before the detail arrives; the
     * server's message is shown as a toast.
     */
    private void addToCart() {
        productService.addCart(productId)
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<CartData>(context, consumer) {
                    @Override
                    public void onSuccess(CartData cartData) {
                        showToast(cartData.getMessage());
                    }
                });
    }

    /**
     * Sends the same addCollect request whether the product is currently collected or not. The
     * local state flips only when the response code is 200, and the new icon comes from the old
     * local value rather than from the response. For example, collect null is read as 0, so the
     * filled icon is shown and collect becomes 1. The caller ensures productDetail and its data
     * are non-null.
     */
    private void toggleCollect() {
        productService.addCollect(productId)
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<ProductDetail>(context, consumer) {
                    @Override
                    public void onSuccess(ProductDetail pd) {
                        showToast(pd.getMessage());
                        if (pd.getCode() == 200) {
                            if (Integer.valueOf(productDetail.getData().getCollect() == null ?
                                    0 : productDetail.getData().getCollect()) == 0) {
                                Drawable nav_up = ContextCompat.getDrawable(context, ResourceIds.DrawableRes2.ic_collectioned);
                                nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(), nav_up.getIntrinsicWidth());
                                tvCollection.setCompoundDrawables(null, nav_up, null, null);
                                productDetail.getData().setCollect(1);
                            } else {
                                Drawable nav_up = ContextCompat.getDrawable(context, ResourceIds.DrawableRes2.ic_collection);
                                nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(), nav_up.getIntrinsicWidth());
                                tvCollection.setCompoundDrawables(null, nav_up, null, null);
                                productDetail.getData().setCollect(0);
                            }
                        }
                    }
                });
    }

    /**
     * One handler for all bound controls, dispatched on the clicked view's id.
     */
    @OnClick({R.id.iv_toolbar_back, R.id.iv_cart, R.id.tv_service, R.id.tv_collection,
            R.id.tv_add_to_cart, R.id.tv_buy_now, R.id.iv_share, R.id.iv_qrcde})
    public void onViewClicked(android.view.View view) {
        if (view.getId() == ResourceIds.Id.iv_toolbar_back) {
            finish();
        } else if (view.getId() == ResourceIds.Id.iv_cart) {
            startActivity(new Intent(context, CartActivity.class));
        } else if (view.getId() == ResourceIds.Id.tv_service) {
            if (productDetail == null || productDetail.getData() == null) {
                return;
            }
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("from", 1);
            // The product's customer is converted to a Contact and passed to the chat screen along
            // with from=1 and type=1.
            intent.putExtra("contact", productDetail.getData().getCustomer().CustomerToContact());
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (view.getId() == ResourceIds.Id.tv_collection) {
            if (productDetail == null || productDetail.getData() == null) {
                return;
            }
            toggleCollect();
        } else if (view.getId() == ResourceIds.Id.tv_add_to_cart) {
            addToCart();
        } else if (view.getId() == ResourceIds.Id.tv_buy_now) {
            if (productDetail == null || productDetail.getData() == null) {
                return;
            }
            Intent intent = new Intent(context, SubmitOrderActivity.class);
            Product product = productDetail.getData();
            // Buy now skips the cart. It builds a one-item list with quantity 1, marked selected
            // and carrying the shipping cost, and passes it to order submission as a JSON string
            // in the "data" extra.
            List<Cart> carts = new ArrayList<>();
            Cart cart = new Cart(product.getDescribe(), product.getProductImg(), 1, product.getPid(), product.getSalesPrice());
            cart.setExpressMoney(product.getExpressMoney());
            cart.setSelect(true);
            carts.add(cart);
            intent.putExtra("data", new Gson().toJson(carts));
            startActivity(intent);
        } else if (view.getId() == ResourceIds.Id.iv_share){
            // Receives the shared CommonCard, whose url, image and title depend on which responses
            // have already arrived.
            shareDialog = new ShareDialog(context,commonCard);
            shareDialog.show();
        } else if (view.getId() == ResourceIds.Id.iv_toolbar_back){
            finish();
        } else if (view.getId() == ResourceIds.Id.iv_qrcde){
            if (productDetail == null || productDetail.getData() == null) {
                return;
            }
            Intent intent = new Intent(context,ProductQrCodeActivity.class);
            // Passes the whole detail response as JSON plus the current shareUrl, which may still
            // be the initial empty value.
            intent.putExtra("product",new Gson().toJson(productDetail));
            intent.putExtra("shareUrl",shareUrl);
            startActivity(intent);
        }
    }

}
