/*
 * Shows one shop order and runs its lifecycle actions. onCreate either takes an Order from the
 * intent or fetches one with loadOrder. Cancel, confirm receipt, payment and results from child
 * screens all mutate the shared order field and call showOrder again, which rebuilds the header,
 * the price footer, the goods list and the three bottom buttons for the current status;
 * deleteOrder finishes instead. Payment starts from a chooser dialog. One path creates an Alipay
 * order on the server and pays it on a background AsyncTask; the other starts WeChat Pay, whose
 * outcome arrives through onWeixinPayResult. Both success paths call markPaid, and finish attaches
 * the current order to the result.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.shopping.bean.Address;
import com.zenvolio.app.module.shopping.bean.GoodsSerial;
import com.zenvolio.app.module.shopping.bean.Order;
import com.zenvolio.app.module.shopping.util.OrderBadgeUtils;
import com.zenvolio.app.network.restful.api.request.business.AlipayOrderCreateParam;
import com.zenvolio.app.network.restful.api.request.business.AlipayOrderCreateResponse;
import com.zenvolio.app.network.restful.api.request.business.CustomerServiceParam;
import com.zenvolio.app.network.restful.api.request.business.CustomerServiceResponse;
import com.zenvolio.app.network.restful.api.request.business.IndentDetailParam;
import com.zenvolio.app.network.restful.api.request.business.IndentDetailResponse;
import com.zenvolio.app.network.restful.api.request.business.IndentUpdateParam;
import com.zenvolio.app.network.restful.api.request.business.OrderSettleResponse;
import com.zenvolio.app.network.restful.api.request.business.ShopSettleParam;
import com.zenvolio.app.network.restful.api.request.business.WeixinPayOrderCreateParam;
import com.zenvolio.app.network.restful.api.request.business.WeixinPayOrderCreateResponse;
import com.zenvolio.app.util.JsonUtils;
import com.zenvolio.app.util.PayResult2;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.pay.WeixinPay;
import com.zenvolio.core.pay.WeixinResultListener;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnItemClickListener so goods rows open their detail page, and WeixinResultListener so
 * WeChat Pay outcomes reach this screen. The onClick override handles the two payment chooser
 * buttons registered in initViews.
 */
public class OrderDetailActivity extends TitleBarActivity implements AdapterView.OnItemClickListener, WeixinResultListener{

    /**
     * onCreate reads these three ids from the keys written by newIntent, and each is -1 when its
     * extra is absent. Only loadOrder uses them. orderInterestId is separate from interestId,
     * which every lookup of the user's own role uses.
     */
    private long orderInterestId;
    private long roleId;
    private long indentId;
    private ListView listView;
    /**
     * Created in onCreate before showOrder or loadOrder can run. That order lets every goods row
     * in OrderGoodsAdapter use it without a null check.
     */
    private ImageTransformation roundedTransform;
    /**
     * The order on screen. It is null until the intent extra or loadOrder supplies it. The action
     * methods, the adapter and showGroupBuyDialog read it directly, so they assume it is already
     * set.
     */
    private Order order;
    /**
     * Header views, filled by showOrder from the order's id, creation time, status and consignee
     * fields.
     */
    private TextView phoneText;
    private TextView nameText;
    private TextView orderIdText;
    private TextView addressText;
    private TextView orderTimeText;
    /**
     * Bottom action buttons. Each call to updateButtons reassigns their text, colours, visibility
     * and click handlers. A button that the current status branch doesn't use is only made
     * INVISIBLE and keeps whatever listener it had before.
     */
    private TextView firstButton;
    private TextView secondButton;
    private TextView thirdButton;
    private TextView freightText;
    private TextView statusText;
    /**
     * Footer views for the price breakdown. showOrder toggles each optional row so that it is
     * visible or gone on every call.
     */
    private TextView allPriceText;
    private TextView payMoneyText;
    private TextView goodsLabel;
    private TextView depositText;
    private TextView reduceText;
    private TextView noteText;
    private View reducePriceLayout;
    private RelativeLayout freightLayout;
    private RelativeLayout depositLayout;
    private View noteLayout;
    private RelativeLayout bottomStatusLayout;
    /**
     * Kept so that onDestroy can cancel an Alipay payment task that is still running.
     */
    private AsyncTask<Object, Object, String> payTask;
    /**
     * Payment method chooser, built once in initViews. Its buttons route through onClick by view
     * id.
     */
    private Dialog payDialog;

    /**
     * Asks the server for the customer-service roles of this order's interest and role, then opens
     * a one-to-one chat with the first role returned. An unsuccessful response, an empty list or a
     * null first entry does nothing at all.
     */
    private void contactCustomerService(){
        CustomerServiceParam param = new CustomerServiceParam();
        param.setRid(order.getRid());
        param.setIid(order.getIid());

        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<CustomerServiceResponse>(this){

                    @Override
                    public void onResponse(CustomerServiceResponse response) {
                        super.onResponse(response);

                        if(response.isSuccess()){
                           if(response.getCustomerServices().size() > 0 ){
                               CustomerServiceResponse.UserRole role = response.getCustomerServices().get(0);
                               if(role != null){
                                   // Compares the role with the signed-in user's role for
                                   // interestId, not with the order's rid. Opening a channel to
                                   // oneself is refused with a toast instead.
                                   if(role.getRid() != AppApplication.getUserRole(interestId).getId()){
                                       openChat(response.getCustomerServices().get(0));
                                   }else{
                                       CommonUtils.showToast(OrderDetailActivity.this,"不能和自己聊天");
                                   }

                               }
                           }
                        }
                    }
                }, new MyResponseErrorListener(this)
        );
        sendRequest(request);
    }

    /**
     * Builds the launch intent from the interest, role and order ids. It never adds an "indent"
     * extra, so onCreate loads the order from the server for intents built here. The extra keys
     * must match the ones onCreate reads, including the spelling "intrest_id".
     */
    public static Intent newIntent(Activity activity, long iid, long rid, long indentId) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("intrest_id", iid);
        intent.putExtra("role_id", rid);
        intent.putExtra("indent_id", indentId);
        return intent;
    }

    /**
     * 检查是否能够结算
     * @param orderId
     */
    private void checkSettle(final long orderId) {

        // Asks the server whether the group-buy balance can be paid yet. The request key is the
        // order id, and the interest and role come from the signed-in user's role for interestId.
        // If the remaining time is zero, the user goes straight to CreateOrderActivity. Otherwise
        // a dialog shows the minutes left, how many buyers have paid and the current price.
        ShopSettleParam param = new ShopSettleParam();
        UserRole role = AppApplication.getUserRole(interestId);
        param.setIid(role.getInterestId());
        param.setRid(role.getId());
        param.setKey(String.valueOf(orderId));
        param.setType(4);

        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<OrderSettleResponse>(this){
                    @Override
                    public void onResponse(OrderSettleResponse response) {
                        super.onResponse(response);

                        if(response.isSuccess()){
                            if(response.getRemainTime() == 0){  //结束时间已到，进入订单确认页面
                                openCreateOrder(orderId);
                            }else{
                                // This dialog only offers dismissal. To re-check, the user has to
                                // tap the balance button again.
                                final TextDialog dialog = new TextDialog().create(OrderDetailActivity.this);
                                dialog.setTitle("还有"+ TimeUtils.formatMinutes(response.getRemainTime()) + "分钟到达支付时间," +
                                        "当前已有"+response.getBuyRoleNum()+"人付款，当前售价为"+response.getTotlePrice()+"元");
                                dialog.addButton("我知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    }


                }, new MyResponseErrorListener(this){

            // Adds nothing beyond the base error handling of MyResponseErrorListener.
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }
        );
        sendRequest(request);
    }

    /**
     * Shows the group-buy reminder at most once per order. It fires only for status 12 (labelled
     * as awaiting the final payment) before the group buy has ended, and only while the preference
     * "type_group_buy_hint" plus the order id is unset. showGroupBuyDialog writes that flag, so
     * later showOrder calls stay quiet.
     */
    private void showGroupBuyHint(Order indent){
        if(indent.getStatus() == 12 && !indent.isEnd()){
            if(!PrefsUtil.getBoolean("type_group_buy_hint"+indent.getId(),false)){
                showGroupBuyDialog();
            }
        }

    }

    /**
     * 打开聊天界面
     * @param role
     */
    private void openChat(CustomerServiceResponse.UserRole role) {
        // The channel id is derived from both sides' user and role ids. An existing local
        // conversation for that channel is reused. Otherwise a new one is built from the service
        // role's avatar, nickname and label, given type 1 and the current time, and saved before
        // the chat opens.
        String channelId = ChatActivity.getP2PChannelId(role.getUid(), role.getRid(),
                AppApplication.getUserId(), AppApplication.getUserRole(interestId).getId());
        MessageConversation conversation = ConversationHandler.
                getConversationByChannelId2(AppApplication.getUserRole(interestId).getId(), channelId);
        if (conversation == null) {
            conversation = new MessageConversation();
            conversation.setChannelId(channelId);
            conversation.setRoleId(AppApplication.getUserRole(interestId).getId());
            conversation.setReceiveRoleId(AppApplication.getUserRole(interestId).getId());
            conversation.setAvatar(role.getImg_path());
            conversation.setName(role.getNickname());
            conversation.setType(1);
            conversation.setLatestMsgTime(System.currentTimeMillis());
            conversation.setLabel(role.getLabel());
            ConversationHandler.saveConversation2(conversation);
        }
        Intent intent = new Intent(this, ChatActivity.class);
        // ChatActivity receives the whole conversation serialized as JSON under "obj", together
        // with "from" set to 2 and the conversation's type.
        intent.putExtra("from", 2);
        intent.putExtra("type", conversation.getType());
        intent.putExtra("obj", GsonUtil.toJson(conversation));
        startActivity(intent);
    }

    /**
     * PayTask.pay blocks until the Alipay flow returns, so it runs in doInBackground. The result
     * string is parsed in onPostExecute on the main thread.
     */
    private void payByAlipay(final String payInfo) {
        CommonUtils.executeTask(payTask=new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params) {
                PayTask alipay = new PayTask(OrderDetailActivity.this);
                String result = alipay.pay(payInfo, true);
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                // The progress indicator is hidden whatever the outcome. Status "9000" marks the
                // order paid on the server through markPaid. "8000" only shows a result-pending
                // toast and leaves the order untouched. Any other value, including an unparsed
                // one, shows the failure toast.
                String resultStatus = new PayResult2(s).getResultStatus();
                hideProgress();
                if (TextUtils.equals(resultStatus, "9000")) { //支付成功
                    markPaid();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(OrderDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Object[0]);
    }

    /**
     * Registers this activity with WeixinShare before starting the payment, so the outcome comes
     * back through onWeixinPayResult. onDestroy clears that registration. The four string
     * arguments go positionally into payWithParams after two null arguments.
     */
    private void payByWeixin(String appId, String partnerId, String prepayId, String sign) {
        WeixinPay weixinPay = new WeixinPay();
        WeixinShare.getInstance().setResultListener(this);
        weixinPay.payWithParams(null, null,appId, partnerId, prepayId, sign);
    }


    /**
     * Puts an order header and a price footer around the goods list and builds the payment
     * chooser. The content view starts hidden, and only loadOrder's success path makes it visible.
     */
    private void initViews() {
        findViewById(R.id.content).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listview);
        View header = getLayoutInflater().inflate(
                R.layout.header_order_detial, null);
        addressText = (TextView) header.findViewById(R.id.tv_consignee_address);
        orderTimeText = (TextView) header.findViewById(R.id.tv_order_time);
        nameText = (TextView) header.findViewById(R.id.tv_consignee_name);
        orderIdText = (TextView) header.findViewById(R.id.tv_order_id);
        statusText = (TextView) header.findViewById(R.id.tv_order_status);
        phoneText = (TextView) header.findViewById(R.id.tv_consignee_tel);

        View footer = getLayoutInflater().inflate(
                R.layout.footer_order_detail, null);
        goodsLabel = (TextView) footer.findViewById(R.id.tv_goods_label);
        reducePriceLayout = footer.findViewById(R.id.rl_reduce_price);
        payMoneyText = (TextView) footer.findViewById(R.id.tv_pay_money);
        reduceText = (TextView) footer.findViewById(R.id.tv_reduce);
        noteText = (TextView) footer.findViewById(R.id.tv_note);
        allPriceText = (TextView) footer.findViewById(R.id.tv_all_price);
        freightText = (TextView) footer.findViewById(R.id.tv_freight);
        noteLayout = footer.findViewById(R.id.ll_note);
        freightLayout = (RelativeLayout) footer.findViewById(R.id.rl_freight);
        depositLayout = (RelativeLayout) footer.findViewById(R.id.rl_deposit);
        depositText = (TextView) footer.findViewById(R.id.tv_deposit);

        firstButton = (TextView) findViewById(R.id.tv_order_button1);
        secondButton = (TextView) findViewById(R.id.tv_order_button2);
        thirdButton = (TextView) findViewById(R.id.tv_order_button3);

        // With a header and footer added, parent.getAdapter() in onItemClick is ListView's
        // header-aware wrapper. Its getItem returns null for those two rows, and onItemClick's
        // null check relies on that.
        listView.addHeaderView(header);
        listView.addFooterView(footer);

        listView.setOnItemClickListener(this);

        bottomStatusLayout = (RelativeLayout) findViewById(R.id.ll_bottom_status);

        View view = getLayoutInflater().inflate(
                R.layout.dialog_pay_order, null);
        // Both chooser buttons use this activity as their listener, so the dispatch by view id
        // lives in onClick.
        view.findViewById(R.id.pay_weixin).setOnClickListener(this);
        view.findViewById(R.id.pay_ali).setOnClickListener(this);
        payDialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
    }

    /**
     * Request code 101 makes onActivityResult treat a returned non-empty "order_id" as a paid
     * balance and move the local order to status 10.
     */
    private void openCreateOrder(long orderId){
        Intent intent = CreateOrderActivity.createIntent(this,orderId);
        startActivityForResult(intent,101);
    }

    /**
     * The single refresh point after any change to the order. Every caller passes the order field
     * itself. That matters because OrderGoodsAdapter.getView reads the field, not this parameter.
     * The method can run repeatedly: each optional row is set visible or gone, and the list
     * adapter is replaced each time.
     */
    private void showOrder(Order indent) {
        showGroupBuyHint(indent);
        orderIdText.setText("订单号：" + indent.getIndent_uid());
        updateButtons(indent);
        orderTimeText.setText(TimeUtils.dateFormat.format(new Date(indent.getCreate_time())));
        // With neither a consignee name nor a phone, the phone and address rows are hidden and the
        // address goes into the name row. Either way the address is first parsed as Address JSON.
        // Any exception, including one caused by a null parse result, falls back to the raw
        // address string.
        if (TextUtils.isEmpty(indent.getName()) && TextUtils.isEmpty(indent.getPhone())) {
            phoneText.setVisibility(View.GONE);
            addressText.setVisibility(View.GONE);
            try {
                Address address = GsonUtil.fromJson(indent.getAddress(), Address.class);
                nameText.setText(address.toString());
            } catch (Exception e) {
                nameText.setText(indent.getAddress());
            }
        } else {
            nameText.setText(indent.getName());
            phoneText.setText(indent.getPhone());
            try {
                Address address = GsonUtil.fromJson(indent.getAddress(), Address.class);
                addressText.setText(address.toString());
            } catch (Exception e) {
                addressText.setText(indent.getAddress());
            }
        }

        // Discount entries are maps whose "type" value is classified by its first character only.
        // Type 1 carries a reduction in "minusPrice", and type 4 marks a deposit order.
        List<HashMap<String, Object>> discountDescs = indent.getDiscountDesc();
        //减价金额
        double orderDiscount = 0d;
        // Takes minusPrice from the first entry whose type starts with 1. A type of "12" also
        // counts, since substring(0,1) gives "1". A null list, a missing key or an unparsable
        // number throws, and the exception is swallowed, leaving orderDiscount at 0.
        try {
            for (HashMap<String, Object> descMap : discountDescs) {
                int type = Integer.parseInt(descMap.get("type").toString().substring(0,1));
                if (type == 1) {
                    orderDiscount = Double.parseDouble(descMap.get("minusPrice").toString());
                    break;
            }
           }
        } catch (Exception e) {
        }
        //定金
        boolean usepayDeposit = false;
        // Looks for any type-4 entry. The loop keeps scanning after a match, but the flag can only
        // become true. The same scan is repeated in updateButtons, so the footer and the pay
        // button label agree.
        try {
                for (HashMap<String, Object> descMap : indent.getDiscountDesc()) {
                    int type = Integer.parseInt(descMap.get("type").toString().substring(0,1));
                    if (type == 4) {
                        usepayDeposit = true;
                    }
                }
        } catch (Exception e) {
        }
        // A deposit order still awaiting payment (status 1 or 12) labels the goods price as the
        // current price, hides freight and shows total_price in the deposit row. Every other case
        // shows the goods total and freight rows instead.
        if (usepayDeposit && (indent.getStatus() == 1||indent.getStatus() == 12)) {
            goodsLabel.setText("当前售价");
            freightLayout.setVisibility(View.GONE);
            depositLayout.setVisibility(View.VISIBLE);
            depositText.setText("￥"+String.valueOf(indent.getTotal_price()));

        } else {
            goodsLabel.setText("商品总价");
            freightLayout.setVisibility(View.VISIBLE);
            depositLayout.setVisibility(View.GONE);
        }

        allPriceText.setText("￥" + String.valueOf(indent.getGoodsTotalPrice()));
        freightText.setText("+ ￥" + String.valueOf(indent.getCarriage()));
        // An exact zero hides the reduction row, and that includes the fallback when parsing
        // failed. For example, minusPrice "5.0" shows "- ￥5.0".
        if (0d == orderDiscount) {
            reducePriceLayout.setVisibility(View.GONE);
        } else {
            reducePriceLayout.setVisibility(View.VISIBLE);
            reduceText.setText("- ￥" + String.valueOf(orderDiscount));
        }
        payMoneyText.setText("￥" + String.valueOf(indent.getTotal_price()));
        if (TextUtils.isEmpty(indent.getRemark())) {
            noteLayout.setVisibility(View.GONE);
        } else {
            noteLayout.setVisibility(View.VISIBLE);
            noteText.setText(indent.getRemark());
        }
        // A fresh adapter is set on every call. getView takes its discount flags from the shared
        // order field.
        listView.setAdapter(new OrderGoodsAdapter(this, indent.getProperty()));
    }

    /**
     * Maps the numeric status to the status label and the bottom bar. Each branch sets the buttons
     * it uses and makes the others INVISIBLE, which keeps the used buttons in their slots. Status
     * 5 and any unknown value hide the whole bar instead.
     */
    private void updateButtons(final Order indent) {
        int status = indent.getStatus();
        // Status 1 is unpaid. It offers contact service, cancellation behind a yes/no dialog, and
        // a pay button that opens the payment chooser.
        if (status == 1) {
            bottomStatusLayout.setVisibility(View.VISIBLE);
            firstButton.setText("联系客服");
            firstButton.setVisibility(View.VISIBLE);
            firstButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
            firstButton.setTextColor(getResources().getColor(R.color.black));
            firstButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    contactCustomerService();
                }
            });
            secondButton.setText("取消订单");
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
            secondButton.setTextColor(getResources().getColor(R.color.black));
            secondButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final TextDialog dialog = new TextDialog().create(OrderDetailActivity.this);
                    dialog.setHead("确认取消订单");
                    dialog.addButton("否", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.addButton("是", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelOrder();
                            dialog.dismiss();
                        }
                    });
                }
            });
            thirdButton.setVisibility(View.VISIBLE);
            thirdButton.setBackgroundResource(R.drawable.shopping_order_detail_red_selector);
            thirdButton.setTextColor(getResources().getColor(R.color.white));
            thirdButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    payDialog.show();
                }
            });
            // Third copy of the type-4 scan. If it finds a deposit entry, the label and button ask
            // for the deposit rather than the full payment.
            boolean usepayDeposit = false;
            try {
                    for (HashMap<String, Object> descMap : indent.getDiscountDesc()) {
                        int type = Integer.parseInt(descMap.get("type").toString().substring(0,1));
                        if (type == 4) {
                            usepayDeposit = true;
                        }
                    }
            } catch (Exception e) {
            }
            if (usepayDeposit) {
                statusText.setText("待支付定金");
                thirdButton.setText("支付定金");
            } else {
                statusText.setText("待付款");
                thirdButton.setText("支付");
            }

        } else if (status == 2) {
            //已支付
            statusText.setText("待发货");
            // Paid and awaiting shipment. Only contact service is offered, on the right-hand
            // button.
            bottomStatusLayout.setVisibility(View.VISIBLE);
            firstButton.setVisibility(View.INVISIBLE);
            secondButton.setVisibility(View.INVISIBLE);
            thirdButton.setText("联系客服");
            thirdButton.setVisibility(View.VISIBLE);
            thirdButton.setTextColor(getResources().getColor(R.color.black));
            thirdButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
            thirdButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    contactCustomerService();
                }
            });

        } else if (status == 3) {
            //已发货
            statusText.setText("待收货");
            bottomStatusLayout.setVisibility(View.VISIBLE);
            //没有收货人姓名和电话时不提供查看物流
            if(TextUtils.isEmpty(indent.getName()) && TextUtils.isEmpty(indent.getPhone())){
                // This layout moves contact service to the middle slot, so confirm receipt keeps
                // the right-hand slot in both branches.
                firstButton.setVisibility(View.INVISIBLE);
                secondButton.setText("联系客服");
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setTextColor(getResources().getColor(R.color.black));
                secondButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
                secondButton.setTextColor(getResources().getColor(R.color.black));
                secondButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contactCustomerService();
                    }
                });
                thirdButton.setText("确认收货");
                thirdButton.setVisibility(View.VISIBLE);
                thirdButton.setBackgroundResource(R.drawable.shopping_order_detail_red_selector);
                thirdButton.setTextColor(getResources().getColor(R.color.white));
                thirdButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final TextDialog dialog = new TextDialog().create(OrderDetailActivity.this);
                        dialog.setTitle("是否确认收货");
                        dialog.addButton("否", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.addButton("是", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // confirmReceipt sends status 4 to the server and re-renders the
                                // screen only when the server reports success.
                                confirmReceipt();
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }else {
                firstButton.setText("联系客服");
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setTextColor(getResources().getColor(R.color.black));
                firstButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
                firstButton.setTextColor(getResources().getColor(R.color.black));
                firstButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contactCustomerService();
                    }
                });
                secondButton.setText("查看物流");
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setTextColor(getResources().getColor(R.color.black));
                secondButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
                secondButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //查看物流
                        Intent intent = ShoppingLogisticsActivity.newIntent(OrderDetailActivity.this, indent.getIid(),
                                indent.getTransport_number(), indent.getTransport_company(),indent.getIndent_uid());
                        // The logistics screen gets the transport number and company straight from
                        // the order; nothing here checks that they are filled.
                        startActivity(intent);
                    }
                });
                thirdButton.setText("确认收货");
                thirdButton.setVisibility(View.VISIBLE);
                thirdButton.setBackgroundResource(R.drawable.shopping_order_detail_red_selector);
                thirdButton.setTextColor(getResources().getColor(R.color.white));
                thirdButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final TextDialog dialog = new TextDialog().create(OrderDetailActivity.this);
                        dialog.setTitle("是否确认收货");
                        dialog.addButton("否", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.addButton("是", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmReceipt();
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }

        } else if (status == 4) {
            //已完成
            statusText.setText("待评价");
            // confirmReceipt writes status 4. Besides contact service, it offers a review button.
            bottomStatusLayout.setVisibility(View.VISIBLE);
            firstButton.setVisibility(View.INVISIBLE);
            secondButton.setText("联系客服");
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
            secondButton.setTextColor(getResources().getColor(R.color.black));
            secondButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    contactCustomerService();
                }
            });
            thirdButton.setText("评价");
            thirdButton.setVisibility(View.VISIBLE);
            thirdButton.setBackgroundResource(R.drawable.shopping_order_detail_red_selector);
            thirdButton.setTextColor(getResources().getColor(R.color.white));
            thirdButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = OrderCommentActivity.createIntent(OrderDetailActivity.this, indent.getIid(), indent.getRid(), indent.getId());
                    // Request code 100 lets onActivityResult replace the local order with the one
                    // the review screen returns.
                    startActivityForResult(intent, 100);
                }
            });

        } else if (status == 6) {
            //无效
            bottomStatusLayout.setVisibility(View.VISIBLE);
            // cancelOrder writes status 6. Like statuses 7, 9 and 11, it only offers deletion
            // behind a yes/no dialog.
            statusText.setText("订单已失效");
            firstButton.setVisibility(View.INVISIBLE);
            secondButton.setVisibility(View.INVISIBLE);
            thirdButton.setText("删除订单");
            thirdButton.setVisibility(View.VISIBLE);
            thirdButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
            thirdButton.setTextColor(getResources().getColor(R.color.black));
            thirdButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final TextDialog dialog = new TextDialog().create(OrderDetailActivity.this);
                    dialog.setTitle("是否删除订单");
                    dialog.addButton("否", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.addButton("是", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // deleteOrder finishes the activity on success instead of
                            // re-rendering, so this screen never shows status 5 after its own
                            // delete.
                            deleteOrder();
                            dialog.dismiss();
                        }
                    });
                }
            });

        } else if (status == 7) {
            statusText.setText("交易完成");
            bottomStatusLayout.setVisibility(View.VISIBLE);
            firstButton.setVisibility(View.INVISIBLE);
            secondButton.setVisibility(View.INVISIBLE);
            thirdButton.setText("删除订单");
            thirdButton.setVisibility(View.VISIBLE);
            thirdButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
            thirdButton.setTextColor(getResources().getColor(R.color.black));
            thirdButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final TextDialog dialog = new TextDialog().create(OrderDetailActivity.this);
                    dialog.setTitle("是否删除订单");
                    dialog.addButton("否", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.addButton("是", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteOrder();
                            dialog.dismiss();
                        }
                    });
                }
            });

        } else if (status == 5) {
            //已删除
            bottomStatusLayout.setVisibility(View.GONE);
            // deleteOrder writes status 5. With the bar gone, no action remains.
            statusText.setText("订单已删除");

        } else if (status == 11) {
            // Status 11 uses exactly the same label and delete-only layout as status 6.
            bottomStatusLayout.setVisibility(View.VISIBLE);
            statusText.setText("订单已失效");
            firstButton.setVisibility(View.INVISIBLE);
            secondButton.setVisibility(View.INVISIBLE);
            thirdButton.setText("删除订单");
            thirdButton.setVisibility(View.VISIBLE);
            thirdButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
            thirdButton.setTextColor(getResources().getColor(R.color.black));
            thirdButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final TextDialog dialog = new TextDialog().create(OrderDetailActivity.this);
                    dialog.setTitle("是否删除订单");
                    dialog.addButton("否", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.addButton("是", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteOrder();
                            dialog.dismiss();
                        }
                    });
                }
            });
         } else if (status == 8) {
        //申请退款中
        statusText.setText("退款中");
        // Refund in progress. Only contact service is offered.
        bottomStatusLayout.setVisibility(View.VISIBLE);
        firstButton.setVisibility(View.INVISIBLE);
        secondButton.setVisibility(View.INVISIBLE);
        thirdButton.setText("联系客服");
        thirdButton.setVisibility(View.VISIBLE);
        thirdButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
        thirdButton.setTextColor(getResources().getColor(R.color.black));
        thirdButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                contactCustomerService();
            }
        });
    } else if (status == 9) {
        //退款完成
        statusText.setText("退款完成");
        // Refund finished. Only deletion is offered, behind a yes/no dialog.
        bottomStatusLayout.setVisibility(View.VISIBLE);
        firstButton.setVisibility(View.INVISIBLE);
        secondButton.setVisibility(View.INVISIBLE);
        thirdButton.setText("删除订单");
        thirdButton.setVisibility(View.VISIBLE);
        thirdButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
        thirdButton.setTextColor(getResources().getColor(R.color.black));
        thirdButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final TextDialog dialog = new TextDialog().create(OrderDetailActivity.this);
                dialog.setTitle("是否删除订单");
                dialog.addButton("否", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.addButton("是", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrder();
                        dialog.dismiss();
                    }
                });
            }
        });
    } else if (status == 10) {
            statusText.setText("待发货");
            // Status 10 is written by markPaid after a payment, and locally by onActivityResult
            // after a balance payment. It uses the same awaiting-shipment layout as status 2.
            bottomStatusLayout.setVisibility(View.VISIBLE);
            firstButton.setVisibility(View.INVISIBLE);
            secondButton.setVisibility(View.INVISIBLE);
            thirdButton.setText("联系客服");
            thirdButton.setVisibility(View.VISIBLE);
            thirdButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
            thirdButton.setTextColor(getResources().getColor(R.color.black));
            thirdButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    contactCustomerService();
                }
            });
        } else if (status == 12) {
            // Status 12 awaits the group-buy balance, with contact service in the middle slot.
            statusText.setText("待支付尾款");
            bottomStatusLayout.setVisibility(View.VISIBLE);
            firstButton.setVisibility(View.INVISIBLE);
            secondButton.setText("联系客服");
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
            secondButton.setTextColor(getResources().getColor(R.color.black));
            secondButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    contactCustomerService();
                }
            });
            thirdButton.setText("支付尾款");
            thirdButton.setVisibility(View.VISIBLE);
            // When the order's isEnd is true, the balance button goes straight to
            // CreateOrderActivity. Otherwise checkSettle first asks the server whether payment
            // time has come. Both branches style the button identically.
            if (indent.isEnd()) { //已经结束
                thirdButton.setBackgroundResource(R.drawable.shopping_order_detail_red_selector);
                thirdButton.setTextColor(getResources().getColor(R.color.white));
                thirdButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openCreateOrder(indent.getId());
                    }
                });
            } else {
                thirdButton.setBackgroundResource(R.drawable.shopping_order_detail_red_selector);
                thirdButton.setTextColor(getResources().getColor(R.color.white));
                thirdButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        checkSettle(indent.getId());
                    }
                });
            }
        } else {
            // Any status not handled above hides the bar and shows an unknown-status label.
            bottomStatusLayout.setVisibility(View.GONE);
            statusText.setText("未知状态");
        }

    }

    /**
     * Fetches the order by the ids from the launch intent. A success without an indent returns
     * early and leaves the content hidden. Otherwise the content is revealed, the order field is
     * replaced and the screen rendered. Error handling is left to MyResponseErrorListener.
     */
    private void loadOrder() {
        IndentDetailParam param = new IndentDetailParam();
        param.setIid(String.valueOf(orderInterestId));
        param.setRid(String.valueOf(roleId));
        param.setId(String.valueOf(indentId));
        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<IndentDetailResponse>(this) {
                    @Override
                    public void onResponse(IndentDetailResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            if (response.getIndent() == null) {
                                return;
                            }
                            findViewById(R.id.content).setVisibility(View.VISIBLE);
                            order = response.getIndent();
                            showOrder(order);
                        }
                    }
                }, new MyResponseErrorListener(this));
        sendRequest(request);
    }

    /**
     * Warns that the order becomes invalid if the balance is not paid within 30 minutes after the
     * group buy ends.
     */
    private void showGroupBuyDialog(){
        final TextDialog dialog = new TextDialog().create(OrderDetailActivity.this);
        dialog.addButton("我知道了", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setTitle("请注意支付尾款的通知信息，团购结束超过30分钟，未完成支付，订单将失效！");
            // The shown flag is written as soon as the dialog is built, not on dismissal. Leaving
            // without tapping still keeps the reminder from showing again for this order while the
            // preference persists.
            PrefsUtil.putBoolean("type_group_buy_hint"+order.getId(),true);
    }

    /**
     * Sends status 6 for this order. Only on success does it call
     * OrderBadgeUtils.deleteWaitPayCount, show a toast, and set the local copy to 6 and re-render,
     * which switches the bar to the delete option. On failure the screen stays as it was.
     */
    private void cancelOrder(){
        IndentUpdateParam param = new IndentUpdateParam();
        param.setId(order.getId());
        param.setIid(order.getIid());
        param.setRid(order.getRid());
        param.setStatus(6);
        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<ApiResponse>(this) {
                    @Override
                    public void onResponse(ApiResponse response) {
                        super.onResponse(response);
                        if(response.isSuccess()){
                            OrderBadgeUtils.deleteWaitPayCount();
                            CommonUtils.showToast(OrderDetailActivity.this,"取消成功");
                            order.setStatus(6);
                            showOrder(order);
                        }
                    }
                }, new MyResponseErrorListener(this));
        sendRequest(request);
    }

    /**
     * Sends status 4. On success it shows a toast and re-renders the local copy, so the bar
     * switches to review and contact service.
     */
    private void confirmReceipt(){
        IndentUpdateParam param = new IndentUpdateParam();
        param.setId(order.getId());
        param.setIid(order.getIid());
        param.setRid(order.getRid());
        param.setStatus(4);
        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<ApiResponse>(this) {
                    @Override
                    public void onResponse(ApiResponse response) {
                        super.onResponse(response);
                        if(response.isSuccess()){
                            CommonUtils.showToast(OrderDetailActivity.this,"确认成功");
                            order.setStatus(4);
                            showOrder(order);
                        }
                    }
                }, new MyResponseErrorListener(this));
        sendRequest(request);
    }

    /**
     * Sends status 5. On success it sets the local status to 5 before finish, so setIndentResult
     * hands the deleted state back to the caller.
     */
    private void deleteOrder(){
        IndentUpdateParam param = new IndentUpdateParam();
        param.setId(order.getId());
        param.setIid(order.getIid());
        param.setRid(order.getRid());
        param.setStatus(5);
        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<ApiResponse>(this) {
                    @Override
                    public void onResponse(ApiResponse response) {
                        super.onResponse(response);
                        if(response.isSuccess()){
                            CommonUtils.showToast(OrderDetailActivity.this,"删除成功");
                            order.setStatus(5);
                            finish();
                        }
                    }
                }, new MyResponseErrorListener(this));
        sendRequest(request);
    }

    /**
     * Sends status 10 after a successful Alipay or WeChat payment. On success it calls
     * OrderBadgeUtils.deleteWaitPayCount and re-renders without a toast. If the request fails, the
     * order keeps its earlier status on screen.
     */
    private void markPaid() {
        IndentUpdateParam param = new IndentUpdateParam();
        param.setId(order.getId());
        param.setIid(order.getIid());
        param.setRid(order.getRid());
        param.setStatus(10);
        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<ApiResponse>(this) {
                    @Override
                    public void onResponse(ApiResponse response) {
                        super.onResponse(response);
                        if(response.isSuccess()){
                            OrderBadgeUtils.deleteWaitPayCount();
                            order.setStatus(10);
                            showOrder(order);
                        }
                    }
                }, new MyResponseErrorListener(this));
        sendRequest(request);
    }

    /**
     * Asks the server to create an Alipay order, sending the order id as both gid and session, and
     * passes the returned ret string to payByAlipay. The phone is only sent when it is non-empty.
     * The RESULT_OK set here is later overwritten by finish, which sets RESULT_OK with the order
     * attached.
     */
    private void requestAlipayOrder() {
        AlipayOrderCreateParam param = new AlipayOrderCreateParam();
        param.setIid(order.getIid());
        param.setRid(order.getRid());
        param.setGid(String.valueOf(order.getId()));
        if (!TextUtils.isEmpty(order.getPhone())) {
            param.setPhone(order.getPhone());
        }
        param.setSession(String.valueOf(order.getId()));
        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<AlipayOrderCreateResponse>(
                        this, false) {
                    @Override
                    public void onResponse(AlipayOrderCreateResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            setResult(RESULT_OK);
                            payByAlipay(response.getRet());
                        }
                    }
                }, new MyResponseErrorListener(this));
        sendRequest(request);
    }

    /**
     * Builds the same request for WeChat Pay, except that the phone is always sent. On success it
     * passes ret1, ret, timestamp and sign, in that order, into payByWeixin's parameters.
     */
    private void requestWeixinOrder() {
        WeixinPayOrderCreateParam param = new WeixinPayOrderCreateParam();
        param.setIid(order.getIid());
        param.setRid(order.getRid());
        param.setGid(String.valueOf(order.getId()));
        param.setPhone(order.getPhone());
        param.setSession(String.valueOf(order.getId()));
        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<WeixinPayOrderCreateResponse>(this) {
                    @Override
                    public void onResponse(WeixinPayOrderCreateResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            setResult(RESULT_OK);
                            payByWeixin(response.getRet1(),response.getRet(),response.getTimestamp(),response.getSign());
                        }
                    }
                }, new MyResponseErrorListener(this));
        sendRequest(request);
    }

    /**
     * Returns the current order under "indent" with RESULT_OK. finish calls this, so back
     * navigation and deleteOrder both report the latest local state. If no order was ever loaded,
     * the extra holds null.
     */
    public void setIndentResult() {
        Intent intent = new Intent();
        intent.putExtra("indent", order);
        setResult(RESULT_OK, intent);
    }


    /**
     * Reached through WeixinShare after payByWeixin registered this activity. A status of 0 leads
     * to markPaid; any other value only hides the progress indicator, without a message.
     */
    @Override
    public void onWeixinPayResult(int status) {
        hideProgress();
        if (status == 0) {
            markPaid();
        }
    }

    @Override
    public void finish() {
        setIndentResult();
        super.finish();
    }

    /**
     * Request 100 (the review screen) may return an updated Order under "indent". That order
     * replaces the local one and is shown. A missing intent or a null extra is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (intent != null) {
                        Order indent = (Order) intent.getSerializableExtra("indent");
                        if (indent != null) {
                            this.order = indent;
                            showOrder(order);
                        }
                    }
                    break;
            }
        }

        // Handled outside the switch. Request 101 (CreateOrderActivity) returning a non-empty
        // "order_id" is taken as a paid balance: status 10 is set locally and shown, with no
        // server call. A null order is skipped.
        if(resultCode == RESULT_OK && requestCode == 101){
            String id = intent.getStringExtra("order_id");
            if(!TextUtils.isEmpty(id) && order != null){
                order.setStatus(10);
                showOrder(order);
            }
        }
    }

    /**
     * super.onClick runs first for the base activity's own views. Each payment choice dismisses
     * the chooser before starting its server request.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_pay_order:
                payDialog.show();
                break;
            case R.id.pay_weixin:
                payDialog.dismiss();
                requestWeixinOrder();
                break;
            case R.id.pay_ali:
                payDialog.dismiss();
                requestAlipayOrder();
                break;
        }
    }

    /**
     * The layout and views must exist before anything is rendered, and roundedTransform must exist
     * before the adapter binds rows. A Serializable "indent" extra is shown directly. Otherwise
     * loadOrder sends the three ids, each -1 if missing, to the server.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2("订单详情");
        setContentView(R.layout.activity_shopping_order_detail);
        initViews();
        roundedTransform = new ImageTransformation(
                Glide.get(this).getBitmapPool(),
                (int) getResources().getDimension(R.dimen.good_ru_16px));
        // These keys match the ones newIntent writes.
        orderInterestId = getIntent().getLongExtra("intrest_id", -1);
        roleId = getIntent().getLongExtra("role_id", -1);
        indentId = getIntent().getLongExtra("indent_id", -1);
        order = (Order) getIntent().getSerializableExtra("indent");
        if (order == null) {
            loadOrder();
        } else {
            showOrder(order);
        }
    }

    /**
     * Cancels an Alipay task that is still running and clears the WeChat result listener, so
     * WeixinShare no longer holds this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payTask != null) {
            payTask.cancel(true);
        }
        WeixinShare.getInstance().setResultListener((WeixinResultListener) null);
    }

    /**
     * The null check covers the header and footer rows, whose items come back null from the
     * wrapped adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GoodsSerial goodsSerial = (GoodsSerial) parent.getAdapter().getItem(position);
        if (goodsSerial != null) {
            startActivity(GoodsDetailActivity.createIntent(this, goodsSerial.getGoodsId(), goodsSerial.getGoodsName()));
        }
    }

    /**
     * Holds the views of one goods row. getView stores it as the row's tag when it inflates a new
     * row, so recycled rows skip findViewById.
     */
    class GoodViewHolder {
        final ImageView goodImage;
        final TextView descText;
        final TextView typeText;
        final TextView countText;
        final TextView priceText;

        public GoodViewHolder(View root) {
            goodImage = (ImageView) root.findViewById(R.id.iv_good);
            descText = (TextView) root.findViewById(R.id.tv_good_desc);
            typeText = (TextView) root.findViewById(R.id.tv_good_type);
            countText = (TextView) root.findViewById(R.id.tv_good_count);
            priceText = (TextView) root.findViewById(R.id.tv_good_price);
            // Every row gets the same fixed background, whichever discount applies.
            root.setBackgroundResource(R.drawable.item_ground_normal_white);
        }
    }

    /**
     * 订单商品列表适配器
     */
    class OrderGoodsAdapter extends DataListAdapter<GoodsSerial> {
        /**
         * Edge length in pixels, taken from the good_image dimension. It is used for both the
         * width and the height of the image URL requested for each goods picture.
         */
        private final int imageSize;

        public OrderGoodsAdapter(Context context, List<GoodsSerial> data) {
            super(context, data);
            imageSize = (int) OrderDetailActivity.this.getResources().getDimension(R.dimen.good_image);
        }

        /**
         * Wraps a label in a red HTML font tag for use with Html.fromHtml.
         */
        private String redTag(String tag) {
            return colorSpan(tag, "#ff5350");
        }

        private String colorSpan(String tag, String color) {
            StringBuilder sb = new StringBuilder();
            sb.append("<font color=\"")
                    .append(color)
                    .append("\">")
                    .append(tag)
                    .append("</font>");
            return sb.toString();
        }

        /**
         * Binds one goods row. The price prefix and the group-buy tag come from the order's
         * discount entries, not from the item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_order_detail, parent, false);
                convertView.setTag(new GoodViewHolder(convertView));
            }
            GoodViewHolder holder = (GoodViewHolder) convertView.getTag();
            GoodsSerial good = getItem(position);

            List<HashMap<String, Object>> discountDescs = order.getDiscountDesc();
            boolean isTeamBuy = false;
            boolean isSecKill = false;
            // The first entry whose type starts with 3 or 4 decides the row and stops the scan.
            // For example, types "1" then "4" give a group-buy row, and "3" before "4" gives a
            // flash-sale row. The scan reruns for every row. An exception leaves both flags false,
            // and the plain real price is shown.
            try {
                for (HashMap<String, Object> descMap : discountDescs) {
                    int type = Integer.parseInt(descMap.get("type").toString().substring(0,1));
                    if (type == 3) {
                        isTeamBuy = false;
                        isSecKill = true;
                        break;
                    }
                    if (type == 4) {
                        isTeamBuy = true;
                        isSecKill = false;
                        break;
                    }
                }
            } catch (Exception e) {
            }

            // Flash-sale rows show the real price with the 秒杀 prefix. Group-buy rows show the
            // per-item deposit only while the status is 1 or 12, matching the deposit footer in
            // showOrder. All other rows show the real price.
            if (isSecKill) {
                holder.priceText.setText("秒杀￥"+String.valueOf(good.getRealPrice()));
            } else if (isTeamBuy && (order.getStatus() == 1||order.getStatus() == 12)) {
                holder.priceText.setText("定金￥"+String.valueOf(good.getDepositPrice()));
            } else {
                holder.priceText.setText("￥"+String.valueOf(good.getRealPrice()));
            }
            // The red [团购] tag stays on group-buy items in every status, unlike the deposit price.
            if (isTeamBuy) {
                holder.descText.setText(Html.fromHtml(redTag("[团购]") + good.getGoodsName()));
            } else {
                holder.descText.setText(good.getGoodsName());
            }

            holder.countText.setText("×" + String.valueOf(good.getNum()));
            // The item's property values, joined by JsonUtils with two spaces.
            holder.typeText.setText(JsonUtils.joinValues(good.getProperty(), "  "));
            // Requests the image at imageSize on both sides, with a rounded placeholder, and
            // applies the activity's shared rounded-corner transformation.
            Glide.with(context)
                    .load(CommonUtils.getImageUrl(good.getImage(), imageSize, imageSize))
                    .placeholder(R.drawable.placeholder_rounded_corners_16px)
                    .bitmapTransform(roundedTransform)
                    .into(holder.goodImage);
            return convertView;
        }

    }


}
