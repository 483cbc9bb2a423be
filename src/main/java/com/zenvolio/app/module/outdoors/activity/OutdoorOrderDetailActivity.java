/*
 * Shows one outdoor order fetched from the order server and lets the user cancel it or pay for it.
 * onCreate reads the ids from the launching intent, builds the header, footer and pay dialog, and
 * then requests the detail. The reply is stored in order and rendered by showOrder, which status
 * updates call again on the same views. Paying goes from the bottom bar to the pay dialog, then to
 * a server call that creates an Alipay or WeChat payment, and then to that SDK. A success reported
 * by either SDK posts status 2 back and re-renders, and the loaded order is handed back to the
 * caller when the screen finishes.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.module.outdoors.bean.OutdoorOrder;
import com.zenvolio.app.network.restful.api.request.business.AlipayOrderCreateParam;
import com.zenvolio.app.network.restful.api.request.business.AlipayOrderCreateResponse;
import com.zenvolio.app.network.restful.api.request.business.WeixinPayOrderCreateParam;
import com.zenvolio.app.network.restful.api.request.business.WeixinPayOrderCreateResponse;
import com.zenvolio.app.network.restful.api.request.outdoors.OrderDetailResponse;
import com.zenvolio.app.util.PayResult2;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.pay.WeixinPay;
import com.zenvolio.core.pay.WeixinResultListener;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements WeixinResultListener so WeChat pay results arrive in onWeixinPayResult. Clicks from
 * the header title and from both pay-dialog options all land in onClick.
 */
public class OutdoorOrderDetailActivity extends TitleBarActivity implements WeixinResultListener {
    /**
     * Ids read from the launching intent in onCreate; each is -1 when its extra is missing.
     * orderId is used only for the detail request, while later requests take the id from the
     * loaded order and send roleId and orderInterestId as rid and iid.
     */
    private long orderId;
    private long roleId;
    private long orderInterestId;
    /**
     * Null until the detail request succeeds. Afterwards the pay, cancel, title and finish paths
     * all read it, and updateOrderStatus mutates it in place before re-rendering.
     */
    private OutdoorOrder order;
    private TextView statusView;
    private TextView invalidTimeView;
    private TextView priceView;
    private TextView realPriceView;
    private TextView createTimeView;
    private TextView payTimeView;
    private TextView orderNoView;
    private TextView cancelButton;
    private TextView payButton;
    private View bottomBar;
    /**
     * Built once in initViews and reused. It is shown only from the pay button that showOrder
     * wires for status 1, and each option dismisses it before starting its payment.
     */
    private AlertDialog payDialog;
    private TextView contactNameView;
    private TextView phoneView;
    private TextView remarkView;
    private ListView listView;
    private TextView titleView;

    private TextView payMarkView;
    private TextView realPayMarkView;

    /**
     * Kept so onDestroy can cancel a pending Alipay call.
     */
    private AsyncTask<Object, Object, String> payTask;

    /**
     * Builds the launch intent. The extra keys, including the spelling of intrest_id, must match
     * the ones onCreate reads back.
     */
    public static Intent newIntent(Context context, long roleId, long interestId, long id) {
        Intent intent = new Intent(context, OutdoorOrderDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("role_id", roleId);
        intent.putExtra("intrest_id", interestId);

        return intent;
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        // The header and footer are added here, before showOrder calls setAdapter, because
        // ListView on older platforms throws if a header is added after an adapter is set.
        View head = getLayoutInflater().inflate(R.layout.order_detail_head, listView, false);
        statusView = (TextView) head.findViewById(R.id.tv_status);
        invalidTimeView = (TextView) head.findViewById(R.id.tv_lose_time);
        titleView = (TextView) head.findViewById(R.id.tv_title);
        // setFlags replaces all paint flags, which also clears anti-aliasing, so it is switched
        // back on in the next line.
        titleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        titleView.getPaint().setAntiAlias(true);
        titleView.setOnClickListener(this);

        View foot = getLayoutInflater().inflate(R.layout.order_detail_footer, listView, false);
        priceView = (TextView) foot.findViewById(R.id.tv_price);
        realPriceView = (TextView) foot.findViewById(R.id.tv_real_price);
        createTimeView = (TextView) foot.findViewById(R.id.tv_create_time);
        payTimeView = (TextView) foot.findViewById(R.id.tv_pay_time);
        orderNoView = (TextView) foot.findViewById(R.id.tv_order_id);
        contactNameView = (TextView) foot.findViewById(R.id.tv_contact_name);
        phoneView = (TextView) foot.findViewById(R.id.tv_phone_num);
        remarkView = (TextView) foot.findViewById(R.id.tv_marks);
        payMarkView = (TextView) foot.findViewById(R.id.tv_mark);
        realPayMarkView = (TextView)foot.findViewById(R.id.real_tv_mark);
        listView.addHeaderView(head);
        listView.addFooterView(foot);

        cancelButton = (TextView) findViewById(R.id.tv_order_button1);
        payButton = (TextView) findViewById(R.id.tv_order_button2);

        bottomBar = findViewById(R.id.rl_bottom);

        // Both options in this layout route their clicks to this activity's onClick.
        View view = getLayoutInflater().inflate(R.layout.dialog_pay_order, null);
        view.findViewById(R.id.pay_weixin).setOnClickListener(this);
        view.findViewById(R.id.pay_ali).setOnClickListener(this);

        payDialog = new AlertDialog.Builder(this).setView(view).create();
    }

    /**
     * Requests the order detail with the ids sent as iid, rid and orderId. On success the hidden
     * content is revealed and the order is stored and rendered. An unsuccessful reply leaves the
     * content hidden, and a transport error closes the screen through finish, which then returns a
     * null order.
     */
    private void loadOrderDetail(long orderId, long roleId, long interestId) {
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.ORDER_SERVER_URL + "/v1/order/detail");
        param.setResponseClazz(OrderDetailResponse.class);
        param.putParam("iid", interestId);
        param.putParam("rid", roleId);
        param.putParam("orderId", orderId);

        sendRequest(new ApiRequest(param, new MyResponseListener<OrderDetailResponse>(this) {
            @Override
            public void onResponse(OrderDetailResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    findViewById(R.id.content).setVisibility(View.VISIBLE);
                    order = response.getT();
                    showOrder(response.getT());
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                finish();
            }
        }));
    }

    private void showOrder(OutdoorOrder order) {
        this.order = order;

        // Only status 1 shows the expiry countdown and the bottom bar with cancel and pay; every
        // other status hides both. The price row is visible in every branch, and the pay time
        // shows only for 4, 5, 11, 12, 13, 21 and 22.
        if (order.getStatus() == 1) {
            invalidTimeView.setVisibility(View.VISIBLE);
            // The remaining milliseconds until getInvalidTime are passed to formatMinutes. The
            // text is computed once per render and does not count down on its own.
            invalidTimeView.setText(TimeUtils.formatMinutes(order.getInvalidTime() - System.currentTimeMillis()) + "分钟后失效");
            priceView.setVisibility(View.VISIBLE);
            payTimeView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);

            // These listeners are reassigned on each status-1 render, replacing earlier ones.
            // Answering yes cancels through status 3; answering no only closes the confirmation.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TextDialog dialog = new TextDialog().create(OutdoorOrderDetailActivity.this);
                    dialog.setHead("确认取消订单");
                    dialog.addButton("否", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.addButton("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelOrder();
                            dialog.dismiss();
                        }
                    });
                }
            });

            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payDialog.show();
                }
            });
        } else if (order.getStatus() == 2) {
            invalidTimeView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            payTimeView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else if (order.getStatus() == 3) {
            invalidTimeView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            payTimeView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else if (order.getStatus() == 4) {
            invalidTimeView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            payTimeView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        } else if (order.getStatus() == 5) {
            invalidTimeView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            payTimeView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        } else if (order.getStatus() == 11) {
            invalidTimeView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            payTimeView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        } else if (order.getStatus() == 12) {
            invalidTimeView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            payTimeView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        } else if (order.getStatus() == 13) {
            invalidTimeView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            payTimeView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        } else if (order.getStatus() == 21) {
            invalidTimeView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            payTimeView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        } else if (order.getStatus() == 22) {
            invalidTimeView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            payTimeView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        } else if (order.getStatus() == -1) {
            invalidTimeView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            payTimeView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else if (order.getStatus() == 31) {
            invalidTimeView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            payTimeView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else if (order.getStatus() == 41) {
            invalidTimeView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            payTimeView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            invalidTimeView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            payTimeView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }

        statusView.setText(order.getStatusName());

        // Pay items come first, then discount items, and a null list is skipped. An order with two
        // pay items and one discount item therefore yields three rows in that order.
        List<OutdoorOrder.OrderPayItem> payItems = new ArrayList<>();
        if (order.getPayItemList() != null)
            payItems.addAll(order.getPayItemList());
        if (order.getDiscountItemList() != null)
            payItems.addAll(order.getDiscountItemList());
        PayItemAdapter adapter = new PayItemAdapter(this, payItems);
        listView.setAdapter(adapter);
        // A value of zero or less shows the free label and hides the mark view. Otherwise
        // String.valueOf prints the double, so 12.5 shows as 12.5 beside the mark. priceView
        // carries getPayPrice while realPriceView carries getTotalPrice.
        if (order.getPayPrice() > 0.0){
            payMarkView.setVisibility(View.VISIBLE);
            priceView.setText(String.valueOf(order.getPayPrice()));
        } else {
            priceView.setText("免费");
            payMarkView.setVisibility(View.GONE);
        }
        if (order.getTotalPrice() > 0.0){
            realPayMarkView.setVisibility(View.VISIBLE);
            realPriceView.setText(String.valueOf(order.getTotalPrice()));
        } else{
            realPriceView.setText("免费");
            realPayMarkView.setVisibility(View.GONE);
        }
        // Both times are treated as epoch milliseconds. The pay time is written even when its row
        // is hidden.
        createTimeView.setText("下单时间：" + TimeUtils.DATE_FORMAT.format(new Date(order.getCreateTime())));
        payTimeView.setText("支付时间：" + TimeUtils.DATE_FORMAT.format(new Date(order.getPayTime())));
        orderNoView.setText("订单编号：" + order.getTradeNo());

        // Visibility is set on both branches because showOrder runs again on the same views after
        // each status update.
        if (TextUtils.isEmpty(order.getPhone())) {
            phoneView.setVisibility(View.GONE);
        } else {
            phoneView.setVisibility(View.VISIBLE);
            phoneView.setText("联系方式：" + order.getPhone());
        }

        if (!TextUtils.isEmpty(order.getGuestRemark())) {
            remarkView.setText("备注：" + order.getGuestRemark());
        } else {
            remarkView.setVisibility(View.GONE);
        }

        contactNameView.setText("联系人：" + order.getName());
        titleView.setText(order.getTitle());
    }

    /**
     * PayTask.pay blocks until the Alipay flow finishes, so it runs in the background. The
     * returned string is parsed by PayResult2 on the main thread, and only the success code leads
     * to a status update.
     */
    private void payAlipay(final String payInfo) {
        payTask = new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                PayTask task = new PayTask(OutdoorOrderDetailActivity.this);
                String result = task.pay(payInfo, true);
                return result;
            }

            @Override
            protected void onPostExecute(String payResult) {
                String resultStatus = new PayResult2(payResult).getResultStatus();

                hideProgress();
                // resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    updateOrderStatus(2);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // “8000”代表支付结果还在等待确认
                    Toast.makeText(OutdoorOrderDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    // 其他值判断为支付失败
                    Toast.makeText(OutdoorOrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Started with no arguments; the pay info is captured from the enclosing method instead.
        CommonUtils.executeAsyncTask(payTask, new Object[0]);
    }

    /**
     * Hands this activity to WeixinShare as the result listener before sending the request. The
     * app id, partner id, timestamp and sign all come from the server reply.
     */
    private void payWeixin(String appId, String partnerId, String timestamp, String sign) {
        WeixinPay pay = new WeixinPay();
        WeixinShare.getInstance().sendPayRequest(this);
        pay.payWithParams(null, null, appId, partnerId, timestamp, sign);
    }

    /**
     * Asks the server to create an Alipay payment for the loaded order. It sends the order id as
     * both gid and session, along with the channel from getPayChannel, and adds the phone only
     * when it is non-empty. The getRet value of a successful reply is the pay info handed to
     * payAlipay.
     */
    private void createAlipayOrder() {
        AlipayOrderCreateParam param = new AlipayOrderCreateParam();
        param.setIid(orderInterestId);
        param.setRid(roleId);
        param.setGid(String.valueOf(order.getId()));
        param.setChannel(OutdoorOrder.getPayChannel(order));
        if (!TextUtils.isEmpty(order.getPhone())) {
            param.setPhone(order.getPhone());
        }
        param.setSession(String.valueOf(order.getId()));
        sendRequest(new ApiRequest(param, new MyResponseListener<AlipayOrderCreateResponse>(this, false) {
            @Override
            public void onResponse(AlipayOrderCreateResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    payAlipay(response.getRet());
                }
            }
        }, new MyResponseErrorListener(this)));
    }

    /**
     * Posts a new status for the loaded order. The local order is changed and re-rendered only
     * after the server confirms, so a failed call leaves the screen as it was. Payments send 2 and
     * cancelling sends 3; any status other than 1 hides the bottom bar on re-render.
     */
    private void updateOrderStatus(final int status) {
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.ORDER_SERVER_URL + "/v1/order/update/status");
        param.setResponseClazz(ApiResponse.class);
        param.putParam("iid", orderInterestId);
        param.putParam("rid", roleId);
        param.putParam("orderId", order.getId());
        param.putParam("status", status);
        sendRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    order.setStatus(status);
                    showOrder(order);
                }
            }
        }, new MyResponseErrorListener(this)));
    }

    /**
     * Uses the same request shape as the Alipay one, except that the phone is set even when empty.
     * getRet1 becomes the app id and getRet the partner id for payWeixin.
     */
    private void createWeixinOrder() {
        WeixinPayOrderCreateParam param = new WeixinPayOrderCreateParam();
        param.setIid(orderInterestId);
        param.setRid(roleId);
        param.setGid(String.valueOf(order.getId()));
        param.setPhone(order.getPhone());
        param.setSession(String.valueOf(order.getId()));
        param.setChannel(OutdoorOrder.getPayChannel(order));

        sendRequest(new ApiRequest(param, new MyResponseListener<WeixinPayOrderCreateResponse>(this) {
            @Override
            public void onResponse(WeixinPayOrderCreateResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    payWeixin(response.getRet1(), response.getRet(), response.getTimestamp(), response.getSign());
                }
            }
        }, new MyResponseErrorListener(this)));
    }

    private void cancelOrder() {
        updateOrderStatus(3);
    }

    /**
     * Progress is hidden for every result code, but only code 0 marks the order as status 2.
     */
    @Override
    public void onWeixinPayResult(int code) {
        hideProgress();
        if (code == 0) {
            updateOrderStatus(2);
        }
    }

    /**
     * Every exit returns RESULT_OK with the current order under obj so the caller can refresh its
     * copy. This includes the finish called on a load error, when order is still null.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("obj", order);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for its own views. tv_title here is the header title, which
        // opens the order's own detail through OutdoorOrder.toDetail.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pay_weixin:
                payDialog.dismiss();
                createWeixinOrder();
                break;
            case R.id.pay_ali:
                payDialog.dismiss();
                createAlipayOrder();
                break;
            case R.id.tv_title:
                OutdoorOrder.toDetail(this, order);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppBarTitle("订单详情");
        setContentView(R.layout.activity_outdoor_order_detail);

        // The content stays hidden until loadOrderDetail gets a successful reply. Views are built
        // before the request so that its callback can fill them.
        findViewById(R.id.content).setVisibility(View.GONE);
        initViews();

        orderId = getIntent().getLongExtra("id", -1L);
        roleId = getIntent().getLongExtra("role_id", -1L);
        orderInterestId = getIntent().getLongExtra("intrest_id", -1L);
        loadOrderDetail(orderId, roleId, orderInterestId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the background pay call, and a cancelled AsyncTask skips
        // onPostExecute, so the result never touches this activity. The WeChat listener is then
        // cleared by passing null.
        if (payTask != null && !payTask.isCancelled()) {
            payTask.cancel(true);
        }

        WeixinShare.getInstance().sendPayRequest((WeixinResultListener) null);
    }

    /**
     * Holds the three row views so that recycled rows skip findViewById.
     */
    private class ItemViewHolder {
        private TextView titleView;
        private TextView desc1View;
        private TextView desc2View;

        public ItemViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_title);
            desc1View = (TextView) view.findViewById(R.id.tv_desc1);
            desc2View = (TextView) view.findViewById(R.id.tv_desc2);
        }
    }

    private class PayItemAdapter extends DataListAdapter<OutdoorOrder.OrderPayItem> {
        public PayItemAdapter(Context context, List<OutdoorOrder.OrderPayItem> data) {
            super(context, data);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = OutdoorOrderDetailActivity.this.getLayoutInflater().inflate(R.layout.item_com_order_content, viewGroup, false);
                view.setTag(new ItemViewHolder(view));
            }

            ItemViewHolder h = (ItemViewHolder) view.getTag();
            OutdoorOrder.OrderPayItem item = getItem(i);
            h.titleView.setText(item.getTitle());
            if (TextUtils.isEmpty(item.getDesc1())) {
                h.desc1View.setVisibility(View.GONE);
            } else {
                h.desc1View.setVisibility(View.VISIBLE);
                h.desc1View.setText(item.getDesc1());
            }

            if (TextUtils.isEmpty(item.getDesc2())) {
                h.desc2View.setVisibility(View.GONE);
            } else {
                h.desc2View.setVisibility(View.VISIBLE);
                h.desc2View.setText(item.getDesc2());
            }

            return view;
        }
    }
}
