/*
 * Shows the order confirmation screen for an outdoor-activity sign-up fee: it loads the priced
 * order, lets the user apply a coupon and coins, choose Alipay or WeChat, then creates the order
 * and starts payment. onCreate reads the type, keys and remark extras, builds the views and calls
 * loadOrderConfirm, whose reply goes to bindOrderConfirm to fill the header, the fee list and the
 * prices. Coupon changes and the coin switch both rewrite payAmount and the discount and total
 * labels through the shared fields totalNeedPay, coinCount, coinPercent and coinDiscount.
 * Confirming calls submitOrder; on success it either finishes at once when nothing is due or pays
 * by payType. Alipay success or failure, WeChat success and the WeChat timeout in onResume end in
 * onPayFinished, which opens the order detail screen and closes this one.
 */
package com.zenvolio.app.module.base.order.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.order.bean.OrderConfirm;
import com.zenvolio.app.module.base.order.bean.OrderDisplay;
import com.zenvolio.app.module.outdoors.activity.OutdoorOrderDetailActivity;
import com.zenvolio.app.module.shopping.activity.UsableCouponActivity;
import com.zenvolio.app.network.restful.api.request.business.OrderSettleResponse;
import com.zenvolio.app.network.restful.api.request.order.OrderConfirmResponse;
import com.zenvolio.app.network.restful.api.request.order.PayOrderCreateResponse;
import com.zenvolio.app.util.DecimalFormatter;
import com.zenvolio.app.util.PayResult2;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.pay.WeixinPay;
import com.zenvolio.core.pay.WeixinResultListener;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.util.CommonUtils;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 订单确认
 */
public class OutdoorsOrderConfirmActivity extends TitleBarActivity implements WeixinResultListener {

    /**
     * 订单类型
     */
    private int orderType;

    /**
     * Passed unchanged as the "keys" parameter to both the confirm request and the order-create
     * request.
     */
    private String keys;//拼凑请求的参数
    private String remark;//订单备注
    /**
     * Stays 0 until an order is created, and onPayFinished does nothing while it is 0, so it must
     * be set before any payment result is handled.
     */
    private long orderId;
    private ArrayList<OrderSettleResponse.Coupons> coupons;
    /**
     * Set only when WeChat reports success; the delayed check in onResume reads it to decide
     * whether to report failure.
     */
    private boolean payCallbackReceived;
    /**
     * Set once a WeChat payment request is sent, so onResume knows to start the result timeout
     * when the user comes back.
     */
    private boolean awaitingPayResult;
    /**
     * 1 means Alipay and 2 means WeChat; it starts on Alipay, is changed by the two pay rows in
     * onClick and is sent as "payType".
     */
    private int payType = 1;
    /**
     * Kept so onDestroy can cancel a running Alipay payment.
     */
    private AsyncTask payTask;
    /**
     * Amount due before coupon and coins, taken from the server's needPay.
     */
    private double totalNeedPay;//订单总额
    /**
     * Amount left after the coupon and, when switched on, the coins; submitOrder's callback treats
     * anything below 0.005 as nothing to pay.
     */
    private double payAmount;
    /**
     * Null means no coupon is applied; its minus price is the coupon discount used in every price
     * calculation.
     */
    private OrderSettleResponse.Coupons selectedCoupon;
    /**
     * Fee rows shown by OrderDisplayAdapter; while null the list is empty.
     */
    private List<OrderDisplay> displayList;

    private View wxPayLayout;
    private View aliPayLayout;
    private ImageView imageView;
    private TextView titleView;
    private TextView startTimeView;
    private TextView totalPriceView;
    private TextView couponCancelText;
    private TextView couponDescView;
    private TextView discountView;
    private TextView needToPayView;
    private SwitchButton coinSwitch;

    private Handler handler;
    private Button confirmButton;
    private OrderDisplayAdapter adapter;
    private RadioButton alipayRadio;
    private RadioButton wechatRadio;
    private View coinLayout;

    /**
     * Reuses the holder stored in the view's tag so each recycled row looks up its TextViews only
     * once.
     */
    private ViewHolder getViewHolder(View view) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.ivImage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        startTimeView = (TextView) findViewById(R.id.tvStartTime);
        totalPriceView = (TextView) findViewById(R.id.tvTotalPrice);
        couponDescView = (TextView) findViewById(R.id.tvCouponDesc);
        discountView = (TextView) findViewById(R.id.tvDiscount);
        needToPayView = (TextView) findViewById(R.id.tvNeedToPay);
        couponCancelText = (TextView) findViewById(R.id.couponCancelTv);
        coinDescView = (TextView) findViewById(R.id.tvCoinDesc);
        wxPayLayout = findViewById(R.id.llWxPay);
        aliPayLayout = findViewById(R.id.llAliPay);
        coinSwitch = (SwitchButton) findViewById(R.id.coinCancelTv);
        alipayRadio = (RadioButton) findViewById(R.id.alipayRdt);
        wechatRadio = (RadioButton) findViewById(R.id.wechatRdt);
        confirmButton = (Button) findViewById(R.id.btnOrderConfirm);
        coinLayout = findViewById(R.id.rlCoin);
        ListView lv = (ListView) findViewById(R.id.listView);
        adapter = new OrderDisplayAdapter();
        lv.setAdapter(adapter);
        // Recomputes the totals directly from the coinDiscount last set by updatePrices, without
        // calling updatePrices again.
        coinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // A missing coupon or a negative minus price counts as 0.
                double couponValue = selectedCoupon != null && selectedCoupon.getMinusPrice() >= 0 ? selectedCoupon.getMinusPrice() : 0d;
                if (isChecked) {
                    discountView.setText("- ￥" + DecimalFormatter.formatNumber(couponValue + coinDiscount, DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
                    // For example totalNeedPay 30, coupon 10 and coinDiscount 5 give a discount of
                    // 15.00 and 15.00 to pay.
                    payAmount = totalNeedPay - couponValue - coinDiscount;
                    needToPayView.setText("¥ " + DecimalFormatter.formatNumber(payAmount, DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
                } else {
                    discountView.setText("- ￥" + DecimalFormatter.formatNumber(couponValue, DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
                    payAmount = totalNeedPay - couponValue;
                    needToPayView.setText("¥ " + DecimalFormatter.formatNumber(payAmount, DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
                }
            }
        });
    }

    /**
     * Works out how much the coins can cover after the coupon, stores it in coinDiscount, updates
     * the coin row, then counts it toward payAmount only if the switch is on. Example: total 30,
     * coupon 10, 500 coins at 0.01 leaves 20, needing 2000 coins; only 500 are held, so
     * coinDiscount is 5.00 and with the switch on 15.00 is due.
     */
    private void updatePrices(double couponDiscount) {
        // A negative coupon value is treated as no coupon.
        couponDiscount = couponDiscount >= 0 ? couponDiscount : 0d;
        payAmount = totalNeedPay - couponDiscount;
        double currCoinDiscount = 0d;
        // Coins are recomputed whenever the user holds any, so a row hidden by updateCoinView(0)
        // is shown again once part of the bill is left to cover.
        if (coinCount > 0) {
            if (payAmount > 0) {
                // The cast truncates, so 20 / 0.01 gives 2000 coins needed to clear the rest of
                // the bill.
                long coinNeed = (long)(payAmount / coinPercent);
                if (coinNeed <= coinCount) {
                    // The user holds enough coins, so they can cover everything left, e.g. a bill
                    // of 3 with 500 coins uses 300 and leaves 0.00 to pay.
                    coinDiscount = payAmount;
                    updateCoinView(coinNeed);
                } else {
                    coinDiscount = coinCount * coinPercent;
                    updateCoinView(coinCount);
                }
                // coinDiscount is stored either way so the switch listener can apply it later;
                // only the current switch state decides whether it counts now.
                if(coinSwitch.isChecked()) {
                    currCoinDiscount = coinDiscount;
                } else {
                    currCoinDiscount = 0d;
                }
            } else {
                // The coupon already covers the bill, so no coins are offered and the row is
                // hidden.
                coinDiscount = 0d;
                updateCoinView(0);
            }
        }
        payAmount = totalNeedPay - couponDiscount - currCoinDiscount;
        // Never shows a negative amount due, e.g. when the coupon is worth more than the bill.
        payAmount = payAmount >= 0 ? payAmount : 0d;
        discountView.setText("- ￥" + DecimalFormatter.formatNumber(currCoinDiscount + couponDiscount, DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
        needToPayView.setText("¥ " + DecimalFormatter.formatNumber(payAmount, DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
    }

    /**
     * Reads coinDiscount for the label, so callers set that field before calling it; a count of 0
     * hides the whole coin row.
     */
    private void updateCoinView(long coinUsed) {
        if (coinUsed > 0) {
            coinLayout.setVisibility(View.VISIBLE);
            coinDescView.setText("使用" + coinUsed + "积分兑换" + DecimalFormatter.formatNumber(coinDiscount,
                    DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO) + "元");
        } else {
            coinLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Written by bindOrderConfirm and updatePrices, read by the switch listener, updateCoinView
     * and the price labels.
     */
    private double coinDiscount;//积分折扣
    private long coinCount;//积分数量
    /**
     * Money value of one coin; the bill divided by it gives the number of coins needed.
     */
    private double coinPercent;//积分折扣比
    private TextView coinDescView;

    /**
     * 跳转方法
     */
    public static void startForResult(Activity activity, int type, String keys, String remark, int requestCode) {
        // The extras are read back in onCreate; a missing "type" becomes order type 0.
        Intent intent = new Intent(activity, OutdoorsOrderConfirmActivity.class);
        intent.putExtra("keys", keys);
        intent.putExtra("type", type);
        intent.putExtra("remark", remark);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras as startForResult, but the caller gets no result back.
     */
    public static void start(Context context, int type, String keys, String remark) {
        Intent intent = new Intent(context, OutdoorsOrderConfirmActivity.class);
        intent.putExtra("keys", keys);
        intent.putExtra("type", type);
        intent.putExtra("remark", remark);
        context.startActivity(intent);
    }

    /**
     * 绑定数据
     */
    private void bindOrderConfirm(OrderConfirmResponse orderConfirmResponse) {
        // With no data in the reply the screen keeps its current contents.
        OrderConfirm data = orderConfirmResponse.getT();
        if (data != null) {
            totalNeedPay = data.getNeedPay();
            payAmount = totalNeedPay;
            // The coupon list is kept to hand to UsableCouponActivity when the coupon row is
            // tapped.
            coupons = (ArrayList<OrderSettleResponse.Coupons>) data.getCoupons();
            // Only the first entry of disp1 fills the header image, title and start time.
            if(data.getDisp1() != null && data.getDisp1().get(0) != null) {
                titleView.setText(data.getDisp1().get(0).getTitle());
                startTimeView.setText(data.getDisp1().get(0).getDesc1());
                Glide.with(this).load(CommonUtils.resizeImageUrl(data.getDisp1().get(0).getImage(), 101.33f, 67.33f)).placeholder(R.color.default_img).centerCrop().into(imageView);
            }
            if(data.getDisp2() != null) {
                displayList = data.getDisp2();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // These labels show the server values as sent; updatePrices later rewrites the
            // discount and due amounts in 0.00 format.
            totalPriceView.setText("￥" + data.getTotalPrice());
            discountView.setText("- ￥0.00");
            needToPayView.setText("￥" + data.getNeedPay());
            // Each bind clears any earlier coupon choice, matching the reset labels.
            selectedCoupon = null;
            couponDescView.setText(getString(R.string.apply_coupon));
            // The coin row is set up only when the user holds coins; otherwise coinCount stays as
            // it was and updatePrices skips its coin step.
            if (data.getCoin() > 0) {
                coinLayout.setVisibility(View.VISIBLE);
                coinCount = data.getCoin();
                coinPercent = data.getCoinPercent();
                // Starts as the value of every coin the user holds, e.g. 500 × 0.01 = 5.00.
                // updatePrices then trims it to the bill.
                coinDiscount = coinCount * coinPercent;
                updateCoinView(data.getCoin());
                // Trims coinDiscount to the bill and refreshes both price labels with no coupon
                // applied.
                updatePrices(0);
            }
            couponCancelText.setVisibility(View.GONE);
        }
    }

    /**
     * 按所选支付方式发起支付
     */
    private void handleOrderCreated(PayOrderCreateResponse order) {
        // Stored before paying so onPayFinished can open the detail screen for this order.
        orderId = order.getOrderId();
        if (payType == 2) {
            // ret1 goes in as the prepay id and ret as the nonce string.
            payByWechat(order.getRet1(), order.getRet(), order.getTimestamp(), order.getSign());
        } else if (payType == 1) {
            // For Alipay, ret carries the order info string handed to the Alipay SDK.
            payByAlipay(order.getRet());
        }
    }

    /**
     * 处理支付宝支付
     */
    private void payByAlipay(final String orderInfo) {
        // The task is kept in payTask so onDestroy can cancel it.
        CommonUtils.executeTask(payTask = new AsyncTask() {

            @Override
            protected String doInBackground(Object[] params) {
                final PayTask alipay = new PayTask(OutdoorsOrderConfirmActivity.this);
                // PayTask.pay blocks until the Alipay flow returns, so it runs off the main
                // thread.
                return alipay.pay(orderInfo, true);
            }

            @Override
            protected void onPostExecute(Object result) {
                String resultString = (String) result;
                PayResult2 payResult = new PayResult2(resultString);
                String resultStatus = payResult.getResultStatus();
                // 9000 is Alipay's success status; 8000 only shows a toast and leaves the screen
                // open with no further action.
                if (TextUtils.equals(resultStatus, "9000")) {
                    onPayFinished(true);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(OutdoorsOrderConfirmActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OutdoorsOrderConfirmActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    hideProgress();
                    onPayFinished(false);
                }
            }
        });
    }

    /**
     * 处理微信支付
     */
    private void payByWechat(String prepayId, String nonceStr, String timestamp, String sign) {
        WeixinPay payManager = new WeixinPay();
        // Registers this activity to receive the WeChat result before sending the request;
        // onDestroy clears it.
        WeixinShare.getInstance().sendPayRequest(this);
        payManager.payWithParams(null, null, prepayId, nonceStr, timestamp, sign);
        // onResume uses this flag to start the 500 ms result check when the user returns from
        // WeChat.
        awaitingPayResult = true;
    }

    /**
     * 支付完成
     */
    private void onPayFinished(boolean success) {
        // Without a created order there is nothing to show, so the screen stays open.
        if (orderId != 0) {
            if (success) {
                CommonUtils.showToast(this, "支付成功");
            } else {
                CommonUtils.showToast(this, "支付失败");
            }
            // Opens the detail screen for the order whether payment succeeded or failed.
            Intent intent = OutdoorOrderDetailActivity.newIntent(this, AppApplication.getRole(getInterestId2()).getId(), interestId, orderId);
            startActivity(intent);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * 设置点击事件
     */
    private void setClickListeners() {
        // Every one of these views is handled in onClick by its view id.
        confirmButton.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        couponCancelText.setOnClickListener(this);
        findViewById(R.id.rlCoupon).setOnClickListener(this);
    }

    private void submitOrder() {
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.PAY_ORDER_CREATE_URL);
        param.setResponseClazz(PayOrderCreateResponse.class);
        param.putParam("iid", interestId);
        param.putParam("orderType", orderType);
        param.putParam("rid", AppApplication.getRole(interestId).getId());
        // Raw offset from UTC in milliseconds, without daylight-saving time.
        param.putParam("timeZone", TimeZone.getDefault().getRawOffset());
        param.putParam("keys", keys);
        // A missing remark is sent as an empty string.
        param.putParam("remark", remark == null ? "" : remark);
        param.putParam("payType", payType);

        if (selectedCoupon != null) {
            // 选择优惠券
            param.putParam("couponId", selectedCoupon.getId());
        }
        // useCoin is sent only when the switch is on and the coin row is showing, so its value
        // here is always 1.
        if (coinSwitch.isChecked() && coinLayout.getVisibility() == View.VISIBLE) {
            param.putParam("useCoin", coinSwitch.isChecked() ? 1 : 0);
        }

        sendRequest(new ApiRequest(param, new MyResponseListener(this) {
            // onResponse hands the reply here already cast, and the superclass still sees it
            // first.
            public void onOrderCreated(PayOrderCreateResponse orderCreateResponse) {
                super.onResponse(orderCreateResponse);
                if (orderCreateResponse.isSuccess()) {
                    CommonUtils.showToast(OutdoorsOrderConfirmActivity.this, "下单成功");
                    // Below 0.005 the amount shows as 0.00, so payment is skipped and the order is
                    // finished as paid.
                    if (payAmount < 0.005) {
                        orderId = orderCreateResponse.getOrderId();
                        onPayFinished(true);
                    } else {
                        handleOrderCreated(orderCreateResponse);
                    }
                }
            }

            @Override
            public void onResponse(Object response) {
                onOrderCreated((PayOrderCreateResponse) response);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    /**
     * Sends the same identity, type, time zone and keys as submitOrder, but no remark, pay type,
     * coupon or coin choice.
     */
    private void loadOrderConfirm() {
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.ORDER_CONFIRM_URL);
        param.setResponseClazz(OrderConfirmResponse.class);
        param.putParam("iid", interestId);
        param.putParam("orderType", orderType);
        param.putParam("rid", AppApplication.getRole(interestId).getId());
        param.putParam("timeZone", TimeZone.getDefault().getRawOffset());
        param.putParam("keys", keys);
        sendRequest(new ApiRequest(param, new MyResponseListener(this) {
            public void onOrderConfirmed(OrderConfirmResponse orderConfirmResponse) {
                super.onResponse(orderConfirmResponse);
                // An unsuccessful reply leaves the screen unbound apart from what the superclass
                // listener does.
                if (orderConfirmResponse.isSuccess()) {
                    bindOrderConfirm(orderConfirmResponse);
                }
            }

            @Override
            public void onResponse(Object response) {
                onOrderConfirmed((OrderConfirmResponse) response);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    /**
     * WeixinResultListener 中的方法，收到微信支付结果的回调
     * 0:SUCCESS 成功
     *
     * @param errCode
     */
    @Override
    public void onWeixinPayResult(int errCode) {
        // Hides the progress whatever the result code is.
        hideProgress();
        // A non-zero code does nothing here; payCallbackReceived stays false, so the check
        // scheduled in onResume reports failure.
        if (errCode == 0) {
            payCallbackReceived = true;
            onPayFinished(true);
            return;
        }
    }

    @Override
    public void finish() {
        // Every way of closing this screen reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK is read as a coupon pick; UsableCouponActivity is the only screen started
        // for a result here.
        if (resultCode == RESULT_OK) {
            selectedCoupon = UsableCouponActivity.getCouponResult(data);
            if (selectedCoupon != null) {
                couponCancelText.setVisibility(View.VISIBLE);
                couponDescView.setText(selectedCoupon.getDesc());
                // Recomputes coins and totals with the new coupon's minus price.
                updatePrices(selectedCoupon.getMinusPrice());
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rlCoupon:
                // Opens the coupon picker with request code 100 and the coupons from the last
                // bind.
                UsableCouponActivity.start(this, 100, coupons);
                break;
            case R.id.couponCancelTv:
                // Removing the coupon recomputes the prices as if none were applied.
                selectedCoupon = null;
                couponCancelText.setVisibility(View.GONE);
                couponDescView.setText(getString(R.string.apply_coupon));
                updatePrices(0);
                break;
            case R.id.btnOrderConfirm://确认订单
                submitOrder();
                break;
            case R.id.llAliPay:
                payType = 1;
                alipayRadio.setChecked(true);
                wechatRadio.setChecked(false);
                break;
            case R.id.llWxPay:
                payType = 2;
                alipayRadio.setChecked(false);
                wechatRadio.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2("缴纳报名费用");
        final Intent intent = getIntent();
        orderType = intent.getIntExtra("type", 0);
        remark = intent.getStringExtra("remark");
        keys = intent.getStringExtra("keys");
        setContentView(R.layout.activity_outdoors_order_confirm);
        initViews();
        loadOrderConfirm();
        setClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps the Alipay result from reaching this activity after it is destroyed.
        if (payTask != null) {
            payTask.cancel(true);
        }
        // Clears the WeChat result listener registered in payByWechat.
        WeixinShare.getInstance().sendPayRequest((WeixinResultListener) null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After WeChat payment, returning here starts a 500 ms wait; if no success callback has
        // come by then, payment is reported as failed.
        if (awaitingPayResult) {
            if (handler == null) {
                handler = new Handler();
            }
            //在处理微信支付后，如果超过0.5s没有收到微信支付结果，就认为支付失败
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!payCallbackReceived) {
                        onPayFinished(false);
                    }
                }
            }, 500L);
        }
    }

    private class OrderDisplayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list shows no rows.
            return displayList != null ? displayList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return displayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used, so every row returns 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when the list has no recycled row to reuse.
                convertView = layoutInflater.inflate(R.layout.list_item_outdoors_order_confirm, parent, false);
            }
            ViewHolder viewHolder = getViewHolder(convertView);
            OrderDisplay orderDisplay = displayList.get(position);
            viewHolder.titleText.setText(orderDisplay.getTitle());
            viewHolder.descText.setText("￥" + orderDisplay.getPrice());
            return convertView;
        }
    }

    private class ViewHolder {
        private TextView titleText;
        private TextView descText;

        /**
         * Stores itself in the view's tag, so getViewHolder finds it on the row's next use.
         */
        public ViewHolder(View convertView) {
            titleText = (TextView) convertView.findViewById(R.id.tvTitle);
            descText = (TextView) convertView.findViewById(R.id.tvDesc);
            convertView.setTag(this);
        }
    }
}
