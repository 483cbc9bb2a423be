/*
 * Lets the user pick one of three payment methods for an order and start the payment. initData
 * reads the order id from the "data" extra and the total from "sumPrice"; a click on any of the
 * three rows checks its box, clears the others and relabels the pay button. The pay button calls
 * payByAlipay, payByWechat or payByLh according to the checked box. The Alipay path runs the SDK
 * on a worker thread and passes its result to payHandler, the WeChat path hands this activity to
 * WeixinShare and waits for onWeixinPayResult, and the Lh path relies on the server's code. Every
 * completed path opens OrderListActivity and finishes, the Lh one only on code 200.
 */
package com.zenvolio.core.activity.shop;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.zenvolio.core.pay.WeixinPay;
import com.zenvolio.core.pay.WeixinResultListener;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.bean.PayResult;
import com.zenvolio.core.bean.WxPay;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.google.gson.Gson;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 支付方式选择
 */
public class SelectPayTypeActivity extends BaseActivity implements WeixinResultListener {

    @BindView(R.id.blank)
    CheckBox cbWechatPay;
    @BindView(R.id.bv)
    CheckBox cbAliPay;
    @BindView(R.id.wxLogin)
    CheckBox cbLhPay;
    @BindView(R.id.qqLogin)
    LinearLayout llPayWechat;
    @BindView(R.id.fragmentContainer)
    LinearLayout llPayAli;
    @BindView(R.id.loginBtn)
    LinearLayout llPayLh;
    @BindView(R.id.location_show_v)
    TextView tvPay;

    private String orderId;
    private ProductService productService;
    /**
     * Marks the message that the Alipay thread sends to payHandler; as a final int with a constant
     * value it can serve as the switch case label there.
     */
    private final int payResultCode = 1000;
    /**
     * Zero when the "sumPrice" extra is absent; it is only shown on the pay button and is not sent
     * with any payment.
     */
    private double sumPrice = 0;

    public SelectPayTypeActivity() {
        super(ResourceIds.LayoutRes.activity_select_pay_type, 3);
    }

    @Override
    public void initData() throws Exception {
        setTitle("结算", true);
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        orderId = getIntent().getStringExtra("data");
        sumPrice = getIntent().getDoubleExtra("sumPrice", 0);
        updatePayText(false);
    }

    private void payByLh() {
        productService.payByLh(orderId)
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<Map<String, Object>>(context, consumer) {
                    @Override
                    public void onSuccess(Map<String, Object> oj) {
                        // If the user picked another method before this reply arrived, the reply
                        // is ignored.
                        if (!cbLhPay.isChecked())
                            return;
                        if (oj == null)
                            return;
                        // Gson turns JSON numbers in a Map<String, Object> into Double, so the
                        // code arrives as text like "200.0"; parsing it as a float lets it compare
                        // equal to 200.
                        float fCode = Float.valueOf(oj.get("code").toString());
                        if (fCode == 200) {
                            Intent intent = new Intent(context, OrderListActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    /**
     * Created without a Looper, the handler belongs to the thread that builds the activity, which
     * is the main thread, so the Alipay result is handled where views and startActivity can be
     * used.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Alipay result posted from the pay thread
            switch (msg.what) {
                case payResultCode:
                    // The memo is shown and the order list opens whatever the payment outcome was.
                    PayResult payResult = new PayResult(msg.obj.toString());
                    showToast(payResult.getMemo());
                    Intent intent = new Intent(context, OrderListActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void payByWechat() {
        productService.orderPayByWXPay(orderId)
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<Map<String, Object>>(context, consumer) {
                    @Override
                    public void onSuccess(Map<String, Object> oj) {
                        if (oj != null && !TextUtils.isEmpty(oj.get("data").toString())) {
                            WxPay info = new Gson().fromJson(oj.get("data").toString(), WxPay.class);
                            // This activity is handed over as the WeixinResultListener whose
                            // onWeixinPayResult ends the screen.
                            WeixinShare.getInstance().sendPayRequest(SelectPayTypeActivity.this);
                            WeixinPay weixinPay = new WeixinPay();
                            weixinPay.payWithParams(info.getAppid(),
                                    info.getPartnerid(), info.getPrepayid(),
                                    info.getNoncestr(), info.getTimestamp(),
                                    info.getSign());
                        }
                    }
                });
    }

    private void payByAlipay() {
        productService.orderPayByALiPay(orderId)
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<Map<String, Object>>(context, consumer) {
                    @Override
                    public void onSuccess(final Map<String, Object> oj) {
                        // oj is final so the runnable below can read the order string.
                        if (oj != null && !TextUtils.isEmpty(oj.get("data").toString())) {
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // PayTask.pay blocks until the Alipay flow ends, so it runs on
                                    // its own thread; true asks the SDK to show its loading view.
                                    PayTask alipay = new PayTask(SelectPayTypeActivity.this);
                                    String result = alipay.pay(oj.get("data").toString(), true);
                                    Message msg = new Message();
                                    msg.what = payResultCode;
                                    msg.obj = result;
                                    payHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    }
                });
    }

    @Override
    public void onWeixinPayResult(int eventCode) {
        // Every event code, success or not, leads to the order list.
        Intent i = new Intent(context, OrderListActivity.class);
        startActivity(i);
        finish();
    }

    @OnClick({R.id.ll_pay_lh, R.id.ll_pay_wechat, R.id.ll_pay_ali, R.id.tv_pay})
    public void onViewClicked(View view) {
        // Each row click checks its own box and clears the other two, so after any row click
        // exactly one box is checked.
        if (view.getId() == ResourceIds.Id.ll_pay_lh) {
            cbLhPay.setChecked(true);
            cbAliPay.setChecked(false);
            cbWechatPay.setChecked(false);
            updatePayText(true);
        } else if (view.getId() == ResourceIds.Id.ll_pay_wechat) {
            cbLhPay.setChecked(false);
            cbAliPay.setChecked(false);
            cbWechatPay.setChecked(true);
            updatePayText(false);
        } else if (view.getId() == ResourceIds.Id.ll_pay_ali) {
            cbLhPay.setChecked(false);
            cbAliPay.setChecked(true);
            cbWechatPay.setChecked(false);
            updatePayText(false);
        } else if (view.getId() == ResourceIds.Id.tv_pay) {
            // The checks run Alipay, then WeChat, then Lh; with no box checked the tap does
            // nothing.
            if (cbAliPay.isChecked()) {
                payByAlipay();
            } else if (cbWechatPay.isChecked()) {
                payByWechat();
            } else if (cbLhPay.isChecked()) {
                payByLh();
            }
        }
    }

    private void updatePayText(boolean isLhPay) {
        if (isLhPay) {
            // %s prints the double's own form, so a sumPrice of 10 shows as "10.0" inside the
            // label; the Lh label uses a different unit text from the other methods.
            tvPay.setText(String.format("立即支付（%s朵莲花）", sumPrice));
        } else {
            tvPay.setText(String.format("立即支付（%s元）", sumPrice));
        }
    }
}
