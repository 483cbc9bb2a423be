/*
 * Checkout screen: it lists the items passed as JSON in the "data" intent extra, with a header for
 * the delivery address and a footer for payment method, postage and coupon. The amount due comes
 * from calculateTotalPrice, which adds item prices, the highest item postage and the signed coupon
 * discount; it is recomputed whenever the payment method, the coupon or the list changes. initData
 * prepares gson, productService and the header and footer once, and onResume then runs initViews,
 * which reloads the cart, the address and the adapter each time. Submitting creates an auction or
 * a normal order, chains a payment request chosen by the checked box, and hands the result to
 * Alipay or WeChat. Either outcome opens a success or order-list screen and closes this one.
 */
package com.zenvolio.core.activity.shop;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.adapter.HeaderFooterAdapter;
import com.zenvolio.core.adapter.SubmitOrderAdapter;
import com.zenvolio.core.bean.Address;
import com.zenvolio.core.bean.Cart;
import com.zenvolio.core.bean.CouponData;
import com.zenvolio.core.bean.PayResult;
import com.zenvolio.core.bean.WxPay;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.pay.WeixinPay;
import com.zenvolio.core.pay.WeixinResultListener;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.util.MathUtil;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.view.dialog.CouponDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 订单结算界面
 */

public class SubmitOrderActivity extends BaseActivity
        implements View.OnClickListener, WeixinResultListener {

    /**
     * Read from the intent. When it is non-empty, coupons are not loaded and submission goes
     * through submitAuctionOrder instead of submitNormalOrder.
     */
    private String auctionId;

    private Gson gson;

    private SubmitOrderAdapter submitOrderAdapter;
    private LinearLayoutManager layoutManager;
    private View headerView, footerView;
    /**
     * Parsed from the "data" extra in initViews; it is serialized again as the "data" extra for
     * OrderPaySucceedActivity.
     */
    private List<Cart> cartList;
    private Address address;
    /**
     * Raw JSON read from the preference key "address". When present it is used in place of the
     * server's default address; it is cleared once an order has been created.
     */
    private String addressCache;

    /**
     * These views live in the inflated header and footer, so initHeaderAndFooter looks them up by
     * hand; the binding class does not fill them.
     */
    private TextView tvOrderReceiver, tvOrderAddress, tvDiscountPrice, tvDiscountTitle, tvPostagePrice;
    private LinearLayout llPayLh, llPayAli, llPayWechat;
    private CheckBox cbLhPay, cbAliPay, cbWechatPay;
    private ProductService productService;

    /**
     * Used as Message.what, so payHandler recognises the Alipay result that payByAlipay posts.
     */
    private int payRequestCode = 1000;
    /**
     * Postage is charged once per order as the largest expressMoney among the items, not their
     * sum; items with 6 and 10 give 10.
     */
    private float maxExpressMoney = 0;

    public SubmitOrderActivity() {
        super(ResourceIds.Layout.activity_submit, 3);
    }

    /**
     * Header and footer are inflated without a parent and attached to each new adapter in
     * setupAdapter; clicks on the footer rows come back to onClick by view id.
     */
    private void initHeaderAndFooter() {
        headerView = LayoutInflater.from(context).inflate(ResourceIds.Layout.layout_submit_order_header, null);
        tvOrderReceiver = (TextView) headerView.findViewById(ResourceIds.Id.tv_order_receiver);
        tvOrderAddress = (TextView) headerView.findViewById(ResourceIds.Id.tv_order_address);

        footerView = LayoutInflater.from(context).inflate(ResourceIds.Layout.layout_submit_order_footer, null);
        llPayLh = (LinearLayout) footerView.findViewById(ResourceIds.Id.ll_pay_lh);
        cbLhPay = (CheckBox) footerView.findViewById(ResourceIds.Id.cb_lh_pay);
        llPayLh.setOnClickListener(this);
        llPayAli = (LinearLayout) footerView.findViewById(ResourceIds.Id.ll_pay_ali);
        cbAliPay = (CheckBox) footerView.findViewById(ResourceIds.Id.cb_ali_pay);
        llPayAli.setOnClickListener(this);
        llPayWechat = (LinearLayout) footerView.findViewById(ResourceIds.Id.ll_pay_wechat);
        cbWechatPay = (CheckBox) footerView.findViewById(ResourceIds.Id.cb_wechat_pay);
        llPayWechat.setOnClickListener(this);

        llDiscount = (LinearLayout) footerView.findViewById(ResourceIds.Id.ll_discount);
        tvDiscountPrice = (TextView) footerView.findViewById(ResourceIds.Id.tv_discount_price);
        tvDiscountTitle = (TextView) footerView.findViewById(ResourceIds.Id.tv_discount_title);
        tvPostagePrice = (TextView) footerView.findViewById(ResourceIds.Id.tv_postage_price);
        llDiscount.setOnClickListener(this);
    }

    /**
     * dataString is the JSON payload returned by the WeChat pay endpoint. The activity is passed
     * to WeixinShare before the request, and the outcome arrives through onWeixinPayResult.
     */
    private void payByWechat(String dataString) {
        WxPay info = gson.fromJson(dataString, WxPay.class);
        WeixinShare.getInstance().sendPayRequest(this);
        WeixinPay wechatPay = new WeixinPay();
        wechatPay.payWithParams(info.getAppid(),
                info.getPartnerid(),                        // 商家 ID
                info.getPrepayid(),                    // 预付订单 ID
                info.getNoncestr(),                           // 随机串
                info.getTimestamp(),                        // 时间戳
                info.getSign());                            // 签名

    }

    /**
     * Both branches format the same calculateTotalPrice result. With lh true, the total and 10 are
     * passed through MathUtil.multiply2 and shown in the lh unit; otherwise the total is shown as
     * is.
     */
    private void updatePayAmountText(boolean lh) {
        if (lh) {
            tvOrderPrice.setText(String.format("应支付金额：%s朵莲花", MathUtil.multiply2((float) calculateTotalPrice(), 10f)));
        } else {
            tvOrderPrice.setText(String.format("应支付金额：%s元", calculateTotalPrice()));
        }
    }

    /**
     * Runs on every resume, so a value written under "address" while another screen was open shows
     * on return.
     */
    private void initViews() {
        String data = getIntent().getStringExtra("data");
        addressCache = PrefsUtil.getString3("address", null);
        cartList = gson.fromJson(data, new TypeToken<List<Cart>>() {
        }.getType());
        // An empty or null cache starts an asynchronous fetch of the server default; the address
        // fields stay unset until it answers.
        if (TextUtils.isEmpty(addressCache)) {
            loadDefaultAddress();
        } else {
            address = gson.fromJson(addressCache, Address.class);
            tvOrderReceiver.setText(String.format("%1s %2s", address.getReceiverName(), address.getMobile()));
            tvOrderAddress.setText(String.format("%1s %2s %3s %4s"
                    , address.getProvinceName(), address.getCityName(), address.getAreaName(), address.getAddress()));
        }
        // Only a larger value replaces maxExpressMoney, so rerunning this loop on each resume with
        // the same list leaves the postage unchanged.
        for (Cart cart : cartList){
            if (cart.getExpressMoney() > maxExpressMoney){
                maxExpressMoney = cart.getExpressMoney();
            }
        }
        tvPostagePrice.setText(String.format("%.2f", maxExpressMoney));
        // The adapter is rebuilt on each resume. setupAdapter also rewrites the amount text for the
        // checked payment method.
        setupAdapter();
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and the raw
     * result string is posted to payHandler for main-thread handling.
     */
    private void payByAlipay(final String dataString) {

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(SubmitOrderActivity.this);
                String result = alipay.pay(dataString, true);
                Message msg = new Message();
                msg.what = payRequestCode;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so without an explicit Looper
     * its handleMessage runs there and can show toasts and start activities.
     */
    private Handler payHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (payRequestCode == msg.what) {
                // PayResult parses the raw Alipay string; its memo is shown to the user whatever
                // the status.
                PayResult payResult = new PayResult(msg.obj.toString());
                String resultInfo = payResult.getMemo();
                showToast(resultInfo);

                // resultStatus 为"9000"则代表支付成功
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    Intent intent = new Intent(context, OrderPaySucceedActivity.class);
                    intent.putExtra("data", gson.toJson(cartList));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, OrderListActivity.class);
                    startActivity(intent);
                }
                // Finishes in both branches, so the next screen replaces this one in the back
                // stack.
                finish();
            }
        }
    };

    /**
     * An extra of 0 counts as success and opens the success screen with the cart list; any other
     * value opens the order list. The routing matches payHandler.
     */
    @Override
    public void onWeixinPayResult(int extra) {
        if (extra == 0) {
            Intent intent = new Intent(context, OrderPaySucceedActivity.class);
            intent.putExtra("data", gson.toJson(cartList));
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, OrderListActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * initViews depends on gson, productService and the header and footer views created here, so
     * this setup has to be in place before the first resume.
     */
    @Override
    public void initData() throws Exception {
        setTitle("结算", true);
        auctionId = getIntent().getStringExtra("auctionId");
        gson = new Gson();
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        initHeaderAndFooter();
        // Coupons apply only to normal orders; for an auction, couponList stays null, so the
        // discount row does nothing and no coupon id is sent.
        if (TextUtils.isEmpty(auctionId)) {
            loadCoupons();
        }
    }

    /**
     * Each call builds a new SubmitOrderAdapter over the current cartList and attaches the same
     * header and footer view instances to it.
     */
    private void setupAdapter() {
        submitOrderAdapter = new SubmitOrderAdapter(context, cartList);
        submitOrderAdapter.setFooterView(footerView);
        submitOrderAdapter.setHeaderView(headerView);
        layoutManager = new LinearLayoutManager(context);

        // Tapping the header opens AddressActivity, with an "activity" extra naming this screen;
        // when this screen resumes, initViews reads the cached address again.
        submitOrderAdapter.setOnHeaderClickListener(new HeaderFooterAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick() {
                Intent intent = new Intent(context, AddressActivity.class);
                intent.putExtra("activity", "SubmitOrderActivity");
                startActivity(intent);
            }
        });

        rvProduct.setLayoutManager(layoutManager);
        rvProduct.setAdapter(submitOrderAdapter);
        updatePayAmountText(cbLhPay.isChecked());
    }

    /**
     * The "data" entry is turned into JSON and back so that a generic map becomes an Address. When
     * it is missing, the receiver line asks for an address and address is left unchanged, so a
     * screen with no address still refuses to submit.
     */
    private void loadDefaultAddress() {
        productService.queryDefaultAddress()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<Map<String, Object>>(context) {
                    @Override
                    public void onNext(Map<String, Object> data) {
                        if (data.get("data") != null) {
                            address = gson.fromJson(gson.toJson(data.get("data")), Address.class);
                            if (address != null) {
                                tvOrderReceiver.setText(String.format("%1s %2s", address.getReceiverName(), address.getMobile()));
                                tvOrderAddress.setText(String.format("%1s %2s %3s %4s"
                                        , address.getProvinceName(), address.getCityName()
                                        , address.getAreaName(), address.getAddress()));
                            }
                        } else {
                            tvOrderReceiver.setText("请填写收货地址");
                        }
                    }
                });
    }

    /**
     * These three fields are filled by SubmitOrderActivity_ViewBinding and set back to null by its
     * unbind.
     */
    @BindView(R.id.endOnlineDoneBtn)
    RecyclerView rvProduct;

    @BindView(R.id.vipCode)
    TextView tvOrderPrice;

    @BindView(R.id.qcIv)
    TextView tvSubmitOrder;

    private CouponDialog couponDialog;
    private List<CouponData.Coupon> couponList;
    /**
     * Kept as a negative amount so calculateTotalPrice can simply add it; 0 means no coupon is
     * applied.
     */
    private float couponDiscount = 0;
    private LinearLayout llDiscount;

    /**
     * The three payment rows behave as a radio group: each tap checks one box, clears the other
     * two and redraws the amount in that method's unit.
     */
    @Override
    public void onClick(View v) {
        if (ResourceIds.Id.ll_pay_lh == v.getId()) {
            cbLhPay.setChecked(true);
            cbAliPay.setChecked(false);
            cbWechatPay.setChecked(false);
            updatePayAmountText(true);
        } else if (ResourceIds.Id.ll_pay_ali == v.getId()) {
            cbLhPay.setChecked(false);
            cbAliPay.setChecked(true);
            cbWechatPay.setChecked(false);
            updatePayAmountText(false);
        } else if (ResourceIds.Id.ll_pay_wechat == v.getId()) {
            cbLhPay.setChecked(false);
            cbAliPay.setChecked(false);
            cbWechatPay.setChecked(true);
            updatePayAmountText(false);
        } else if (v.getId() == ResourceIds.Id.ll_discount) {
            // With no coupons loaded, as in an auction or with an empty list, the discount row
            // ignores taps.
            if (couponList == null || couponList.isEmpty()) {
                return;
            }

            couponDialog = new CouponDialog(context, couponList);
            couponDialog.show();
            // A selection replaces couponDiscount instead of adding to it, so only one coupon is
            // counted in the total at a time.
            couponDialog.setOnSelectCouponListener(new CouponDialog.OnSelectCouponListener() {
                @Override
                public void OnSelect(CouponData.Coupon coupon) {
                    llDiscount.setVisibility(View.VISIBLE);
                    tvDiscountTitle.setText(coupon.getCouponDes());
                    tvDiscountPrice.setText(String.format("-%s", coupon.getCouponMoney()));
                    couponDiscount = -coupon.getCouponMoney();
                    updatePayAmountText(cbLhPay.isChecked());
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initViews();
    }

    /**
     * Reached through the binding's debounced listener. A delivery address is required, and
     * auctionId decides which order endpoint is used.
     */
    @OnClick(R.id.tv_submit_order)
    public void onViewClicked(View view) {
        if (ResourceIds.Id.tv_submit_order == view.getId()) {
            if (address == null) {
                showToast("请填写收货地址");
                return;
            }

            if (!TextUtils.isEmpty(auctionId)) {
                submitAuctionOrder();
            } else {
                submitNormalOrder();
            }
        }
    }

    /**
     * Adds pprice times shoppingNum for each item, then the postage, then the signed coupon
     * discount. Example: items 10×2 and 5×1 give 25; postage 8 and couponDiscount -3 then give 30.
     */
    private double calculateTotalPrice() {
        double totalPrice = 0;
        for (Cart cart : cartList) {
            totalPrice = MathUtil.add2(totalPrice, MathUtil.multiply2(cart.getPprice(), cart.getShoppingNum()));
        }
        return MathUtil.add2(MathUtil.add2(maxExpressMoney, totalPrice), couponDiscount);
    }

    /**
     * 提交拍卖订单
     */
    private void submitAuctionOrder() {
        // The creation response's "data" is taken as the order id. flatMap then requests payment
        // from the endpoint that matches the box checked at that moment; a missing id, or no box
        // checked, turns into an error and onNext is skipped.
        productService.userCreateAuctionOrder(auctionId, String.valueOf(address.getId()))
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Map<String, Object>, Observable<Map<String, Object>>>() {
                    @Override
                    public Observable<Map<String, Object>> call(
                            Map<String, Object> data) {
                        Observable<Map<String, Object>> observable;
                        if (data != null && data.get("data") != null
                                && !TextUtils.isEmpty(data.get("data").toString()) ) {
                            String orderId = data.get("data").toString();
                            if (cbAliPay.isChecked()) {
                                observable = productService.orderPayByALiPay(orderId);
                            } else if (cbWechatPay.isChecked()) {
                                observable = productService.orderPayByWXPay(orderId);
                            } else if (cbLhPay.isChecked()) {
                                observable = productService.payByLh(orderId);
                            } else {
                                observable = Observable.error(new Throwable("订单已生成"));
                            }
                        } else {
                            observable = Observable.error(new Throwable("订单已生成"));
                        }
                        return observable;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<Map<String, Object>>(context, consumer) {
                    @Override
                    public void onNext(
                            Map<String, Object> data) {
                        if (data != null && data.get("data") != null
                                && !TextUtils.isEmpty(data.get("data").toString())) {
                            PrefsUtil.putString3("address", null);
                            if (cbAliPay.isChecked()) {
                                payByAlipay(data.get("data").toString());
                            } else if (cbWechatPay.isChecked()) {
                                payByWechat(data.get("data").toString());
                            } else if (cbLhPay.isChecked()) {
                                Intent intent = new Intent(context, OrderPaySucceedActivity.class);
                                intent.putExtra("data", gson.toJson(cartList));
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    /**
     * 提交普通商品订单
     */
    private void submitNormalOrder() {
        // Sends the items, the address id and one coupon id; the postage is not part of the
        // request.
        Map<String, Object> params = new HashMap<String, Object>();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        double expressMoney = maxExpressMoney;
        String couponId = "0";

        // couponId stays "0" when no coupon is flagged; when several are flagged, the last one in
        // the list wins.
        if (couponList != null) {
            for (CouponData.Coupon coupon : couponList) {
                couponId = coupon.isSelect() ? coupon.getCouponId() : couponId;
            }
        }

        // One entry per cart item, carrying only the product id and quantity.
        for (Cart cart : cartList) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("productId", cart.getPid());
            map.put("productNum", cart.getShoppingNum());
            list.add(map);
        }
        params.put("orderProductDTOList", list);
        params.put("addressId", address.getId());
        params.put("couponId", couponId);


        productService.addOrder(params)
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Map<String, Object>, Observable<Map<String, Object>>>() {
                    @Override
                    public Observable<Map<String, Object>> call(
                            Map<String, Object> data) {
                        Observable<Map<String, Object>> observable;
                        if (data != null) {
                            if (data.get("data") != null
                                    && !TextUtils.isEmpty(data.get("data").toString())) {
                                String orderId = data.get("data").toString();
                                if (cbAliPay.isChecked()) {
                                    observable = productService.orderPayByALiPay(orderId);
                                } else if (cbWechatPay.isChecked()) {
                                    observable = productService.orderPayByWXPay(orderId);
                                } else if (cbLhPay.isChecked()) {
                                    observable = productService.payByLh(orderId);
                                } else {
                                    observable = Observable.error(new Throwable("订单已生成"));
                                }
                            } else {
                                // When creation returns no order id, the server's "message"
                                // becomes the error text if there is one.
                                observable = Observable.error(new Throwable(data.get("message") != null ? data.get("message").toString() : "订单已生成"));
                            }
                        } else {
                            observable = Observable.error(new Throwable("订单已生成"));
                        }
                        return observable;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<Map<String, Object>>(context, consumer) {
                    @Override
                    public void onNext(
                            Map<String, Object> data) {
                        if (data != null) {
                            if (data.get("message") != null) {
                                showToast(data.get("message").toString());
                            }
                            // For lh, the payment answer itself is the result: a code of 200 opens
                            // the success screen with type "lhPay" and closes this one; any other
                            // code leaves only the toast.
                            if (cbLhPay.isChecked()) {
                                // Parsing the code as a float accepts both "200" and "200.0" as
                                // its text form.
                                if (Float.valueOf(data.get("code").toString()) == 200) {
                                    Intent intent = new Intent(context, OrderPaySucceedActivity.class);
                                    intent.putExtra("data", gson.toJson(cartList));
                                    intent.putExtra("type", "lhPay");
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // For Alipay and WeChat, the "data" payload is the signed request
                                // for the SDK; the cached address is cleared just before handing
                                // it over.
                                if (data.get("data") != null
                                        && !TextUtils.isEmpty(data.get("data").toString())) {
                                    PrefsUtil.putString3("address", null);
                                    if (cbAliPay.isChecked()) {
                                        payByAlipay(data.get("data").toString());
                                    } else if (cbWechatPay.isChecked()) {
                                        payByWechat(data.get("data").toString());
                                    }
                                }
                            }
                        }

                    }
                });
    }

    /**
     * 加载用户优惠券信息
     */
    private void loadCoupons() {
        // The first coupon is selected by default: its isSelect flag is what submitNormalOrder
        // reads, and its amount is applied to the total at once.
        productService.queryUserCoupon()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<CouponData>(context) {
                    @Override
                    public void onNext(CouponData couponData) {
                        if (couponData != null && couponData.getData() != null) {
                            couponList = couponData.getData();
                            // An empty list hides the discount row, so couponDiscount stays 0.
                            if (couponList.isEmpty()) {
                                llDiscount.setVisibility(View.GONE);
                            } else {
                                llDiscount.setVisibility(View.VISIBLE);
                                CouponData.Coupon coupon = couponList.get(0);
                                coupon.setSelect(true);
                                tvDiscountTitle.setText(coupon.getCouponDes());
                                tvDiscountPrice.setText(String.format("-%s", coupon.getCouponMoney()));
                                couponDiscount = -coupon.getCouponMoney();
                                updatePayAmountText(cbLhPay.isChecked());
                            }
                        }
                    }
                });
    }
}
