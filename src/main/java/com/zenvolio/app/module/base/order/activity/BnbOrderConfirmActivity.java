/*
 * Shows the confirmation screen for booking rooms or buying a package, then creates the order and
 * pays for it. The start methods put the ids, dates and counts into the launch Intent, and
 * onCreate reads them back. onCreate then builds the count labels, binds the views and fetches a
 * price summary, which is fetched again whenever the count changes. A picked coupon changes only
 * the amounts shown on screen, and its id is sent when the order is created. Once the order
 * exists, payment goes through WeChat or Alipay by payType, and both paths end in onPayFinished,
 * which opens the order detail page and closes this screen.
 */
package com.zenvolio.app.module.base.order.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.order.bean.OrderConfirm;
import com.zenvolio.app.module.outdoors.activity.OutdoorOrderDetailActivity;
import com.zenvolio.app.module.shopping.activity.UsableCouponActivity;
import com.zenvolio.app.network.restful.api.request.business.OrderSettleResponse;
import com.zenvolio.app.network.restful.api.request.order.OrderConfirmResponse;
import com.zenvolio.app.network.restful.api.request.order.PayOrderCreateResponse;
import com.zenvolio.app.util.DecimalFormatter;
import com.zenvolio.app.util.PayResult2;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.pay.WeixinPay;
import com.zenvolio.core.pay.WeixinResultListener;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.view.wheels.adapters.ArrayWheelAdapter;
import com.zenvolio.core.view.wheels.wheel.WheelView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 商家下单确认的activity
 */
public class BnbOrderConfirmActivity extends TitleBarActivity implements WeixinResultListener {

    /**
     * Read from the "type" extra and 0 when it is missing; with 0, neither branch in onCreate
     * runs, so no id or unit suffix is set, and no "keys" param is sent.
     */
    private int orderType;//1.房间   2.套餐

    /**
     * Request code handed to UsableCouponActivity.start when the coupon row is tapped.
     */
    public static final int COUPON_CODE = 100;
    /**
     * Written to the "type" extra by the start methods and sent to the server as orderType.
     */
    public static final int TYPE_ROOM= 1;
    public static final int TYPE_PACKAGE= 2;

    private TextView dateInfoView;
    private TextView numberView;
    private TextView couponDescView;
    private TextView discountView;
    private TextView needToPayView;
    private TextView couponCancelView;
    private TextView totalPriceView;
    private View aliArrowView;
    private View wxArrowView;
    private TextView remarkView;

    private Button confirmButton;
    private Button numberConfirmButton;
    private WheelView numberWheel;
    private Button numberCancelButton;
    private View numberSelectLayout;

    private View wxPayView;
    private View aliPayView;

    private EditText phoneEdit;
    private EditText nameEdit;

    /**
     * Sent as the payType param and switched by the two pay rows; the default of 2 means WeChat is
     * used unless Alipay is tapped.
     */
    private int payType = 2;//支付类型 2:微信支付    1: 支付宝支付

    /**
     * Holds the running Alipay task so onDestroy can cancel it.
     */
    private AsyncTask payTask;

    /**
     * Coupon list from the latest summary, which is passed to the coupon picker; it is null until
     * a summary has loaded.
     */
    private ArrayList<OrderSettleResponse.Coupons> coupons;
    /**
     * Null means no coupon; when set, its id is sent as couponId and its getMinusPrice lowers the
     * amount shown.
     */
    private OrderSettleResponse.Coupons selectedCoupon;


    /**
     * Only the id that matches orderType is set; the other stays 0.
     */
    private long roomId;
    private long checkInDate;
    /**
     * Stays 0 for packages, because startForPackage puts no "checkOut" extra.
     */
    private long checkOutDate;
    private long packageId;

    /**
     * Added after each count, both in the wheel labels and in numberView; it stays empty for an
     * unknown type.
     */
    private String unitSuffix = "";
    /**
     * Set from the create-order response; while it is 0, onPayFinished does nothing.
     */
    private long orderId;

    /**
     * Wheel labels where index i stands for a count of i + 1.
     */
    private String[] numberOptions;

    /**
     * Set once WeChat payment is launched; it makes every later onResume schedule the fallback
     * check.
     */
    private boolean waitingPayResult;

    /**
     * Set only when WeChat reports success, so the delayed fallback in onResume does not also
     * report a failure.
     */
    private boolean payCallbackReceived;

    private Handler handler;

    /**
     * A 1-based count; setupNumberWheel clamps it to the number of options.
     */
    private int selectedNumber;

    /**
     * The server's payable amount before any coupon; the coupon math subtracts from it but never
     * changes it.
     */
    private double needPay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bnb_order_confirm);
        setTitle2("确认订单");

        Intent intent = getIntent();
        orderType = intent.getIntExtra("type", 0);
        checkInDate = intent.getLongExtra("checkIn", 0);
        checkOutDate = intent.getLongExtra("checkOut", 0);

        if (orderType == TYPE_ROOM){
            unitSuffix = " 间";
            roomId = intent.getLongExtra("roomId",0l);
        }else if (orderType == TYPE_PACKAGE){
            unitSuffix = " 份";
            packageId = intent.getLongExtra("packageId",0l);
        }
        // Example: availableNumber 3 for a room gives the labels "1 间", "2 间" and "3 间"; an
        // availableNumber of 0 gives an empty array.
        selectedNumber = intent.getIntExtra("selectedNumber",1);
        int availableNum = intent.getIntExtra("availableNumber", 1);
        numberOptions = new String[availableNum];
        for (int i = 0; i < numberOptions.length; i++) {
            numberOptions[i] = (i + 1) + unitSuffix;
        }

        // findViews must come first, because it fills the fields that bindClickListeners uses; it
        // also builds the wheel from numberOptions, so the loop above must already have run.
        findViews();
        bindClickListeners();

        // Runs last, so that showOrderConfirm can write into views that already exist.
        loadOrderConfirm();
    }


    /**
     * 下单
     * @param selectedNumber 默认选中的数量
     * @param availableNumber 可下单的数量
     */
    public static void startForPackage(Context context, long packageId,long checkInDate, int selectedNumber, int availableNumber){
        // No "checkOut" extra is added here, so onCreate reads checkOutDate as 0.
        Intent intent = new Intent(context,BnbOrderConfirmActivity.class);
        intent.putExtra("packageId",packageId);
        intent.putExtra("checkIn",checkInDate);
        intent.putExtra("type",TYPE_PACKAGE);
        intent.putExtra("selectedNumber",selectedNumber);
        intent.putExtra("availableNumber", availableNumber);
        context.startActivity(intent);
    }


    /**
     * 预定
     * @param selectedNumber 默认选中的数量
     * @param availableNumber 可预定的数量
     */
    public static void startForRoom(Context context, long roomId,long checkInDate,long checkOutDate, int selectedNumber, int availableNumber){
        // Puts both dates in the Intent, so the summary request and the order request each carry a
        // real check-out date.
        Intent intent = new Intent(context,BnbOrderConfirmActivity.class);
        intent.putExtra("roomId",roomId);
        intent.putExtra("checkIn",checkInDate);
        intent.putExtra("checkOut",checkOutDate);
        intent.putExtra("type",TYPE_ROOM);
        intent.putExtra("selectedNumber",selectedNumber);
        intent.putExtra("availableNumber", availableNumber);
        context.startActivity(intent);
    }

    /**
     * Fetches the order summary (prices, coupons, date text) for the
     * current type, number and dates. It runs on create and again whenever the number changes.
     * Only rooms send checkOutDate.
     */
    private void loadOrderConfirm() {
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(MallApiUrls.ORDER_CONFIRM_URL);
        apiParam.setResponseClazz(OrderConfirmResponse.class);
        apiParam.putParam("iid", interestId);
        apiParam.putParam("orderType", orderType); // 1.房间  2.套餐
        apiParam.putParam("rid", AppApplication.getUserRole(interestId).getId());
        try {
            // If building the JSON throws, the error is printed and the "property" param is left
            // out of the request.
            JSONObject property = new JSONObject();
            property.put("checkInDate",checkInDate);
            if (orderType == TYPE_ROOM){
                property.put("checkOutDate",checkOutDate);
            }
            apiParam.putParam("property", property.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        apiParam.putParam("num",selectedNumber);
        // For a type other than room or package, no "keys" param is added.
        switch (orderType){
            case TYPE_ROOM:
                apiParam.putParam("keys",roomId);
                break;

            case TYPE_PACKAGE:
                apiParam.putParam("keys",packageId);
                break;
        }

        ApiRequest<OrderConfirmResponse> bgAppApiRequest = new ApiRequest<OrderConfirmResponse>(apiParam,
                new MyResponseListener<OrderConfirmResponse>(this) {
                    @Override
                    public void onResponse(OrderConfirmResponse response) {
                        super.onResponse(response);
                        // Only a successful response updates the screen; error and failure
                        // handling is left to the base listener classes through their super calls.
                        if (response.isSuccess()){
                            showOrderConfirm(response);
                        }
                    }
                },
                new MyResponseErrorListener(this) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                });
        sendRequest(bgAppApiRequest);
    }

    /**
     * Each new summary replaces the prices and the coupon list, and it clears any chosen coupon,
     * since the old discount may not fit the new count.
     */
    private void showOrderConfirm(OrderConfirmResponse response) {
        OrderConfirm orderConfirm = response.getT();
        if (orderConfirm != null){
            needPay = orderConfirm.getNeedPay();
            coupons = (ArrayList<OrderSettleResponse.Coupons>) orderConfirm.getCoupons();

            // The date text comes only from the first disp1 entry, and only when the list is
            // non-empty and that entry is non-null; otherwise the old text stays.
            if (orderConfirm.getDisp1() != null && !orderConfirm.getDisp1().isEmpty() && orderConfirm.getDisp1().get(0) != null){
                dateInfoView.setText(orderConfirm.getDisp1().get(0).getTitle());
            }

            totalPriceView.setText("￥" + orderConfirm.getTotalPrice());
            discountView.setText("- ￥0.00");
            needToPayView.setText("￥" + orderConfirm.getNeedPay());
            remarkView.setText(orderConfirm.getRemark());

            selectedCoupon = null;
            couponDescView.setText(getString(R.string.apply_coupon));
            couponCancelView.setVisibility(View.GONE);
        }

    }

    private void findViews() {
        dateInfoView = (TextView) findViewById(R.id.tvDateInfo);
        numberView = (TextView) findViewById(R.id.tvNumber);
        phoneEdit = (EditText) findViewById(R.id.etPhoneNumber);
        nameEdit = (EditText) findViewById(R.id.etUserName);
        totalPriceView = (TextView) findViewById(R.id.tvTotalPrice);
        couponDescView = (TextView) findViewById(R.id.tvCouponDesc);
        discountView = (TextView) findViewById(R.id.tvDiscount);
        needToPayView = (TextView) findViewById(R.id.tvNeedToPay);
        couponCancelView = (TextView) findViewById(R.id.couponCancelTv);
        wxPayView = findViewById(R.id.rlWxPay);
        aliPayView = findViewById(R.id.rlAlyPay);
        aliArrowView = findViewById(R.id.ivArrowAliPay);
        wxArrowView = findViewById(R.id.ivArrowWxPay);
        remarkView= (TextView) findViewById(R.id.tvPayMention);

        confirmButton = (Button) findViewById(R.id.btnOrderConfirm);

        numberSelectLayout = findViewById(R.id.llNumberSelect);
        numberConfirmButton = (Button) findViewById(R.id.btnNumberConfirm);
        numberCancelButton = (Button) findViewById(R.id.btnNumberCancel);
        numberWheel = (WheelView) findViewById(R.id.wheelView);
        // The wheel must be set up before numberView is filled, because it may clamp
        // selectedNumber; for example, selectedNumber 5 with three room options shows "3 间".
        setupNumberWheel();
        numberView.setText(selectedNumber + unitSuffix);
    }

    private void bindClickListeners() {
        numberCancelButton.setOnClickListener(this);
        numberConfirmButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        wxPayView.setOnClickListener(this);
        aliPayView.setOnClickListener(this);
        couponCancelView.setOnClickListener(this);
        findViewById(R.id.rlCoupon).setOnClickListener(this);
        findViewById(R.id.rlNumberSelect).setOnClickListener(this);
        findViewById(R.id.layout).setOnClickListener(this);

        // Touching either contact field hides the count picker; returning false lets the EditText
        // still handle the touch for focus and typing.
        phoneEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                numberSelectLayout.setVisibility(View.GONE);
                return false;
            }
        });
        nameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                numberSelectLayout.setVisibility(View.GONE);
                return false;
            }
        });
    }

    private void setupNumberWheel() {
        ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(this, numberOptions);
        numberWheel.setViewAdapter(wheelAdapter);
        numberWheel.setDrawShadows(false);
        int transparent = getResources().getColor(R.color.transparent);
        numberWheel.setLineSelector(0, transparent, 1);
        wheelAdapter.setTextSize(getResources().getDimensionPixelSize(R.dimen.new_text_size_medium_plus));
        wheelAdapter.setTextMinHeight(getResources().getDimensionPixelSize(R.dimen.number_selector_line_height));
        wheelAdapter.setTextColor(getResources().getColor(R.color.new_black));
        numberWheel.setWheelBackground(R.color.gray_bg_98);

        // Converts to a 0-based index and clamps it: 5 with 3 options becomes 2, and 0 becomes 0;
        // with an empty array the second clamp gives -1, so selectedNumber becomes 0.
        int index = selectedNumber - 1;
        if (index < 0){
            index = 0;
        }
        if (index > numberOptions.length - 1) {
            index = numberOptions.length - 1;
        }
        numberWheel.setCurrentItem(index);
        // Writes the clamped value back so that the count and the wheel agree.
        selectedNumber = index + 1;
    }

    /**
     * 处理下单结果
     */
    private void handleOrderCreated(PayOrderCreateResponse response) {
        // orderId is stored before payment starts, because onPayFinished only acts once it is
        // non-zero.
        orderId = response.getOrderId();
        // For WeChat, getRet1 is passed as the prepay id and getRet as the nonce; Alipay gets
        // getRet as its order string; any other payType starts no payment.
        if (payType == 2){
            payWithWechat(response.getRet1(), response.getRet(),
                    response.getTimestamp(), response.getSign());
        }else if (payType == 1){
            payWithAlipay(response.getRet());
        }
    }

    private void payWithAlipay(final String orderInfo) {
        // PayTask.pay blocks, so it runs in the background and onPostExecute passes its string
        // back on the main thread.
        CommonUtils.executeAsyncTask(payTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return payInBackground(orderInfo);
            }

            @Override
            protected void onPostExecute(Object o) {
                handlePayResult((String) o);
            }
        }, new Object[0]);
    }

    /**
     * 处理支付宝支付结果
     */
    private void handlePayResult(String s) {
        PayResult2 payResult = new PayResult2(s);
        String resultStatus = payResult.getResultStatus();

        // "9000" counts as success; "8000" only shows a toast and leaves the screen open; any
        // other status hides progress and calls onPayFinished(false), which still opens the order
        // detail page.
        if (TextUtils.equals(resultStatus, "9000")) {
            onPayFinished(true);
        } else {
            if (TextUtils.equals(resultStatus, "8000")) {
                Toast.makeText(BnbOrderConfirmActivity.this, "支付结果确认中",
                        Toast.LENGTH_SHORT).show();
            } else {
                // 其他值视为支付失败
                Toast.makeText(BnbOrderConfirmActivity.this, "支付失败",
                        Toast.LENGTH_SHORT).show();
                hideProgress();
                onPayFinished(false);
            }
        }
    }

    private String payInBackground(String orderInfo) {
        PayTask alipay = new PayTask(BnbOrderConfirmActivity.this);
        return alipay.pay(orderInfo, true);
    }

    private void payWithWechat(String prepayId, String nonceStr, String timestamp, String sign) {
        WeixinPay weixinPay = new WeixinPay();
        // Register this activity as the WeChat result listener before launching payment so
        // onWeixinPayResult can receive the result; onDestroy clears it with null.
        WeixinShare.getInstance().sendPayRequest(this);
        weixinPay.payWithParams(null, null, prepayId, nonceStr, timestamp, sign);
        // The flag is set only after the launch, so when the user comes back from WeChat, onResume
        // starts the fallback check.
        waitingPayResult = true;
    }

    @Override
    public void onWeixinPayResult(int wxErrCode) {
        hideProgress();
        // Only error code 0 is handled here; for any other code, progress is hidden and the
        // fallback in onResume later reports failure.
        if (wxErrCode == 0){
            payCallbackReceived = true;
            onPayFinished(true);
        }
    }

    private void onPayFinished(boolean payStatus) {
        // This guard only holds after an order was created; both outcomes show a toast, open that
        // order's detail page and finish this screen.
        if (orderId != 0){
            if (payStatus) {
                CommonUtils.showToast(this, "支付成功");
            }else {
                CommonUtils.showToast(this, "支付失败");
            }

            startActivity(OutdoorOrderDetailActivity.newIntent(this, AppApplication.getUserRole(getInterestId2()).getId(),interestId,orderId));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result is read as a coupon choice, and a null coupon changes nothing.
        if (resultCode == RESULT_OK){
            selectedCoupon = UsableCouponActivity.getCouponResult(data);
            if (selectedCoupon != null){
                couponCancelView.setVisibility(View.VISIBLE);
                couponDescView.setText(selectedCoupon.getDesc());
                // The discount shown is getMinusPrice, floored at 0, and the amount due is needPay
                // minus it, also floored at 0; for example, needPay 80 with a coupon of 20 shows
                // 60, and with a coupon of 100 shows 0.
                discountView.setText("- ￥" + DecimalFormatter.formatNumber(
                        selectedCoupon.getMinusPrice() >= 0 ? selectedCoupon.getMinusPrice() : 0,
                        DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
                needToPayView.setText("¥ " + DecimalFormatter.formatNumber(
                        needPay - selectedCoupon.getMinusPrice() >= 0 ? needPay - selectedCoupon.getMinusPrice() : 0,
                        DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (payTask != null){
            // cancel(true) interrupts the background pay call, and a cancelled AsyncTask skips
            // onPostExecute, so handlePayResult does not run after destroy.
            payTask.cancel(true);
        }
        // Clears the listener registered in payWithWechat so that a late WeChat result is not
        // delivered to this destroyed activity.
        WeixinShare.getInstance().sendPayRequest((WeixinResultListener) null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On returning from WeChat, a 500 ms delay gives the result callback time to arrive first;
        // if no success was recorded by then, the payment is reported as failed.
        if (waitingPayResult){
            // The Handler is created once and reused, because this can run on every resume while
            // waitingPayResult stays true.
            if (handler == null){
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!payCallbackReceived){
                        onPayFinished(false);
                    }
                }
            },500);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the background or Cancel hides the picker and keeps the current count.
            case R.id.layout:
            case R.id.btnNumberCancel:
                numberSelectLayout.setVisibility(View.GONE);
                break;
            case R.id.rlCoupon:
                // Passes the coupons from the latest summary, which are null if no summary has
                // loaded yet.
                UsableCouponActivity.start(this, COUPON_CODE, coupons);
                break;
            case R.id.couponCancelTv:
                // Removing the coupon puts back the undiscounted needPay and clears the discount.
                selectedCoupon = null;
                couponCancelView.setVisibility(View.GONE);
                couponDescView.setText(getString(R.string.apply_coupon));
                discountView.setText("- ¥ 0.00");
                needToPayView.setText("¥ " + DecimalFormatter.formatNumber(needPay, DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
                break;
            // submitOrder validates the contact fields and submits the order.
            case R.id.btnOrderConfirm:
                numberSelectLayout.setVisibility(View.GONE);
                submitOrder();
                break;
            case R.id.rlWxPay:
                numberSelectLayout.setVisibility(View.GONE);
                payType = 2;
                aliArrowView.setVisibility(View.GONE);
                wxArrowView.setVisibility(View.VISIBLE);
                break;
            case R.id.rlAlyPay:
                numberSelectLayout.setVisibility(View.GONE);
                payType = 1;
                aliArrowView.setVisibility(View.VISIBLE);
                wxArrowView.setVisibility(View.GONE);
                break;
            case R.id.rlNumberSelect:
                if (numberSelectLayout.getVisibility() == View.VISIBLE){
                    numberSelectLayout.setVisibility(View.GONE);
                }else {
                    numberSelectLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnNumberConfirm:
                // The wheel index is 0-based, so item 2 means a count of 3; the summary is fetched
                // again only when the count actually changes, and that fetch also clears any
                // chosen coupon.
                if (selectedNumber != numberWheel.getCurrentItem() + 1) {
                    selectedNumber = numberWheel.getCurrentItem() + 1;
                    loadOrderConfirm();
                    numberView.setText(numberOptions[numberWheel.getCurrentItem()]);
                }
                numberSelectLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 下单
     */
    private void submitOrder() {
        // The phone field is checked first and then the name field; each must be non-empty, the
        // first empty one shows a toast and stops the order, and nothing else is validated.
        if (TextUtils.isEmpty(phoneEdit.getText())){
            CommonUtils.showToast(this,"请填写手机号码");
            return;
        }
        if (TextUtils.isEmpty(nameEdit.getText())){
            CommonUtils.showToast(this,"请填写联系人号码");
            return;
        }
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(MallApiUrls.PAY_ORDER_CREATE_URL);
        apiParam.setResponseClazz(PayOrderCreateResponse.class);
        apiParam.putParam("iid", interestId);
        apiParam.putParam("orderType", orderType); // 1.房间  2.套餐
        apiParam.putParam("rid", AppApplication.getUserRole(interestId).getId());
        try {
            JSONObject property = new JSONObject();
            property.put("checkInDate",checkInDate);
            // Unlike the summary request, checkOutDate is always sent, so packages send 0.
            property.put("checkOutDate",checkOutDate);
            apiParam.putParam("property", property.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        switch (orderType){
            case TYPE_ROOM:
                apiParam.putParam("keys",roomId);
                break;

            case TYPE_PACKAGE:
                apiParam.putParam("keys",packageId);
                break;
        }

        apiParam.putParam("num",selectedNumber);
        apiParam.putParam("name",nameEdit.getText().toString());
        apiParam.putParam("phone",phoneEdit.getText().toString());
        apiParam.putParam("remark","");
        apiParam.putParam("payType", payType);
        // couponId is sent only when a coupon is selected.
        if (selectedCoupon != null) {
            apiParam.putParam("couponId", selectedCoupon.getId());
        }

        ApiRequest<PayOrderCreateResponse> bgAppApiRequest = new ApiRequest<PayOrderCreateResponse>(apiParam,
                new MyResponseListener<PayOrderCreateResponse>(this) {
                    @Override
                    public void onResponse(PayOrderCreateResponse response) {
                        super.onResponse(response);
                        // On success, a toast is shown and handleOrderCreated starts the chosen
                        // payment.
                        if (response.isSuccess()){
                            CommonUtils.showToast(BnbOrderConfirmActivity.this,"下单成功");
                            handleOrderCreated(response);
                        }
                    }
                },
                new MyResponseErrorListener(this) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                });
        sendRequest(bgAppApiRequest);
    }


}
