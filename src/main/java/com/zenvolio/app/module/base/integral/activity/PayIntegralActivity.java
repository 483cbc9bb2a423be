/*
 * Lets the user pick a package from a server-provided grid and either buy it (type 0, topping up
 * the balance) or open or renew a membership (type 1). initViews configures the screen for the
 * type, loads the package list and, for type 0, the current balance. Pressing OK with a package
 * selected either calls buyVip directly (type 1) or creates a payment order with the chosen
 * method; handleOrderCreated then starts Alipay on a background task or WeChat Pay, whose result
 * comes back through onWeixinPayResult. Both payment paths end in onPayFinished, which returns a
 * result, opens the order detail screen and finishes. selectedItem and orderId are shared by these
 * steps and must be set before a payment completes.
 */
package com.zenvolio.app.module.base.integral.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.module.base.integral.bean.PayItemBean;
import com.zenvolio.app.module.outdoors.activity.OutdoorOrderDetailActivity;
import com.zenvolio.app.network.restful.api.request.integral.IntegralPayListResponse;
import com.zenvolio.app.network.restful.api.request.order.PayOrderCreateResponse;
import com.zenvolio.app.util.PayResult2;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.SignInResponse;
import com.zenvolio.core.pay.WeixinPay;
import com.zenvolio.core.pay.WeixinResultListener;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GoodsIdCodec;
import com.zenvolio.core.util.ScreenUtils;

import java.util.List;
import java.util.TimeZone;

public class PayIntegralActivity extends TitleBarActivity implements WeixinResultListener {

    private TextView mentionText;
    private TextView integralNumText;
    private TextView payAmountText;
    private RadioButton alipayRadio;
    private RadioButton wechatRadio;
    /**
     * Holds the running Alipay task started by payWithAlipay.
     */
    private AsyncTask alipayTask;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private PayItemAdapter payAdapter;

    private boolean payStarted;// 调起支付
    private boolean paySuccess;// 支付成功
    /**
     * Set from the create-order response; stays 0 until then, and onPayFinished does nothing while
     * it is 0.
     */
    private long orderId;
    /**
     * For type 0 this is the balance shown on screen and passed to the withdraw screen; for type 1
     * it is shown as days left before membership expiry.
     */
    private long integralCount;
    private int type;// 0 购买莲花 1开通会员
    private Button okButton;
    /**
     * Set when a grid item is tapped; OK is ignored while it is null.
     */
    private PayItemBean selectedItem;

    private int payType = 1;//1=支付宝 2=微信
    /**
     * Sent as orderType when creating an order; initViews changes it to 5 for type 1.
     */
    private int orderType = 6;
    private String phone;
    private String name;
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_integral);
        initViews();
    }

    private void initViews() {
        type = getIntent().getIntExtra("type", 0);
        // For type 0 the intent value is shown only until loadIntegralBalance replaces it with the
        // server balance.
        integralCount = getIntent().getLongExtra("count", 0);

        mentionText = (TextView) findViewById(R.id.tvPayMention);
        okButton = (Button) findViewById(R.id.okBtn);
        integralNumText = (TextView) findViewById(R.id.integralNum);
        alipayRadio = (RadioButton) findViewById(R.id.alipayRdt);
        wechatRadio = (RadioButton) findViewById(R.id.wechatRdt);
        payAmountText = (TextView) findViewById(R.id.pay_all);
        // Membership mode hides the payment method choice and the withdraw link, and keeps the
        // contact details from the intent for the order request.
        if (type == 1) {
            orderType = 5;
            phone = getIntent().getStringExtra("phone");
            name = getIntent().getStringExtra("name");
            remark = getIntent().getStringExtra("remark");
            mentionText.setText("请选择会员充值");
            okButton.setText("");
            setTitle2("开通/续费会员");
            findViewById(R.id.payTypeLl).setVisibility(View.GONE);
            integralNumText.setText(String.format("距离会员到期：%d天", integralCount));
            findViewById(R.id.tvWithdraw).setVisibility(View.GONE);
        } else if (type == 0) {
            setTitle2("");
            setRightTextOnly("");
            integralNumText.setText(String.format("当前拥有莲花：%d朵", integralCount));
            findViewById(R.id.agreement).setVisibility(View.VISIBLE);
            findViewById(R.id.agreement).setOnClickListener(this);
            // The balance request and the package list request below both run on screen creation,
            // each with its own progress display.
            loadIntegralBalance();
        }
        findViewById(R.id.pay_ali).setOnClickListener(this);
        findViewById(R.id.pay_weixin).setOnClickListener(this);
        findViewById(R.id.okBtn).setOnClickListener(this);
        findViewById(R.id.tvWithdraw).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        payAdapter = new PayItemAdapter();
        // The grid spacing is given in dp and converted to pixels for the item decoration.
        int spacing = ScreenUtils.dp2px(6.3f);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
        recyclerView.setAdapter(payAdapter);
        loadPayItems();
    }


    /**
     * Stores payType in the field before sending so handleOrderCreated knows which payment SDK to
     * start when the response arrives.
     */
    private void createOrder(int orderType, int payType, String keys) {
        this.payType = payType;
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(MallApiUrls.PAY_ORDER_CREATE);
        apiParam.setResponseClazz(PayOrderCreateResponse.class);
        apiParam.putParam("iid", interestId);
        apiParam.putParam("orderType", orderType);
        apiParam.putParam("rid", AppApplication.getUserRole(interestId).getId());
        // Sends the device's raw offset from UTC in milliseconds, ignoring daylight saving; for
        // UTC+8 this is 28800000.
        apiParam.putParam("timeZone", TimeZone.getDefault().getRawOffset());
        apiParam.putParam("keys", keys);
        apiParam.putParam("payType", payType);
        // The contact fields are added only in membership mode.
        if (type == 1) {
            apiParam.putParam("name", name);
            apiParam.putParam("phone", phone);
            apiParam.putParam("remark", remark);
        }
        sendRequest(new ApiRequest(apiParam, new MyResponseListener<PayOrderCreateResponse>(this) {
            @Override
            public void onResponse(PayOrderCreateResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    handleOrderCreated(response);
                }
            }
        }, new MyResponseErrorListener(this) {
        }));
    }

    /**
     * orderId is saved first so that onPayFinished, reached later from either payment path, passes
     * its check. WeChat receives ret1, ret, the timestamp and the signature in that order, while
     * Alipay receives ret alone as its order string.
     */
    private void handleOrderCreated(PayOrderCreateResponse response) {
        this.orderId = response.getOrderId();
        if (payType == 2) {
            payWithWechat(response.getRet1(), response.getRet(), response.getTimestamp(), response.getSign());
        } else if (payType == 1) {
            payWithAlipay(response.getRet());
        }
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs in doInBackground and its result
     * string is handled on the main thread in onPostExecute.
     */
    private void payWithAlipay(final String orderInfo) {
        CommonUtils.executeAsyncTask(alipayTask = new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object[] params) {
                PayTask alipay = new PayTask(PayIntegralActivity.this);
                return alipay.pay(orderInfo, true);
            }

            @Override
            protected void onPostExecute(final String result) {
                onPayResult(result);
            }

            protected void onPayResult(String result) {
                PayResult2 payResult = new PayResult2(result);
                String resultStatus = payResult.getResultStatus();
                // Status "9000" is treated as success; "8000" only shows a pending message and
                // leaves the screen open without calling onPayFinished; any other status hides the
                // progress and reports failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    onPayFinished(true);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(PayIntegralActivity.this, "支付结果确认中",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PayIntegralActivity.this, "", Toast.LENGTH_SHORT).show();
                    hideProgress();
                    onPayFinished(false);
                }
            }
        }, new Object[0]);
    }


    /**
     * Payment is handed to the WeChat SDK wrapper; the outcome arrives asynchronously through
     * onWeixinPayResult rather than as a return value.
     */
    private void payWithWechat(String prepayId, String nonceStr, String timestamp, String signature) {
        WeixinPay weixinPay = new WeixinPay();
        WeixinShare.getInstance().sendPayRequest(this);
        weixinPay.payWithParams(null, null, prepayId, nonceStr, timestamp, signature);
        payStarted = true;
    }


    /**
     * Both outcomes return RESULT_OK, but only success adds the purchased amount as "count";
     * either way the order detail screen is opened and this screen closes. selectedItem is
     * non-null here because an order can only be created after a package is picked.
     */
    private void onPayFinished(boolean isSuccess) {
        if (orderId != 0l) {
            if (isSuccess) {
                CommonUtils.showToast(PayIntegralActivity.this, "");
                Intent data = new Intent();
                data.putExtra("count", selectedItem.getTarget_num());
                setResult(RESULT_OK, data);
            } else {
                setResult(RESULT_OK);
                CommonUtils.showToast(PayIntegralActivity.this, "");
            }
            startActivity(OutdoorOrderDetailActivity.newIntent(PayIntegralActivity.this, AppApplication.getUserRole(this.getInterestId2()).getId(), interestId, orderId));
            finish();
        }
    }

    /**
     * The same request and adapter serve both modes; only the endpoint differs by type, and any
     * type other than 1 loads the recharge list.
     */
    private void loadPayItems() {
        ApiParam apiParam = new ApiParam(AppApplication.getAccessToken());
        if (type == 1) {
            apiParam.setUrl(MallApiUrls.VIP_LIST);
        } else {
            apiParam.setUrl(MallApiUrls.RECHARGE_LIST);
        }
        apiParam.setResponseClazz(IntegralPayListResponse.class);
        apiParam.putParam("iid", interestId);

        sendRequestWithProgress(new ApiRequest(apiParam, new MyResponseListener<IntegralPayListResponse>(this) {
            @Override
            public void onResponse(IntegralPayListResponse response) {
                super.onResponse(response);
                // The adapter is replaced wholesale with the returned list; getItemCount tolerates
                // a null list.
                if (response.isSuccess() && payAdapter != null) {
                    payAdapter.setItems(response.getData());
                }
            }
        }, new MyResponseErrorListener(this) {
        }), true);

    }

    /**
     * Membership is bought in a single request with no payment SDK step; it authenticates with a
     * secret derived from the user's uid, role id and the current time, joined by commas.
     */
    private void buyVip() {
        ApiParam apiParam = new ApiParam(AppApplication.getAccessToken());
        apiParam.setUrl(MallApiUrls.VIP_BUY_URL);
        apiParam.setResponseClazz(ApiResponse.class);
        apiParam.putParam("iid", interestId);
        long timestamp = System.currentTimeMillis();
        String source = AppApplication.getUserRole(interestId).getUid() + "," + AppApplication.getUserRole(interestId).getId() + "," + timestamp;
        try {
            // If encryption throws, the request is still sent with the fallback value in place of
            // the secret.
            apiParam.putParam("secret", GoodsIdCodec.encrypt(source, ""));
        } catch (Exception e) {

            apiParam.putParam("secret", "");
        }
        apiParam.putParam("channel", "consume");
        apiParam.putParam("ruleId", selectedItem.getRuleId());
        apiParam.putParam("rid", AppApplication.getUserRole(interestId).getId());
        sendRequestWithProgress(new ApiRequest(apiParam, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    CommonUtils.showToast(PayIntegralActivity.this, "");
                    Intent data = new Intent();
                    // The returned count is the package's target_num multiplied by 31, so a
                    // package with target_num 3 returns 93.
                    data.putExtra("count", selectedItem.getTarget_num() * 31L);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }, new MyResponseErrorListener(this) {
        }), true);
    }


    /**
     * Runs only in type 0; on success it replaces the balance from the intent, and if the response
     * has no T1 object the intent value stays on screen.
     */
    private void loadIntegralBalance() {
        ApiParam apiParam = new ApiParam(AppApplication.getAccessToken());
        apiParam.setUrl(MallApiUrls.INTEGRAL_INFO);
        apiParam.setResponseClazz(SignInResponse.class);
        apiParam.putParam("iid", interestId);
        apiParam.putParam("rid", AppApplication.getUserRole(interestId).getId());
        apiParam.putParam("uid", AppApplication.getUserRole(interestId).getUid());
        sendRequestWithProgress(new ApiRequest(apiParam, new MyResponseListener<SignInResponse>(this) {
            @Override
            public void onResponse(SignInResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    if (response.getT1() != null) {
                        integralCount = response.getT1().getRecharge_coin();
                        integralNumText.setText(String.format("当前拥有莲花：%d朵", integralCount));
                    }
                }
            }
        }, new MyResponseErrorListener(this) {
        }), true);
    }


    /**
     * Only result 0 counts as success; any other value just hides the progress and leaves the
     * screen open for another try.
     */
    @Override
    public void onWeixinPayResult(int result) {
        hideProgress();
        if (result == 0) {
            paySuccess = true;
            onPayFinished(true);
        }
    }


    /**
     * The right title-bar action opens the record list screen.
     */
    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        Intent intent = new Intent();
        intent.setClass(PayIntegralActivity.this, IntegralRecordActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLeftBackClick() {
        if ( orderType == 1) {
            setResult(RESULT_OK);
        }
        super.onLeftBackClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In membership mode OK buys directly via buyVip; otherwise the checked radio button
            // chooses payType 1 (Alipay) or 2 (WeChat) for the new order, keyed by the package's
            // rule id.
            case R.id.okBtn:
                if (selectedItem != null) {
                    if (type==1){
                        buyVip();
                    }else {
                        if (alipayRadio.isChecked()) {
                            createOrder(orderType, 1, selectedItem.getRuleId());
                        } else {
                            createOrder(orderType, 2, selectedItem.getRuleId());
                        }
                    }
                }
                break;
            case R.id.agreement:
                Intent intent = new Intent();
                intent.setClass(PayIntegralActivity.this, H5Activity.class);
                intent.putExtra("url", "http://m.app.example/site/app/info/helper_rule4.html");
                startActivity(intent);
                break;
            // The two payment rows are separate views, so each click sets both radio buttons by
            // hand to keep exactly one checked.
            case R.id.pay_ali:
                alipayRadio.setChecked(true);
                wechatRadio.setChecked(false);
                break;
            case R.id.pay_weixin:
                alipayRadio.setChecked(false);
                wechatRadio.setChecked(true);
                break;
            case R.id.tvWithdraw:
                Intent withdrawIntent = new Intent(this, WithdrawActivity.class);
                // Passes the balance currently held, which is the server value once
                // loadIntegralBalance has succeeded.
                withdrawIntent.putExtra("count", integralCount);
                startActivity(withdrawIntent);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Binds packages into the three-column grid and tracks a single selected cell;
     * selectedPosition -1 means nothing is selected.
     */
    private class PayItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<PayItemBean> items;
        private int selectedPosition = -1;

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = layoutInflater.inflate(R.layout.item_pay_integral, viewGroup, false);
            return new PayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            if (viewHolder instanceof PayViewHolder) {
                final PayViewHolder payViewHolder = (PayViewHolder) viewHolder;
                final PayItemBean item = items.get(i);
                // The selected state is reapplied on every bind because recycled views keep the
                // state of the item they last showed.
                if (i == selectedPosition) {
                    payViewHolder.rootView.setSelected(true);
                } else {
                    payViewHolder.rootView.setSelected(false);
                }
                if (type == 1) {
                    // Membership prices are cast to int, so any fractional part is dropped;
                    // recharge prices are shown as given.
                    payViewHolder.costText.setText((int) item.getPrice() + "");
                    payViewHolder.integralNumText.setText(item.getTarget_num() + "");
                } else if (type == 0) {//拥有莲花
                    payViewHolder.costText.setText(item.getPrice() + "");
                    payViewHolder.integralNumText.setText(item.getTarget_num() + "");
                }
                payViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap records the chosen package in the activity, updates the amount
                        // line and rebinds every cell so the highlight moves to the tapped one.
                        selectedItem = item;
                        selectedPosition = i;
                        payAmountText.setText(Html.fromHtml("支付金额：<font color=\"#00bed9\">" + item.getPrice() + "</font>元"));
                        notifyDataSetChanged();
                    }
                });

            }
        }

        /**
         * Replaces the whole list and redraws; the selected position is left as it was.
         */
        public void setItems(List<PayItemBean> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the cell's root view, which carries the selected state, and its two text fields.
     */
    class PayViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView integralNumText;
        TextView costText;

        public PayViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            integralNumText = (TextView) itemView.findViewById(R.id.integralNum);
            costText = (TextView) itemView.findViewById(R.id.cost);
        }
    }

    /**
     * Every item gets the spacing above and below; only items at even adapter positions also get
     * it on the left and right, so position 2 is padded on all four sides while position 3 is
     * padded only vertically.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int itemPosition = parent.getChildPosition(view);
            if (itemPosition % 2 == 0) {
                outRect.left = spacing;
                outRect.right = spacing;
            }
            outRect.bottom = spacing;
            outRect.top = spacing;
        }
    }
}
