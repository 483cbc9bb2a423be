/*
 * Runs an order confirmation in steps that must come in order. loadSettle asks the server for the
 * goods, default address, carriage and coupons. submitOrder then creates the order from the same
 * type and key plus the chosen address, coupon and remark. The pay dialog leads to an Alipay or
 * WeChat pay request, and on success markPaid reports the order as paid. The launch type decides
 * which extras are read and which key is sent. The fields settle, address, coupon and order carry
 * state between the steps; once order is set, submit only reopens the pay dialog.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.shopping.activity.address.ChooseAddressActivity;
import com.zenvolio.app.module.shopping.adapter.OrderGoodsAdapter;
import com.zenvolio.app.module.shopping.bean.Order;
import com.zenvolio.app.module.shopping.util.OrderBadgeUtils;
import com.zenvolio.app.network.restful.api.request.business.AlipayOrderCreateParam;
import com.zenvolio.app.network.restful.api.request.business.AlipayOrderCreateResponse;
import com.zenvolio.app.network.restful.api.request.business.IndentCreateParam;
import com.zenvolio.app.network.restful.api.request.business.IndentDetailResponse;
import com.zenvolio.app.network.restful.api.request.business.IndentUpdateParam;
import com.zenvolio.app.network.restful.api.request.business.OrderSettleResponse;
import com.zenvolio.app.network.restful.api.request.business.ShopSettleParam;
import com.zenvolio.app.network.restful.api.request.business.WeixinPayOrderCreateParam;
import com.zenvolio.app.network.restful.api.request.business.WeixinPayOrderCreateResponse;
import com.zenvolio.app.network.restful.api.request.business.address.AddressListResponse;
import com.zenvolio.app.util.DecimalFormatter;
import com.zenvolio.app.util.PayResult2;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.pay.WeixinPay;
import com.zenvolio.core.pay.WeixinResultListener;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Order confirmation. It asks the server what the order would hold (settle), lets the buyer pick
 * the address and a coupon and add a remark, places the order and pays it with Alipay or WeChat.
 * It is opened four ways: buy now (goods, property, quantity), group-buy join (goods and offer
 * id), balance of a group-buy deposit order (order id) and settle from the cart (cart ids).
 * Once the order is placed the result is RESULT_OK; once it is paid the data also carries
 * "order_id": the deposit order's id for a balance order, else the new order's id.
 */
public class CreateOrderActivity extends TitleBarActivity implements WeixinResultListener {

    /**
     * Launch modes, sent to the server as the type of both the settle request and the create
     * request.
     */
    private static final int TYPE_BUY_NOW = 1;
    private static final int TYPE_CART = 2;
    private static final int TYPE_GROUP_BUY = 3;
    private static final int TYPE_BALANCE = 4;

    /**
     * Request codes for the address and coupon pickers, told apart in onActivityResult.
     */
    private static final int REQUEST_ADDRESS = 1;
    private static final int REQUEST_COUPON = 2;

    private int type;
    /**
     * goodsId serves buy-now and group-buy; property and num serve only buy-now, discountId only
     * group-buy, orderId only balance and cartIds only cart. The unused ones keep their intent
     * defaults.
     */
    private String goodsId;
    private String property;
    private int num;
    private long discountId;
    private long orderId;
    private String cartIds;

    /**
     * Last settle reply; it is null until the reply arrives, and showPrices does nothing while it
     * is null.
     */
    private OrderSettleResponse settle;
    /**
     * Delivery address; while it is null, submitOrder stops with a toast.
     */
    private AddressListResponse.Address address;
    /**
     * Chosen coupon, or null for none; it lowers the displayed price, and its id goes into the
     * create request.
     */
    private OrderSettleResponse.Coupons coupon;
    /**
     * The placed order. Once it is set, submit only reopens the pay dialog and the coupon picker
     * stays closed; both pay requests and markPaid take their ids from it.
     */
    private Order order;

    private TextView addressNameText;
    private TextView addressPhoneText;
    private TextView addressText;
    private TextView addressEmptyText;
    private TextView couponText;
    private TextView goodsPriceText;
    private TextView carriageText;
    private TextView payPriceText;
    private EditText remarkEdit;
    private ListView listView;
    private Dialog payDialog;
    /**
     * Kept so onDestroy can cancel a running Alipay call.
     */
    private AsyncTask<Object, Object, String> payTask;

    /**
     * Buy now: goods id, property and quantity, started for a result.
     */
    public static void start(Activity activity, int requestCode, String goodsId, String property, int num) {
        Intent intent = new Intent(activity, CreateOrderActivity.class);
        intent.putExtra("type", TYPE_BUY_NOW);
        intent.putExtra("goods_id", goodsId);
        intent.putExtra("property", property);
        intent.putExtra("num", num);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Group-buy join: no property or quantity is sent, only the offer id in discount_id.
     */
    public static void start(Activity activity, int requestCode, String goodsId, long discountId) {
        Intent intent = new Intent(activity, CreateOrderActivity.class);
        intent.putExtra("type", TYPE_GROUP_BUY);
        intent.putExtra("goods_id", goodsId);
        intent.putExtra("discount_id", discountId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the intent for paying the balance of a deposit order and leaves the caller to start
     * it.
     */
    public static Intent createIntent(Context context, long orderId) {
        Intent intent = new Intent(context, CreateOrderActivity.class);
        intent.putExtra("type", TYPE_BALANCE);
        intent.putExtra("order_id", orderId);
        return intent;
    }

    /**
     * Started from the fragment so that the result goes back to that fragment's onActivityResult.
     */
    public static void startForResult(Fragment fragment, int requestCode, String cartIds) {
        Intent intent = new Intent(fragment.getActivity(), CreateOrderActivity.class);
        intent.putExtra("type", TYPE_CART);
        intent.putExtra("cart_ids", cartIds);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);
        setTitle2("确认订单");
        // Missing extras fall back to buy-now, a quantity of 1 and ids of 0.
        type = getIntent().getIntExtra("type", TYPE_BUY_NOW);
        goodsId = getIntent().getStringExtra("goods_id");
        property = getIntent().getStringExtra("property");
        num = getIntent().getIntExtra("num", 1);
        discountId = getIntent().getLongExtra("discount_id", 0);
        orderId = getIntent().getLongExtra("order_id", 0);
        cartIds = getIntent().getStringExtra("cart_ids");

        listView = (ListView) findViewById(R.id.listView);
        // Header and footer are inflated without a parent and added to the list, so they scroll
        // with the goods rows; taps on their panels go to onClick.
        View header = getLayoutInflater().inflate(R.layout.header_create_order, null);
        header.findViewById(R.id.addressPanel).setOnClickListener(this);
        addressNameText = (TextView) header.findViewById(R.id.nameTv);
        addressPhoneText = (TextView) header.findViewById(R.id.phoneTv);
        addressText = (TextView) header.findViewById(R.id.addressTv);
        addressEmptyText = (TextView) header.findViewById(R.id.addressEmptyTv);
        View footer = getLayoutInflater().inflate(R.layout.footer_create_order, null);
        footer.findViewById(R.id.couponPanel).setOnClickListener(this);
        couponText = (TextView) footer.findViewById(R.id.couponTv);
        goodsPriceText = (TextView) footer.findViewById(R.id.goodsPriceTv);
        carriageText = (TextView) footer.findViewById(R.id.carriageTv);
        remarkEdit = (EditText) footer.findViewById(R.id.remarkEdt);
        listView.addHeaderView(header);
        listView.addFooterView(footer);
        payPriceText = (TextView) findViewById(R.id.payPriceTv);
        findViewById(R.id.submitTv).setOnClickListener(this);
        // The content stays hidden until showSettle has data to show.
        findViewById(R.id.content).setVisibility(View.GONE);

        View payView = getLayoutInflater().inflate(R.layout.dialog_pay_order, null);
        payView.findViewById(R.id.pay_weixin).setOnClickListener(this);
        payView.findViewById(R.id.pay_ali).setOnClickListener(this);
        // Built once here and reused for every pay prompt.
        payDialog = new AlertDialog.Builder(this).setView(payView).create();

        loadSettle();
    }

    /**
     * The role for the screen's interestId supplies iid and rid for the settle and create
     * requests.
     */
    private UserRole getRole() {
        return AppApplication.getUserRole(interestId);
    }

    /**
     * Sends the same type, key and per-type extras as submitOrder, so the preview and the created
     * order describe the same goods; a failed reply leaves the content hidden.
     */
    private void loadSettle() {
        UserRole role = getRole();
        ShopSettleParam param = new ShopSettleParam();
        param.setIid(role.getInterestId());
        param.setRid(role.getId());
        param.setType(type);
        param.setKey(getKey());
        if (type == TYPE_BUY_NOW) {
            param.setNum(num);
            param.setProperty(property);
        } else if (type == TYPE_GROUP_BUY) {
            param.setDiscountId(discountId);
        }
        sendRequest(new ApiRequest<>(param, new MyResponseListener<OrderSettleResponse>(this) {
            @Override
            public void onResponse(OrderSettleResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    showSettle(response);
                }
            }
        }, new MyResponseErrorListener(this)), true);
    }

    private String getKey() {
        // The key names what is being bought: the cart ids for a cart, the deposit order's id as
        // decimal text for a balance (57 becomes "57"), and otherwise the goods id.
        switch (type) {
            case TYPE_CART:
                return cartIds;
            case TYPE_BALANCE:
                return String.valueOf(orderId);
            default:
                return goodsId;
        }
    }

    private void showSettle(OrderSettleResponse response) {
        settle = response;
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        // An address the user has already picked wins over the server's default.
        if (address == null) {
            showAddress(response.getAddress());
        }
        // A null goods list shows as an empty list.
        listView.setAdapter(new OrderGoodsAdapter(this, response.getGoods() != null ? response.getGoods()
                : new ArrayList<OrderSettleResponse.GoodsDisplay>()));
        showPrices();
    }

    private void showAddress(AddressListResponse.Address address) {
        this.address = address;
        // With no address, only the empty hint is shown.
        if (address == null) {
            addressEmptyText.setVisibility(View.VISIBLE);
            addressNameText.setVisibility(View.GONE);
            addressPhoneText.setVisibility(View.GONE);
            addressText.setVisibility(View.GONE);
            return;
        }
        addressEmptyText.setVisibility(View.GONE);
        addressNameText.setVisibility(View.VISIBLE);
        addressPhoneText.setVisibility(View.VISIBLE);
        addressText.setVisibility(View.VISIBLE);
        addressNameText.setText(address.getName());
        addressPhoneText.setText(address.getMobile());
        StringBuilder builder = new StringBuilder();
        // The address may be JSON, in which case its province, city, county and detail are joined
        // without separators and a missing key adds nothing; text that is not JSON is shown as it
        // is.
        try {
            JSONObject json = new JSONObject(address.getAddress());
            builder.append(json.optString("province"));
            builder.append(json.optString("city"));
            builder.append(json.optString("county"));
            builder.append(json.optString("detail"));
        } catch (JSONException e) {
            builder.append(address.getAddress());
        }
        addressText.setText(builder.toString());
    }

    /**
     * The pay price is the goods total plus carriage less the coupon, never below 0.
     */
    private void showPrices() {
        if (settle == null) {
            return;
        }
        // Only a positive discount counts. Example: goods 100, carriage 10 and a coupon of 120
        // give 100 + 10 - 120 = -10, which is shown as 0.00.
        double minus = coupon != null && coupon.getMinusPrice() > 0 ? coupon.getMinusPrice() : 0d;
        double pay = settle.getTotlePrice() + settle.getCarriage() - minus;
        if (pay < 0) {
            pay = 0;
        }
        goodsPriceText.setText("￥" + DecimalFormatter.formatNumber(settle.getTotlePrice(),
                DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
        carriageText.setText("+ ￥" + DecimalFormatter.formatNumber(settle.getCarriage(),
                DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
        // The coupon line shows the chosen coupon's name, else how many coupons are usable, else
        // that none are.
        if (coupon != null) {
            couponText.setText(coupon.getName());
        } else if (settle.getCoupons() != null && settle.getCoupons().size() > 0) {
            couponText.setText(settle.getCoupons().size() + "张可用");
        } else {
            couponText.setText("无可用优惠券");
        }
        payPriceText.setText("实付款：￥" + DecimalFormatter.formatNumber(pay,
                DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
    }

    /**
     * A placed order is not placed again: a second tap only offers the payment again.
     */
    private void submitOrder() {
        if (order != null) {
            payDialog.show();
            return;
        }
        if (address == null) {
            CommonUtils.showToast(this, "请选择收货地址");
            return;
        }
        UserRole role = getRole();
        IndentCreateParam param = new IndentCreateParam();
        param.setIid(role.getInterestId());
        param.setRid(role.getId());
        param.setType(type);
        param.setKey(getKey());
        if (type == TYPE_BUY_NOW) {
            param.setNum(num);
            param.setProperty(property);
        } else if (type == TYPE_GROUP_BUY) {
            param.setDiscountId(discountId);
        }
        // The coupon id is sent only when a coupon is chosen; the remark is sent even when it is
        // empty.
        param.setAddressId(address.getId());
        if (coupon != null) {
            param.setCouponId(coupon.getId());
        }
        param.setRemark(remarkEdit.getText().toString());
        sendRequest(new ApiRequest<>(param, new MyResponseListener<IndentDetailResponse>(this) {
            @Override
            public void onResponse(IndentDetailResponse response) {
                super.onResponse(response);
                // A success reply without an order body changes nothing.
                if (response.isSuccess() && response.getIndent() != null) {
                    order = response.getIndent();
                    // addWaitPayCount here and deleteWaitPayCount in markPaid pair up for one
                    // order.
                    OrderBadgeUtils.addWaitPayCount();
                    // RESULT_OK without order_id tells the caller that an order was placed, even
                    // if it is never paid on this screen.
                    setResult(RESULT_OK, new Intent());
                    payDialog.show();
                }
            }
        }, new MyResponseErrorListener(this)), true);
    }

    private void requestAlipayOrder() {
        AlipayOrderCreateParam param = new AlipayOrderCreateParam();
        param.setIid(order.getIid());
        param.setRid(order.getRid());
        // The order id is sent as both gid and session; the phone is added only when it is not
        // empty.
        param.setGid(String.valueOf(order.getId()));
        if (!TextUtils.isEmpty(order.getPhone())) {
            param.setPhone(order.getPhone());
        }
        param.setSession(String.valueOf(order.getId()));
        sendRequest(new ApiRequest<>(param, new MyResponseListener<AlipayOrderCreateResponse>(this, false) {
            @Override
            public void onResponse(AlipayOrderCreateResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // The reply's getRet() value is handed to payByAlipay as the pay string.
                    payByAlipay(response.getRet());
                }
            }
        }, new MyResponseErrorListener(this)));
    }

    private void requestWeixinOrder() {
        WeixinPayOrderCreateParam param = new WeixinPayOrderCreateParam();
        param.setIid(order.getIid());
        param.setRid(order.getRid());
        param.setGid(String.valueOf(order.getId()));
        param.setPhone(order.getPhone());
        param.setSession(String.valueOf(order.getId()));
        sendRequest(new ApiRequest<>(param, new MyResponseListener<WeixinPayOrderCreateResponse>(this) {
            @Override
            public void onResponse(WeixinPayOrderCreateResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // This screen is registered before paying because the WeChat result comes back
                    // through WeixinShare's listener to onWeixinPayResult.
                    WeixinShare.getInstance().setResultListener(CreateOrderActivity.this);
                    new WeixinPay().payWithParams(null, null, response.getRet1(), response.getRet(),
                            response.getTimestamp(), response.getSign());
                }
            }
        }, new MyResponseErrorListener(this)));
    }

    private void payByAlipay(final String payInfo) {
        // PayTask.pay blocks, so it runs on a background thread; onPostExecute then handles the
        // result on the main thread.
        CommonUtils.executeTask(payTask = new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                return new PayTask(CreateOrderActivity.this).pay(payInfo, true);
            }

            @Override
            protected void onPostExecute(String s) {
                String resultStatus = new PayResult2(s).getResultStatus();
                hideProgress();
                // Only status 9000 leads to markPaid. Status 8000 only shows a toast and leaves
                // the order unpaid on this screen, and any other status shows a failure toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    markPaid();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(CreateOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CreateOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Object[0]);
    }

    @Override
    public void onWeixinPayResult(int status) {
        hideProgress();
        // Only status 0 counts as paid; any other status just ends the progress.
        if (status == 0) {
            markPaid();
        }
    }

    private void markPaid() {
        IndentUpdateParam param = new IndentUpdateParam();
        param.setId(order.getId());
        param.setIid(order.getIid());
        param.setRid(order.getRid());
        // Sends the new status 10 together with the order's id, interest and role.
        param.setStatus(10);
        sendRequest(new ApiRequest<>(param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    OrderBadgeUtils.deleteWaitPayCount();
                    CommonUtils.showToast(CreateOrderActivity.this, "支付成功");
                    Intent data = new Intent();
                    // Balance orders report the deposit order's id and others report the new one.
                    // With orderId 57 and a new order 88, a balance gives "57"; any other type
                    // gives "88".
                    data.putExtra("order_id", String.valueOf(type == TYPE_BALANCE ? orderId : order.getId()));
                    setResult(RESULT_OK, data);
                    // Only a successful update finishes the screen here.
                    finish();
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.addressPanel:
                // Passes the current address id, or 0 when there is none, and passes the goods id
                // only for buy-now and group-buy.
                ChooseAddressActivity.start(this, REQUEST_ADDRESS, address != null ? address.getId() : 0,
                        type == TYPE_BUY_NOW || type == TYPE_GROUP_BUY ? goodsId : null);
                break;
            case R.id.couponPanel:
                // The coupon can be changed only before the order is placed and only when coupons
                // are on offer; the list is copied into an ArrayList for the picker.
                if (order == null && settle != null && settle.getCoupons() != null && settle.getCoupons().size() > 0) {
                    UsableCouponActivity.start(this, REQUEST_COUPON,
                            new ArrayList<OrderSettleResponse.Coupons>(settle.getCoupons()));
                }
                break;
            case R.id.submitTv:
                submitOrder();
                break;
            case R.id.pay_weixin:
                // The dialog closes before the pay request, so after a failed request the order
                // stays set and submit can reopen the dialog.
                payDialog.dismiss();
                requestWeixinOrder();
                break;
            case R.id.pay_ali:
                payDialog.dismiss();
                requestAlipayOrder();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ADDRESS) {
            AddressListResponse.Address chosen = ChooseAddressActivity.getAddress(data);
            // A null address from the picker keeps the current one.
            if (chosen != null) {
                showAddress(chosen);
            }
        } else if (requestCode == REQUEST_COUPON) {
            // Whatever the picker returns, null included, replaces the coupon, and the prices are
            // redrawn.
            coupon = UsableCouponActivity.getCouponResult(data);
            showPrices();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payTask != null) {
            // Cancelling the Alipay background task stops its result from being handled after the
            // screen is gone.
            payTask.cancel(true);
        }
        // Clears the shared WeChat listener so the singleton no longer points at this screen.
        WeixinShare.getInstance().setResultListener((WeixinResultListener) null);
    }
}
