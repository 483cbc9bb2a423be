/*
 * Shows the unpaid sign-up records for one activity and lets the user pay their total with Alipay
 * or WeChat. Afterwards it reports the payment to the server and moves on to the activity's chat.
 * onCreate reads the ids from the intent, and loadJoinInfo fetches the records, filling
 * joinActivities, activityInfo, joinIds and totalPrice; the list and the payment calls read these
 * later. The pay button asks the server for an order and hands it to the chosen payment SDK. A
 * successful payment on either path ends in reportPaySuccess, which makes up to three attempts and
 * then opens the chat and finishes with a paySuccess result.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityGetJoinInfoParam;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityGetJoinInfoResponse;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityPaySuccessParam;
import com.zenvolio.app.network.restful.api.request.outdoors.JoinActivity;
import com.zenvolio.app.network.restful.api.request.pay.AliPayOrderParam;
import com.zenvolio.app.network.restful.api.request.pay.AliPayOrderResponse;
import com.zenvolio.app.network.restful.api.request.pay.WeChatOrderResponse;
import com.zenvolio.app.network.restful.api.request.pay.WeChatPayOrderParam;
import com.zenvolio.app.util.PayResult2;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.bean.MessageGroupCreateResult;
import com.zenvolio.core.chat.service2.ChatManager;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.database.handler.MessageHelper;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;
import com.zenvolio.core.network.websocket.socket.OnDataHandler;
import com.zenvolio.core.pay.WeixinPay;
import com.zenvolio.core.pay.WeixinResultListener;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil2;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.view.dialog.TextDialog;

import java.text.NumberFormat;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WeixinResultListener so that payByWeChat can hand this activity to WeixinShare and
 * receive onWeixinPayResult.
 */
public class OrderDetailActivity extends TitleBarActivity implements WeixinResultListener {

    private JoinListAdapter adapter;
    /**
     * Sign-up records from the join-info response. They stay null until it arrives, and getCount
     * treats null as an empty list.
     */
    private List<JoinActivity> joinActivities;

    private ImageView posterImage;
    private TextView titleText;
    private TextView payAllText;
    private TextView startTimeText;
    private RadioButton alipayRadio;
    private RadioButton wechatRadio;

    /**
     * Read from the "gid" intent extra, or -1 if absent. It is sent as the activity id for join
     * info and pay success, and as gId in both pay orders.
     */
    private long activityId;
    /**
     * Read from the "uids" extra and used only for the join-info request; later calls take the
     * role from AppApplication.
     */
    private long roleId;
    /**
     * Set by the join-info response. payByAli and payByWeChat do nothing while it is null, and
     * reportPaySuccess and the new-conversation path need it to be non-null.
     */
    private ActivityInfo activityInfo;
    /**
     * Read from the "cid" extra. When it is empty, openActivityChat opens the activity page
     * instead of a chat.
     */
    private String channelId;
    // 为 1 时进入聊天后自动发送打招呼消息
    private int sayHiType;
    // 报名记录 id，以逗号分隔
    private String joinIds;

    /**
     * Sum of the records' prices, added up in loadJoinInfo and never reset, so it depends on
     * loadJoinInfo running once, from onCreate.
     */
    private float totalPrice;
    /**
     * Attempts of reportPaySuccess since the pay button was last pressed. It is reset to 0 there
     * and raised at the start of each attempt.
     */
    private int retryCount;

    /**
     * Created with the activity on the main thread, so its messages and posted runnables run on
     * the UI thread, including the Alipay result sent from the worker thread.
     */
    private PayResultHandler payHandler = new PayResultHandler();
    /**
     * Made anew for each WeChat order and kept in a field so the delayed runnable can reach it.
     */
    private WeixinPay wxPay;

    /**
     * Returns the holder cached in the row's tag, or creates and caches one for a freshly inflated
     * row.
     */
    private OrderItemViewHolder getViewHolder(View v){
        OrderItemViewHolder holder = (OrderItemViewHolder) v.getTag();
        if (holder == null){
            holder = new OrderItemViewHolder(v);
            v.setTag(holder);
        }
        return holder;
    }

    /**
     * Caches a row's three text views so that recycled rows skip findViewById.
     */
    private class OrderItemViewHolder{

        private TextView nameText;
        private TextView payNumText;
        private TextView payTypeText;

        public OrderItemViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.event_apply_name);
            payNumText = (TextView) view.findViewById(R.id.event_pay_num);
            payTypeText = (TextView) view.findViewById(R.id.event_pay_type);
            view.setTag(this);
        }

    }

    private class JoinListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return joinActivities != null ? joinActivities.size(): 0;
        }

        @Override
        public Object getItem(int position) {
            return joinActivities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Fills a row with the name, the group in parentheses when present (name A and group B
         * give "报名人员：A(B)"), and the price after a yuan sign.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null){
                view = layoutInflater.inflate(R.layout.list_item_orderinfo, parent, false);
            }
            OrderItemViewHolder viewHolder = getViewHolder(view);
            JoinActivity joinActivity = joinActivities.get(position);
            if (!TextUtils.isEmpty(joinActivity.getGroupName())) {
                viewHolder.nameText.setText(String.format("报名人员：%s(%s)", joinActivity.getName(), joinActivity.getGroupName()));
            } else {
                viewHolder.nameText.setText(String.format("报名人员：%s", joinActivity.getName()));
            }
            viewHolder.payNumText.setText("￥"+joinActivity.getPrice());
            // Both branches set visibility because a recycled row keeps the state from the record
            // it showed before. A payType of 1 hides the label, and any other value shows the
            // deposit label.
            if (CommonUtils.toInt(joinActivity.getPayType()) == 1){
                viewHolder.payTypeText.setVisibility(View.GONE);
            } else {
                viewHolder.payTypeText.setVisibility(View.VISIBLE);
                viewHolder.payTypeText.setText("定金");
            }
            return view;
        }
    }

    /**
     * Binds the views and routes the clicks to onClick. It must run after setContentView.
     */
    private void initView(){
        posterImage = (ImageView) findViewById(R.id.img);
        payAllText = (TextView) findViewById(R.id.pay_all);
        alipayRadio = (RadioButton) findViewById(R.id.alipayRdt);
        wechatRadio = (RadioButton) findViewById(R.id.wechatRdt);
        titleText = (TextView) findViewById(R.id.event_title);
        startTimeText = (TextView) findViewById(R.id.event_start_time);

        // Hides the WeChat choice when the app's interest id differs from the current role's, or
        // when the WeChat merchant key string is empty.
        if (CommonUtils.getAppInterestId(this) != AppApplication.getUserRole(interestId).getInterestId()
                || TextUtils.isEmpty(getString(R.string.weixin_mch_key))) {
            findViewById(R.id.pay_weixin).setVisibility(View.GONE);
        }

        findViewById(R.id.pay_ali).setOnClickListener(this);
        findViewById(R.id.pay_weixin).setOnClickListener(this);
        findViewById(R.id.okBtn).setOnClickListener(this);

        ListView joinListView = (ListView) findViewById(R.id.listView);
        adapter = new JoinListAdapter();
        joinListView.setAdapter(adapter);

    }

    /**
     * Starts ChatActivity with the conversation passed as JSON under "obj" and its type. When
     * sayHiType is 1, it also passes one text picked at random from
     * EventInfoActivity.AUTO_SEND_TEXTS.
     */
    private void openChat(MessageConversation messageConversation, int sayHiType) {
        Intent chatIntent = new Intent(OrderDetailActivity.this, ChatActivity.class);
        chatIntent.putExtra("from", 2);
        chatIntent.putExtra("type", messageConversation.getType());
        chatIntent.putExtra("obj", GsonUtil.toJson(messageConversation));
        if (sayHiType == 1) {
            chatIntent.putExtra("send_text_auto", EventInfoActivity.AUTO_SEND_TEXTS[randomIndex(EventInfoActivity.AUTO_SEND_TEXTS.length)]);
        }
        startActivity(chatIntent);
    }

    /**
     * Shows progress and runs PayTask.pay on a new thread, because the call blocks until the
     * payment returns its result. The raw result string comes back through payHandler as message
     * 1.
     */
    private void startAliPay(final String payInfo){
        showProgress2();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(OrderDetailActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                // Message 1 tells PayResultHandler to read an Alipay result.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Without a channel id, opens the activity's own page by type: 2 opens EventInfoActivity and 3
     * opens OutdoorsDetailActivity. Any other type, or a null activityInfo, opens nothing. With a
     * channel id, it opens the stored conversation for the current role, or builds one first.
     */
    private void openActivityChat(String channelId, int sayHiType) throws JSONException {
        if (TextUtils.isEmpty(channelId)){
            if (activityInfo != null){
                int activityType = CommonUtils.toInt(activityInfo.getActivityType());
                switch (activityType) {
                    case 2:
                        Intent intent = new Intent(OrderDetailActivity.this, EventInfoActivity.class);
                        intent.putExtra("id", activityInfo.getId());
                        intent.putExtra("extra_title", activityInfo.getTitle());
                        startActivity(intent);
                        break;
                    case 3:
                        OutdoorsDetailActivity.start(this, 2, String.valueOf(activityInfo.getId()), activityInfo.getTitle(), 0);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Looks up an existing conversation for the current role in this channel.
            final MessageConversation messageConversation = ConversationHandler.getConversationByChannelId2(AppApplication.getUserRole(interestId).getId(), channelId);
            if (messageConversation == null) {
                // With no stored conversation, it builds a group conversation (type 2) from the
                // activity's poster and title, taking the unread count from stored messages.
                final MessageConversation newConversation = new MessageConversation();
                newConversation.setRoleId(AppApplication.getUserRole(interestId).getId());
                newConversation.setType(2);
                newConversation.setChannelId(channelId);
                newConversation.setIsNotify(true);
                newConversation.setUnreadNumber(MessageHelper.getUnReadMessageCount2(AppApplication.getUserRole(interestId).getId(), channelId));
                newConversation.setReceiveRoleId(AppApplication.getUserRole(interestId).getId());
                newConversation.setLatestMsgTime(System.currentTimeMillis());
                newConversation.setAvatar(activityInfo.getPoster());
                newConversation.setName(activityInfo.getTitle());
                JSONObject jsonObject = null;
                jsonObject = new JSONObject().put("cid", channelId);
                // Asks the chat server for channel details. The new conversation is saved and
                // opened only in this callback, whatever code comes back.
                ChatManager.getChannelInfo(jsonObject, new OnDataHandler() {
                    @Override
                    public void onData(MetallicaMessage.Message message) {
                        MessageGroupCreateResult createResult = GsonUtil.fromJson(message.getBodyJson().toString(), MessageGroupCreateResult.class);
                        // Codes 200 and 3007 both take the server's logo and name, but only when
                        // both are non-empty. Code 3007 also sets existInChannelStatus to 1.
                        if (createResult.code == 200 || createResult.code == 3007){
                            if (!TextUtils.isEmpty(createResult.logo) && !TextUtils.isEmpty(createResult.channel_name)) {
                                newConversation.setAvatar(createResult.logo);
                                newConversation.setName(createResult.channel_name);
                            }
                            if (createResult.code == 3007) {
                                newConversation.setExistInChannelStatus(1);
                            }
                        }
                        ConversationHandler.saveConversation2(newConversation);
                        openChat(newConversation, sayHiType);
                    }
                });
            } else {
                openChat(messageConversation, sayHiType);
            }
        }
    }

    /**
     * Returns an index in [0, max) from a new Random. max must be positive, because Random.nextInt
     * throws otherwise.
     */
    private int randomIndex(int max) {
        Random random = new Random();
        int index = random.nextInt(max);
        if (index < 0) {
            index = 0;
        } else if (index >= max) {
            index = max - 1;
        }
        return index;
    }

    /**
     * Asks before leaving. 取消 only closes the dialog; 确定 finishes with RESULT_OK but without the
     * paySuccess extra that the exits in reportPaySuccess add.
     */
    private void showCancelPayDialog(){
        final TextDialog dialog = new TextDialog().create(this);
        dialog.setTitle("你确定取消订单支付列表?");
        dialog.addButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Fetches the sign-up records and the activity for activityId and roleId. A failed response or
     * a network error finishes the screen with RESULT_OK.
     */
    private void loadJoinInfo(){
        ActivityGetJoinInfoParam param = new ActivityGetJoinInfoParam(AppApplication.getAccessToken());
        param.setApiActivityId(activityId);
        param.setApiRid(roleId);
        ApiRequest apiRequest = new ApiRequest(param, new MyResponseListener(this){

            // Reached through the onResponse override below, which casts the generic response to
            // this type.
            public void onJoinInfoResponse(ActivityGetJoinInfoResponse response){
                super.onResponse(response);
                if (response.isSuccess()){
                    joinActivities = response.getJoinActivityList();
                    activityInfo = response.getActivityInfo();
                    // Builds joinIds from the comma-separated ids and adds up the prices. For
                    // example, record 12 priced "100" and record 34 priced "50.5" give "12,34" and
                    // 150.5.
                    StringBuilder idSb = new StringBuilder();
                    if (joinActivities != null && joinActivities.size() > 0){
                        showActivityInfo();
                        for (JoinActivity join : joinActivities){
                            long id = CommonUtils.toLong(join.getId());
                            idSb.append(id).append(",");
                            try{
                                // A price that does not parse is left out of the total, but its id
                                // still goes into joinIds.
                                float v = Float.valueOf(join.getPrice());
                                totalPrice += v;
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Drops the trailing comma. The size check above keeps this from running
                        // on an empty builder, where setLength(-1) would throw.
                        idSb.setLength(idSb.length() - 1);
                        joinIds = idSb.toString();
                    }
                    if ( adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    // Shows at most two decimals in the default locale, so 150.456 shows as
                    // 150.46. An empty list shows 0.
                    NumberFormat numberFormat = NumberFormat.getNumberInstance();
                    numberFormat.setMaximumFractionDigits(2);
                    payAllText.setText("￥" + numberFormat.format(totalPrice));
                    titleText.setText(String.format("%s名称:%s", getString(R.string.company_event_name), activityInfo.getTitle()));
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onResponse(Object response) {
                onJoinInfoResponse((ActivityGetJoinInfoResponse) response);
            }
        }, new MyResponseErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setResult(RESULT_OK);
                finish();
            }
        });
        sendRequest(apiRequest);
    }

    /**
     * Loads the poster thumbnail and the start time. loadJoinInfo calls it only when at least one
     * record came back.
     */
    private void showActivityInfo(){
        if (activityInfo != null){
            Glide.with(this).load(CommonUtils.getThumbnailUrl(activityInfo.getPoster(), 101.33f, 67.33f))
                    .placeholder(R.color.default_img).centerCrop().into(posterImage);

            startTimeText.setText(String.format("开始时间：%s",
                    DateUtil2.formatTime(CommonUtils.toLong(activityInfo.getStartTime()))));
        }
    }

    /**
     * Tells the server which records were paid. A failed response or a network error calls this
     * again until three attempts have been made. After that, as after a success, the user sees the
     * signed-up toast, the chat or activity page opens, and the screen finishes with paySuccess
     * true. For example, three failures raise retryCount to 1, 2 and 3, and the third one finishes
     * the screen.
     */
    private void reportPaySuccess(){
        retryCount++;
        ActivityPaySuccessParam param = new ActivityPaySuccessParam(AppApplication.getAccessToken());
        param.setApiActivityId(activityId);
        param.setApiIid(AppApplication.getUserRole(interestId).getInterestId());
        param.setApiRid(AppApplication.getUserRole(interestId).getId());
        param.setApiUid(AppApplication.getUserRole(interestId).getUid());
        param.setApiIid(activityInfo.getIid());
        param.setApiRid(AppApplication.getUserRole(activityInfo.getIid()).getId());
        // joinIds names the records this payment covers, as built in loadJoinInfo.
        param.setApiJoinIds(joinIds);

        ApiRequest apiRequest = new ApiRequest(param, new MyResponseListener(this){
            public void onPaySuccessResponse(ApiResponse response){
                super.onResponse(response);
                if (!response.isSuccess()){
                    if (retryCount < 3){
                        reportPaySuccess();
                    } else {
                        CommonUtils.showToast(OrderDetailActivity.this, String.format("报名%s成功!",getString(R.string.company_event_name)));
                        try {
                            openActivityChat(channelId, sayHiType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("paySuccess", true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } else {
                    CommonUtils.showToast(OrderDetailActivity.this, String.format("报名%s成功!",getString(R.string.company_event_name)));
                    try {
                        openActivityChat(channelId, sayHiType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("paySuccess", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onResponse(Object response) {
                onPaySuccessResponse((ApiResponse) response);
            }
        }, new MyResponseErrorListener(this){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (retryCount < 3) {
                    reportPaySuccess();
                } else {
                    CommonUtils.showToast(OrderDetailActivity.this, String.format("报名%s成功!",getString(R.string.company_event_name)));
                    try {
                        openActivityChat(channelId, sayHiType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("paySuccess", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        sendRequest(apiRequest);
    }

    /**
     * WeChat payment callback. Only error 0 leads to reportPaySuccess; any other code just hides
     * the progress.
     */
    @Override
    public void onWeixinPayResult(int error) {
        hideProgress();
        if (error == 0) { //支付成功
            reportPaySuccess();
        }
    }

    /**
     * Asks the server to create an Alipay order for the records in joinIds, with gId as the
     * activity. The returned order string goes to startAliPay, and a failed or empty reply shows a
     * server error. Nothing is sent until the join info has loaded.
     */
    public void payByAli(long gId, String mobile, String joinIds, String channel ){
        if (activityInfo != null) {
            AliPayOrderParam orderParam = new AliPayOrderParam();
            orderParam.setIid(String.valueOf(activityInfo.getIid()));
            orderParam.setChannel(channel);
            orderParam.setRoleId(String.valueOf(AppApplication.getUserRole(activityInfo.getIid()).getId()));
            // mobile is sent only when non-empty, and onClick always passes an empty one.
            if (!TextUtils.isEmpty(mobile)) {
                orderParam.setMobile(mobile);
            }
            orderParam.setSession(joinIds);
            orderParam.setGid(String.valueOf(gId));
            ApiRequest apiRequest = new ApiRequest(orderParam, new MyResponseListener(this) {
                public void onAliPayResponse(AliPayOrderResponse response) {
                    super.onResponse(response);
                    if (response != null && response.isSuccess()
                            && !TextUtils.isEmpty(response.getRet())) {
                        startAliPay(response.getRet());
                    } else {
                        CommonUtils.showToast(OrderDetailActivity.this, getString(R.string.server_error));
                    }
                }

                @Override
                public void onResponse(Object response) {
                    onAliPayResponse((AliPayOrderResponse) response);
                }
            }, new MyResponseErrorListener(this) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                }
            });
            sendRequest(apiRequest);
        }
    }

    /**
     * Sends the same kind of order request for WeChat. The reply must carry all four pay fields,
     * or a server error is shown and no payment starts.
     */
    public void payByWeChat(long gId, String mobile, String joinIds, String channel ){
        if (activityInfo != null) {
            WeChatPayOrderParam orderParam = new WeChatPayOrderParam();
            orderParam.setIid(String.valueOf(activityInfo.getIid()));
            orderParam.setChannel(channel);
            orderParam.setRoleId(String.valueOf(AppApplication.getUserRole(activityInfo.getIid()).getId()));
            orderParam.setMobile(mobile);
            orderParam.setSession(joinIds);
            orderParam.setGid(String.valueOf(gId));

            ApiRequest apiRequest = new ApiRequest(orderParam, new MyResponseListener(this) {
                public void onWeChatResponse(final WeChatOrderResponse response) {
                    super.onResponse(response);
                    if (response != null && response.isSuccess()) {
                        if (TextUtils.isEmpty(response.getRet1())
                                || TextUtils.isEmpty(response.getRet())
                                || TextUtils.isEmpty(response.getTimestamp())
                                || TextUtils.isEmpty(response.getSign())) {
                            CommonUtils.showToast(OrderDetailActivity.this, getString(R.string.server_error));
                            return;
                        }
                        wxPay = new WeixinPay();
                        // Hands this activity to WeixinShare before the payment starts; onDestroy
                        // hands it null in its place.
                        WeixinShare.getInstance().sendPayRequest(OrderDetailActivity.this);
                        // Starts the payment 200 ms later on the UI thread. The progress shown
                        // here is hidden again by onWeixinPayResult or onResume.
                        payHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showProgress2();
                                wxPay.pay(response.getRet1(), response.getRet(), response.getTimestamp(), response.getSign());
                            }
                        }, 200L);
                    }
                }

                @Override
                public void onResponse(Object response) {
                    onWeChatResponse((WeChatOrderResponse) response);
                }
            }, new MyResponseErrorListener(this) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                }
            });
            sendRequest(apiRequest);
        }
    }

    /**
     * Back asks for confirmation instead of leaving at once.
     */
    @Override
    public void onBackPressed() {
        showCancelPayDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pay_ali:
                alipayRadio.setChecked(true);
                wechatRadio.setChecked(false);
                break;
            case R.id.pay_weixin:
                alipayRadio.setChecked(false);
                wechatRadio.setChecked(true);
                break;
            case R.id.leftIcon:
                showCancelPayDialog();
                break;
            // Each press starts a new retry count. The Alipay path runs only if its radio is
            // checked; otherwise, including when neither is checked, WeChat is used, with the
            // activity id as gId and "activity" as the channel.
            case R.id.okBtn:
                retryCount = 0;
                if (alipayRadio.isChecked()){
                    payByAli(activityId, "", joinIds, "activity");
                } else {
                    payByWeChat(activityId, "", joinIds, "activity");
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Reads the ids from the intent, builds the views, then loads the records. initView must come
     * first because the response writes into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roleId = getIntent().getLongExtra("uids", -1);
        activityId = getIntent().getLongExtra("gid", -1);
        channelId = getIntent().getStringExtra("cid");
        sayHiType = getIntent().getIntExtra("sayhi", 0);
        setContentView(R.layout.activity_order_deail);
        setTitle2("缴纳报名费用");
        initView();
        loadJoinInfo();
    }

    /**
     * Runs on the UI thread. Message 1 carries the raw Alipay result string from startAliPay.
     */
    private class PayResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    hideProgress();
                    PayResult2 payResult = new PayResult2((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();

                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        reportPaySuccess();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // A pending status only shows a message, and nothing is reported to the
                        // server in this case.
                        Toast.makeText(OrderDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值判断为支付失败
                        Toast.makeText(OrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 2: {
                    hideProgress();
                    Toast.makeText(OrderDetailActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Hands null to the same WeixinShare call that payByWeChat gives this activity to, before the
     * activity goes away.
     */
    @Override
    protected void onDestroy() {
        WeixinShare.getInstance().sendPayRequest((WeixinResultListener) null);
        super.onDestroy();
    }

    /**
     * Hides any progress each time the screen comes back to the front, such as after a payment
     * flow that left it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideProgress();
    }
}
