/*
 * Shows one outdoor event as a web page in a bridge-enabled WebView and lets that page drive
 * native actions through named bridge handlers: enroll, cancel, pay, favorite, collect, share,
 * open chats, delete and report event data. onCreate builds the page URL from the intent's id and
 * type, starts a timer-driven progress bar, loads the page and registers every handler. The
 * getH5Info handler stores activityInfo, which the share card, enroll, group chat, delete and edit
 * paths read, so those act fully only after the page has reported it. Child screens return through
 * onActivityResult, which reloads the page and sets flags that handleBack turns into this
 * activity's result when it finishes.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.order.activity.OutdoorsOrderConfirmActivity;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app.network.restful.api.request.outdoors.SimpleActDeleteParam;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.bean.MessageGroupCreateResult;
import com.zenvolio.core.chat.service2.ChatManager;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.database.handler.MessageHelper;
import com.zenvolio.core.jsbridge.BridgeCallback;
import com.zenvolio.core.jsbridge.BridgeHandler;
import com.zenvolio.core.jsbridge.BridgeWebClient;
import com.zenvolio.core.jsbridge.DefaultBridgeHandler;
import com.zenvolio.core.jsbridge.MyBridgeWebView;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;
import com.zenvolio.core.network.websocket.socket.OnDataHandler;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil2;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.RoleCreator;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.util.anim.FlyAnimator;
import com.zenvolio.core.share.CardShareDialog;
import com.zenvolio.core.share.CardShareDialogFactory;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads intent extras "id", "extra_title" and "type"; type 0 selects the act page id and any other
 * value the sact page id, while later branches test for 0 or 1 specifically.
 */
public class EventInfoActivity extends TitleBarActivity {

    private ProgressBar progressBar;
    /**
     * Drives the fake progress with message what 1 every 100 ms; every hasMessages/removeMessages
     * call in this class targets that same what.
     */
    private ProgressHandler progressHandler;

    private MyBridgeWebView webView;
    private ActivityInfo activityInfo;

    /**
     * Built once in onCreate and reloaded after payment, enroll, cancel and edit results.
     */
    private String url;
    /**
     * Updated on every page start and read only by the chrome client's title callback.
     */
    private String currentUrl;
    /**
     * URL of the first page that finished loading; isFirstPageUrl compares later pages against its
     * path.
     */
    private String firstUrl;
    /**
     * True when the last finished page has firstUrl's path; handleBack then closes the screen
     * instead of stepping back in web history.
     */
    private boolean atFirstPage;

    private int type;
    private long activityId;
    private String activityTitle;

    /**
     * Interest to join from the attention view; getH5Info sets it when the user has no role in the
     * event's interest, and it stays 0 until then.
     */
    private long activityInterestId;

    /**
     * Stays -1 until the page calls toggleFavorite, and only a value other than -1 makes
     * handleBack add the isPraise extra.
     */
    private int favoriteState = -1;// 0已取消收藏,1已收藏
    /**
     * 0 means the page never reported a join state; any other value is returned to the caller as
     * isJoin.
     */
    private int joinState = 0;

    /**
     * Lets handleBack return RESULT_OK for non-zero types; set after type 1 enroll, type 1 cancel
     * and any edit result.
     */
    private boolean resultChanged;

    /**
     * openChat picks one of these at random as the automatic first message when its add flag is 1.
     */
    public static final String[] AUTO_SEND_TEXTS = {"小伙伴儿前来报道~", "参加活动的宝宝前来探路~", "偶也参加活动了哦~"};

    /**
     * Created on the first successful join from the attention view and reused for later
     * animations.
     */
    private FlyAnimator flyAnimation;

    /**
     * Join prompt; getH5Info shows it for users outside the event's interest, and a successful
     * join hides it again.
     */
    private View attentionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransparentStatusBar(true);
        super.onCreate(savedInstanceState);
        resetTopViewColor();
        adjustForStatusBar();
        setContentView(R.layout.activity_activity_info);
        setLeftIconResource(R.drawable.ic_h5_back);
        getTopView().setClickable(false);
        // Missing extras fall back to id 0 and type 0, which still yield a URL, with aid=0.
        activityId = getIntent().getLongExtra("id", 0);
        activityTitle = getIntent().getStringExtra("extra_title");
        type = getIntent().getIntExtra("type", 0);
        // The two branches differ only in the pid value; the app name is encoded because it is
        // placed in a query string.
        if (type == 0) {
            url =
                    "http://m.eventsite.example/app/page" + "?pid=act" + "&aid=" + activityId
                            + "&cid=" + AppApplication.getInstance().getString(R.string.company_interest_id) + "&cname="
                            + CommonUtils.encode(AppApplication.getInstance().getString(R.string.app_name)) + "&ver=4";
        } else {
            url =
                    "http://m.eventsite.example/app/page" + "?pid=sact" + "&aid=" + activityId
                            + "&cid=" + AppApplication.getInstance().getString(R.string.company_interest_id) + "&cname="
                            + CommonUtils.encode(AppApplication.getInstance().getString(R.string.app_name)) + "&ver=4";
        }
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressHandler = new ProgressHandler();
        // Fake progress: the first tick comes after 100 ms and each tick adds 1, so a slow page
        // reaches 96 after about 9.7 s and then waits for real progress or the load to finish.
        progressHandler.sendEmptyMessageDelayed(1, 100);
        progressBar.setVisibility(View.VISIBLE);
        attentionView = findViewById(R.id.llAttention);

        webView = (MyBridgeWebView) findViewById(R.id.webView);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 启用支持 JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // 支持缩放
        webView.getSettings().setSupportZoom(true);
        // 启用内置缩放装置
        webView.getSettings().setBuiltInZoomControls(true);
        // JavaScript可以自动打开windows
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple-window support on, links that target new windows go to the chrome client's
        // onCreateWindow, which MyWebChromeClient leaves at the WebChromeClient default.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowFileAccess(true);
        // The chrome client feeds real progress, the listener tracks finished URLs and decides
        // which URLs this view loads, and the bridge handlers below answer calls from the page.
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setListener(new WebViewListener());
        webView.setDefaultHandler(new DefaultBridgeHandler());
        webView.loadUrl(url);
        // Registration runs in the same main-thread call as loadUrl, right after it.
        registerAllHandlers();
        registerSharePanelHandler();
        attentionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Creates a role in activityInterestId if the user lacks one; only result 0 counts
                // as success, after which messages refresh, a join broadcast is sent, the prompt
                // hides and an icon flies from the tapped view.
                RoleCreator.createRoleIfAbsent(EventInfoActivity.this, activityInterestId,
                        new RoleCreator.RoleCallback() {
                            @Override
                            public void onResult(int result, List<UserRole> roles) {
                                if (result == 0) {
                                    updateOtherWorldMsg();
                                    BroadcastSender.sendJoinWorld();
                                    attentionView.setVisibility(View.GONE);
                                    // loc receives the tapped view's window x and y, which become
                                    // the animation's start point; the last argument is 20 dp
                                    // converted to pixels.
                                    int loc[] = new int[2];
                                    v.getLocationInWindow(loc);
                                    if (flyAnimation == null) {
                                        flyAnimation = new FlyAnimator(EventInfoActivity.this);
                                    }
                                    flyAnimation.fly(getResources().getDrawable(
                                            R.drawable.ic_video_record_time), loc, null,
                                                     ScreenUtils.dp2px(20f));
                                }
                            }
                        });
            }
        });
    }


    /**
     * Reports the page's real load progress into the shared progress bar.
     */
    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
            // Real progress takes over only once it exceeds both 60 and the bar's value, and the
            // timer is then stopped so the two sources never move the bar together. Example: bar
            // at 40 and page reports 50, nothing happens; page reports 70, the bar jumps to 70 and
            // the pending tick is removed.
            if (progressBar.getProgress() < i && i > 60) {
                progressBar.setProgress(i);
                if (progressHandler.hasMessages(1))
                    progressHandler.removeMessages(1);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            if (null != currentUrl) {
                if (!currentUrl.split("\\?")[0]
                        .equals("http://m.eventsite.example/site/app/activity/index.html")) {
                }
            }
        }
    }

    /**
     * Receives navigation and load events from the bridge client and keeps currentUrl, firstUrl
     * and atFirstPage current.
     */
    private class WebViewListener implements BridgeWebClient.WebEventListener {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String uri, boolean canLoadUri) {
            // A null target returns true, so nothing is loaded for it.
            if (uri == null) {
                return true;
            }
            // Only the event site's own pages load here, as they get the bridge handlers.
            return !"m.eventsite.example".equals(Uri.parse(uri).getHost());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar shows again for every navigation, but the timer is not restarted, so later
            // pages show only real progress once it passes 60.
            progressBar.setVisibility(View.VISIBLE);
            currentUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Progress is reset to 0 here, so the next page starts from an empty bar.
            hideProgress3();
            LogUtil2.logError("EventInfoActivity", url);
            if (url != null) {
                // On the very first finish firstUrl is still null, so atFirstPage is false for
                // that page; it becomes true only when a later page with the same path finishes.
                if (isFirstPageUrl(url)) {
                    atFirstPage = true;
                } else {
                    atFirstPage = false;
                }

                if (firstUrl == null) {
                    firstUrl = url;
                }
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // A load error ends the progress display the same way as a finished load.
            hideProgress3();
        }
    }

    /**
     * Fake progress timer; each message adds one step and schedules the next while the bar is at
     * 95 or below.
     */
    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // At 95 it sets 96 and schedules once more, and that next tick stops, so the timer
            // alone never fills the bar.
            if (progressBar.getProgress() <= 95) {
                progressBar.setProgress(progressBar.getProgress() + 1);
                progressHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    /**
     * The first three handlers come from MyBridgeWebView helpers; the rest register names the page
     * calls. activityId is passed as the only gid the payfor handler accepts.
     */
    private void registerAllHandlers() {
        webView.addPreviewImagesHandler(this);
        webView.addOpenMapHandler((Context) this);
        webView.addPageNotExistHandler(this);
        registerH5PayforHandler();
        registerPayforHandler(CommonUtils.safeLong(activityId));
        registerCreateP2PTalkHandler();
        registerCreateGroupTalkHandler();
        registerToggleFavoriteHandler();
        registerJoinStateHandler();
        registerGetH5InfoHandler();
        registerJoinInterestHandler();
        registerSharePanelHandler();
        registerH5CollectHandler();
        registerEnrollHandler();
        registerCancelEnrollHandler();
        registerH5CancelCollectHandler();
        registerH5DeleteHandler();
    }

    private void registerCancelEnrollHandler() {
        webView.registerHandler("cancelEnroll", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback bridgeCallback) {
                // activityInfo is passed as it stands, which is null if getH5Info has not run;
                // result code 111 makes onActivityResult reload the page.
                Intent i =
                    JoinedActivityContactActivity.newIntent(EventInfoActivity.this, activityInfo);
                i.putExtra("type", type);
                startActivityForResult(i, 111);
            }
        });
    }

    private void registerEnrollHandler() {
        webView.registerHandler("enroll", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback bridgeCallback) {
                // Does nothing until getH5Info has stored activityInfo; the info travels as JSON,
                // and result code 110 runs the post-enroll flow in onActivityResult.
                if (activityInfo != null) {
                    Intent i = ActivityJoinActivity.getStartIntent(EventInfoActivity.this,
                                                                   GsonUtil.toJson(activityInfo));
                    i.putExtra("type", type);
                    startActivityForResult(i, 110);
                }
            }
        });
    }

    private void registerH5CollectHandler() {
        webView.registerHandler("h5Collect", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback bridgeCallback) {
                // The page gets its empty-string reply only after the collection action reports
                // done; if no card can be built it gets no reply at all.
                CommonCard card = buildShareCard();
                if (card != null) {
                    CardShareDialogFactory.create().addToCollection(card, EventInfoActivity.this, new CardShareDialog.OnActionDoneListener() {
                        @Override
                        public void onActionDone() {
                            if (bridgeCallback != null) {
                                bridgeCallback.onCallBack("");
                            }
                        }
                    });
                }
            }
        });
    }

    private void registerH5CancelCollectHandler() {
        webView.registerHandler("h5CancelCollect", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback bridgeCallback) {
                // Same flow as h5Collect, but removes the card from the collection.
                CommonCard card = buildShareCard();
                if (card != null) {
                    CardShareDialogFactory.create().removeFromCollection(card, EventInfoActivity.this, new CardShareDialog.OnActionDoneListener() {
                        @Override
                        public void onActionDone() {
                            if (bridgeCallback != null) {
                                bridgeCallback.onCallBack("");
                            }
                        }
                    });
                }
            }
        });
    }

    private void registerJoinInterestHandler() {
        webView.registerHandler("joinInterest", new BridgeHandler() {
            @Override
            public void handle(String data, final BridgeCallback callback) {
                // Expects data such as {"iid": 12}. A user who already has a role in that interest
                // gets an immediate reply; otherwise a role is created first and the reply reports
                // success or 0. Empty data or a missing iid send no reply.
                try {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject o = new JSONObject(data);
                        final long iid = o.getLong("iid");
                        if (AppApplication.findRole(iid) == null) {
                            RoleCreator.createRoleIfAbsent(EventInfoActivity.this, iid,
                                    new RoleCreator.RoleCallback() {

                                        @Override
                                        public void onResult(int result, List<UserRole> roles) {
                                            if (result == 0) {
                                                updateOtherWorldMsg();
                                                BroadcastSender.sendJoinWorld();
                                                replyJoinState(callback, iid);
                                                attentionView.setVisibility(View.GONE);
                                            } else {
                                                replyJoinState(callback, 0);
                                            }
                                        }
                                    });
                        } else {
                            replyJoinState(callback, iid);
                        }
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    private void registerH5DeleteHandler() {
        webView.registerHandler("h5Delete", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback bridgeCallback) {
                String title = "";
                // Only type 1 gets a title and a delete request; for other types the dialog has an
                // empty title and confirming only dismisses it.
                if (type == 1) {
                    title = String.format("删除此%s?", getString(R.string.company_event_name));
                }
                final TextDialog dialog = new TextDialog().create(EventInfoActivity.this);
                dialog.setTitle(title);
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
                        if (type == 1) {
                            if (activityInfo != null) {
                                // The request carries the event id and both the interest id and
                                // the role id of the role that getCurrentUserRole returns for
                                // getInterestId2().
                                SimpleActDeleteParam param = new SimpleActDeleteParam(BaseApplication.getAccessToken());
                                param.setApiSimpleActId(activityInfo.getId());
                                param.setApiIid(BaseApplication.getCurrentUserRole(getInterestId2()).getInterestId());
                                param.setApiRid(BaseApplication.getCurrentUserRole(getInterestId2()).getId());
                                ApiRequest request = new ApiRequest<>(param,
                                        new MyResponseListener(EventInfoActivity.this) {
                                            public void handleResponse(ApiResponse apiResponse) {
                                                // onResponse casts the raw object and calls here;
                                                // the base listener's onResponse runs first, and
                                                // only success shows the toast, sets RESULT_OK and
                                                // finishes.
                                                super.onResponse(apiResponse);
                                                if (apiResponse.isSuccess()) {
                                                    CommonUtils.showToast(EventInfoActivity.this, "删除成功");
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            }

                                            @Override
                                            public void onResponse(Object o) {
                                                handleResponse((ApiResponse) o);
                                            }
                                        }, new MyResponseErrorListener(EventInfoActivity.this) {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        super.onErrorResponse(error);
                                    }
                                });
                                sendRequest(request);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * getH5Info calls this only when the current role leads the event; tapping the icon lands in
     * onRightIconClick.
     */
    private void showEditIcon() {
        setRightIconVisible(true);
        setRightIconResource(R.drawable.ic_h5_edit);
    }

    /**
     * Steps back in web history unless the view is already on a page with firstUrl's path;
     * otherwise it sets the result and finishes.
     */
    private void handleBack() {
        if (webView != null && webView.canGoBack() && !atFirstPage) {
            webView.goBack();
        } else {
            // Type 0 always returns RESULT_OK; for example favoriteState 1 and joinState 0 give an
            // intent with isPraise true and no isJoin. Other types return RESULT_OK only when
            // resultChanged is set and otherwise leave the default result.
            if (type == 0) {
                Intent intent = new Intent();
                if (favoriteState != -1) {
                    intent.putExtra("isPraise", favoriteState == 1);
                }
                if (joinState != 0) {
                    intent.putExtra("isJoin", joinState);
                }
                setResult(RESULT_OK, intent);
            } else {
                if (resultChanged) {
                    setResult(RESULT_OK);
                }
            }

            // Pairs with setSlot(3, ...) in getH5Info; both run only when isDefaultUser() is true.
            if (PendingStore.isDefaultUser()) {
                PendingStore.getInstance().clearSlot();
            }
            finish();
        }
    }

    /**
     * subtag is a weekday bit mask, bit 0 Monday through bit 6 Sunday. All seven bits (127) give
     * the every-day text; 5 (bits 0 and 2) gives the weekly prefix followed by Monday and
     * Wednesday; 0 gives only the prefix.
     */
    private String getWeekdaysText(int subtag) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("每周");
        if ((subtag & 127) == 127) {
            return "每天";
        }
        if ((subtag & 1) == 1) {
            stringBuilder.append("一");
        }
        if ((subtag & 2) == 2) {
            stringBuilder.append("二");
        }
        if ((subtag & 4) == 4) {
            stringBuilder.append("三");
        }
        if ((subtag & 8) == 8) {
            stringBuilder.append("四");
        }
        if ((subtag & 16) == 16) {
            stringBuilder.append("五");
        }
        if ((subtag & 32) == 32) {
            stringBuilder.append("六");
        }
        if ((subtag & 64) == 64) {
            stringBuilder.append("日");
        }
        return stringBuilder.toString();
    }


    /**
     * Opens ChatActivity with from=2, the conversation's type and the conversation as JSON; add 1
     * also attaches a random greeting as send_text_auto, and any other value adds none.
     */
    private void openChat(MessageConversation mc, int add) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("from", 2);
        intent.putExtra("type", mc.getType());
        intent.putExtra("obj", GsonUtil.toJson(mc));
        if (add == 1) {
            intent.putExtra("send_text_auto", AUTO_SEND_TEXTS[randomIndex(AUTO_SEND_TEXTS.length)]);
        }
        startActivity(intent);
    }

    /**
     * Replies to the page with result 1 plus the role's rid and uid when iid is positive, and
     * result 0 otherwise. Callers pass a positive iid only after findRole returned a role or role
     * creation reported success.
     */
    private void replyJoinState(BridgeCallback callback, long iid) {
        JSONObject o = new JSONObject();
        try {
            if (iid > 0) {
                o.put("result", 1);
                o.put("rid", AppApplication.findRole(iid).getId());
                o.put("uid", AppApplication.findRole(iid).getUid());
            } else {
                o.put("result", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is built either way; a null callback just means the page gets no reply.
        if (callback != null) {
            callback.onCallBack(o.toString());
        }
    }

    /**
     * Reuses the stored conversation for channelId under the current interestId role. Otherwise it
     * builds a type 2 conversation from activityInfo's poster and title, asks ChatManager for
     * channel info, and saves and opens the chat only when that reply arrives; this path needs
     * activityInfo to be set.
     */
    private void openGroupChat(String channelId, final int add) throws JSONException {
        MessageConversation mc =
                ConversationHandler.getConversationByChannelId2(AppApplication.getUserRole(interestId)
                                                                        .getId(), channelId);
        if (mc == null) {
            final MessageConversation newMc = new MessageConversation();
            newMc.setRoleId(AppApplication.getUserRole(interestId).getId());
            newMc.setType(2);
            newMc.setChannelId(channelId);
            newMc.setIsNotify(true);
            newMc.setUnreadNumber(MessageHelper.getUnReadMessageCount2(AppApplication.getUserRole(interestId)
                                                                               .getId(), channelId));
            newMc.setReceiveRoleId(AppApplication.getUserRole(interestId).getId());
            newMc.setLatestMsgTime(System.currentTimeMillis());
            newMc.setAvatar(activityInfo.getPoster());
            newMc.setName(activityInfo.getTitle());
            JSONObject o = new JSONObject();
            o.put("cid", channelId);
            ChatManager.getChannelInfo(o, new OnDataHandler() {
                @Override
                public void onData(MetallicaMessage.Message message) {
                    MessageGroupCreateResult ugcr =
                            GsonUtil.fromJson(message.getBodyJson().toString(),
                                              MessageGroupCreateResult.class);
                    // Codes 200 and 3007 take the server's logo and channel name when both are
                    // non-empty, and 3007 also sets existInChannelStatus to 1; any other code
                    // keeps the poster and title but still saves and opens the chat.
                    if (ugcr.code == 200 || ugcr.code == 3007) {
                        if (!TextUtils.isEmpty(ugcr.logo) && !TextUtils.isEmpty(ugcr.channel_name)){
                            newMc.setAvatar(ugcr.logo);
                            newMc.setName(ugcr.channel_name);
                        }
                        if (ugcr.code == 3007) {
                            newMc.setExistInChannelStatus(1);
                        }
                    }
                    ConversationHandler.saveConversation2(newMc);
                    openChat(newMc, add);
                }
            });

        } else {
            openChat(mc, add);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and each handled request code reloads url so the
        // page shows the new state.
        if (resultCode == RESULT_OK) {
            // 34824 is the request code started by the payfor handler.
            if (requestCode == 34824) {
                if (webView != null) {
                    webView.loadUrl(url);
                }
            } else if (requestCode == 110) {// 报名
                if (webView != null) {
                    webView.loadUrl(url); // 刷新 H5
                }
                // activityInfo is set here because the enroll handler starts that screen only when
                // it is set. Events that need review only get a toast; the others build a group
                // channel id.
                if (activityInfo.getIsNeedCheck() == 1) { // 待审核
                    CommonUtils.showToast(this, "报名成功，等待审核");
                } else {
                    String channel = "";
                    if (type == 0) {
                        // Format for type 0 is
                        // CHANNEL_GROUP_<iid>_<leaderUid>_<leaderRid>_ACT-<id>; for example iid 5,
                        // uid 7, rid 9 and id 42 give CHANNEL_GROUP_5_7_9_ACT-42. subType 2
                        // appends _PERIOD- and the returned extra_time, which is -1 when absent.
                        channel = "CHANNEL_GROUP" + "_" + activityInfo.getIid() + "_" +
                                activityInfo.getLeaderUid() + "_" + activityInfo.getLeaderRid() +
                                "_ACT-" + activityInfo.getId();
                        if (CommonUtils.safeInt(activityInfo.getSubType()) == 2) {
                            channel += "_PERIOD-" + data.getLongExtra("extra_time", -1);
                        }
                    } else if (type == 1) {
                        // Type 1 uses the _SACT- form and marks resultChanged so handleBack later
                        // reports RESULT_OK.
                        resultChanged = true;
                        channel =
                                "CHANNEL_GROUP" + "_" + activityInfo.getIid() + "_" +
                                        activityInfo.getLeaderUid() + "_" +
                                        activityInfo.getLeaderRid() + "_SACT-" +
                                        activityInfo.getId();
                    }
                    // Pay types 2 and 3 skip the chat prompt; for the others a dialog is built
                    // whose confirm button opens the group chat with the automatic greeting.
                    if (activityInfo.getPayType() != 2 && activityInfo.getPayType() != 3) {
                        final TextDialog dialog = new TextDialog().create(this);
                        dialog.setHead("提示");
                        dialog.setTitle("报名成功，和小伙伴聊聊天吧");
                        dialog.addButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // channel is reassigned above, so the click listener needs this final
                        // copy.
                        final String channelCopy = channel;
                        dialog.addButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                try {
                                    openGroupChat(channelCopy, 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }
            } else if (requestCode == 111) {// 取消报名
                if (webView != null) {
                    webView.loadUrl(url); // 刷新 H5
                }
                // Only type 1 cancellations change this screen's result.
                if (type == 1) {
                    resultChanged = true;
                }
            } else if (requestCode == 4360) {// 编辑同城局
                // After an edit the page reloads and RESULT_OK is set right away as well as
                // through resultChanged.
                webView.loadUrl(url);
                resultChanged = true;
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * Compares only the part before the first '?'; for example a.html?x=1 matches a.html?x=2.
     * Returns false while firstUrl is null.
     */
    private boolean isFirstPageUrl(String currentUrl) {
        return firstUrl != null &&
                firstUrl.split("\\?")[0].equals(currentUrl.split("\\?")[0]);
    }

    private int randomIndex(int length) {
        // For a positive length, Random.nextInt already returns 0 to length - 1; the clamps keep
        // the result inside the array bounds.
        int index = new Random().nextInt(length);
        if (index < 0) {
            index = 0;
        }
        if (index >= length) {
            index = length - 1;
        }
        return index;
    }

    @Override
    public void onLeftBackClick() {
        handleBack();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void finish() {

        // 延迟移除视图并销毁 WebView
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                }
                if (null != webView) {
                    webView.destroy();
                    webView = null;
                }
            }
        }, 500);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending tick so the timer stops touching progressBar once the activity is
        // destroyed.
        if (progressHandler.hasMessages(1)) {
            progressHandler.removeMessages(1);
        }
    }

    /**
     * Shared end of loading for finished and failed loads: reset to 0, stop the timer, hide the
     * bar.
     */
    private void hideProgress3() {
        progressBar.setProgress(0);
        if (progressHandler.hasMessages(1)) {
            progressHandler.removeMessages(1);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns null until getH5Info has set activityInfo, and also for types other than 0 and 1, so
     * callers must check for null.
     */
    private CommonCard buildShareCard() {
        CommonCard card = null;
        if (activityInfo != null) {
            if (type == 0) {
                card = new CommonCard();
                card.setCardType(9);
                card.setCardTitle(activityInfo.getTitle());
                // Falls back to the formatted start time when the event has no share description.
                if (TextUtils.isEmpty(activityInfo.getShareDesc())){
                    card.setCardDescr("开始时间: " + TimeUtils.formatDateTime(activityInfo.getStartTime()));
                }else{
                    card.setCardDescr(activityInfo.getShareDesc());
                }
                card.setCardImage(activityInfo.getPoster());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", activityInfo.getId());
                    jsonObject.put("uiid", activityInfo.getUiid());
                    jsonObject.put("name", activityInfo.getLeaderName());
                    jsonObject.put("leaderImgUrl", activityInfo.getLeaderHead());
                    // The click payload carries the event id, the leader's name and avatar, the
                    // text from formatActivityTime, and the begin and destination addresses joined
                    // with '-'.
                    jsonObject.put("time", formatActivityTime());
                    jsonObject.put("address", activityInfo.getBegAddr() + "-" + activityInfo.getAddress());
                } catch (Exception e) {
                }
                card.setCardClick(jsonObject.toString());
            } else if (type == 1) {
                card = new CommonCard();
                card.setCardType(0);
                card.setCardTitle(activityInfo.getTitle());
                card.setCardDescr(activityInfo.getShareDesc());
                card.setCardImage(activityInfo.getPoster());
                JSONObject jsonObject = new JSONObject();
                // For type 1 the click payload nests {"id": activityId} as a string under "p",
                // next to the fixed aid value and the title from the intent.
                JSONObject params = new JSONObject();
                try {
                    params.put("id", activityId);
                    jsonObject.put("aid", 36);
                    jsonObject.put("con", activityTitle);
                    jsonObject.put("p", params.toString());
                } catch (Exception e) {
                }
                card.setCardClick(jsonObject.toString());
            }
        }
        return card;
    }

    /**
     * The day count is tripDur when non-zero, otherwise daysBetween(start, end) + 1; for example a
     * daysBetween of 2 gives 3 days. subType 2 prefixes the weekday text and a departure word,
     * subType 3 the start date with a start word, and every other value the start date with a
     * departure word.
     */
    private String formatActivityTime() {
        String dayValue = "";
        int tripDur = CommonUtils.safeInt(activityInfo.getTripDur());
        if (CommonUtils.safeInt(activityInfo.getSubType()) == 2) {
            if (tripDur == 0) {
                dayValue = String.valueOf(DateUtil2.daysBetween(CommonUtils.safeLong(activityInfo.getStartTime()),
                                                      CommonUtils.safeLong(activityInfo.getEndTime())) +
                                                  1);
            } else {
                dayValue = String.valueOf(CommonUtils.safeInt(activityInfo.getTripDur()));
            }
            // Only this branch puts spaces on both sides of the slash; the other two have a space
            // only before it.
            dayValue =
                    getWeekdaysText(CommonUtils.safeInt(activityInfo.getSubTag())) + "出发" + " / " +
                            dayValue + "天";
        } else if (CommonUtils.safeInt(activityInfo.getSubType()) == 3) {
            if (tripDur == 0) {
                dayValue = String.valueOf(DateUtil2.daysBetween(CommonUtils.safeLong(activityInfo.getStartTime()),
                                                      CommonUtils.safeLong(activityInfo.getEndTime())) +
                                                  1);
            } else {
                dayValue = String.valueOf(CommonUtils.safeInt(activityInfo.getTripDur()));
            }
            dayValue =
                    DateUtil2.formatDate(CommonUtils.safeLong(activityInfo.getStartTime())) + " 开始" +
                            " /" + dayValue + "天";
        } else {
            if (tripDur == 0) {
                dayValue = String.valueOf(DateUtil2.daysBetween(CommonUtils.safeLong(activityInfo.getStartTime()),
                                                      CommonUtils.safeLong(activityInfo.getEndTime())) +
                                                  1);
            } else {
                dayValue = String.valueOf(CommonUtils.safeInt(activityInfo.getTripDur()));
            }
            dayValue =
                    DateUtil2.formatDate(CommonUtils.safeLong(activityInfo.getStartTime())) + " 出发" +
                            " /" + dayValue + "天";
        }
        return dayValue;
    }

    public void registerH5PayforHandler() {
        webView.registerHandler("h5Payfor", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback bridgeCallback) {
                try {
                    JSONObject o = new JSONObject(data);
                    o.optString("property");
                    o.optString("property2");
                    o.optInt("num");
                    // This local type shadows the activity's type field. Only orderType 3 or 4
                    // opens the order confirmation screen with the keys and request code 112.
                    int type = o.optInt("orderType");
                    String keys = o.optString("keys");
                    if (type == 3 || type == 4) {
                        OutdoorsOrderConfirmActivity
                                .startForResult(EventInfoActivity.this, type, keys, "", 112);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void registerPayforHandler(final long curGid) {
        webView.registerHandler("payfor", new BridgeHandler() {

            @Override
            public void handle(String object, BridgeCallback callBack) {
                try {
                    JSONObject json = new JSONObject(object);
                    long uids = json.optLong("rid");
                    long gid = json.optLong("gid");
                    String cid = json.optString("cid");
                    int sayHi = json.optInt("sayhi");
                    if (gid == curGid) {
                        Intent intent = new Intent(EventInfoActivity.this,
                                                   OrderDetailActivity.class);
                        intent.putExtra("uids", uids);
                        intent.putExtra("gid", gid);
                        intent.putExtra("cid", cid);
                        intent.putExtra("sayhi", sayHi);
                        startActivityForResult(intent, 34824);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void registerSharePanelHandler() {
        webView.registerHandler("sharePanel", new BridgeHandler() {
            @Override
            public void handle(String object, BridgeCallback callBack) {
                // No dialog appears until activityInfo exists, because buildShareCard returns null
                // before that.
                CommonCard card = buildShareCard();
                if (card != null) {
                    CardShareDialogFactory.create().show(EventInfoActivity.this, card, false, true);
                }
            }
        });
    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        // Type 1 opens the publish screen in edit mode with the current info and request code
        // 4360; every other type shows the share dialog with the built card.
        if (type == 1) {
            Intent intent = new Intent();
            intent.setClass(this, PublishSimpleActActivity.class);
            intent.putExtra("again_edit", true);
            intent.putExtra("obj", GsonUtil.toJson(activityInfo));
            startActivityForResult(intent, 4360);
        } else {
            CommonCard card = buildShareCard();
            CardShareDialogFactory.create().show(this, card, false, true);
        }
    }

    public void registerGetH5InfoHandler() {
        webView.registerHandler("getH5Info", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback bridgeCallback) {
                // Only page_type 2 is read. It stores activityInfo, shows the edit icon when the
                // leader's role id equals the current role's id in interestId, and shows the join
                // prompt when interestId is 1000 and the user has no role in the event's interest.
                try {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject o = new JSONObject(data);
                        if (o.getInt("page_type") == 2) {
                            JSONObject activityJson = o.getJSONObject("activityInfo");
                            activityInfo =
                                    GsonUtil.fromJson(activityJson.toString(), ActivityInfo.class);
                            long leaderRid = activityInfo.getLeaderRid();
                            if (activityInfo != null &&
                                    leaderRid == AppApplication.getUserRole(interestId).getId()) {
                                showEditIcon();
                            }
                            if (activityInfo != null && interestId == 1000 &&
                                    AppApplication.getUserRole(activityInfo.getIid()) == null) {// 非会员
                                attentionView.setVisibility(View.VISIBLE);
                                activityInterestId = activityInfo.getIid();
                            }

                            // Keeps the event in PendingStore slot 3 for the default user;
                            // handleBack clears that slot again.
                            if (PendingStore.isDefaultUser()) {
                                PendingStore.getInstance().setSlot(3, activityInfo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void registerJoinStateHandler() {
        webView.registerHandler("joinState", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback bridgeCallback) {
                try {
                    JSONObject o = new JSONObject(data);
                    // A missing state reads as 0, which handleBack treats as not reported;
                    // unparseable data leaves the previous value.
                    joinState = o.optInt("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void registerToggleFavoriteHandler() {
        webView.registerHandler("toggleFavorite", new BridgeHandler() {
            @Override
            public void handle(String object, BridgeCallback callBack) {
                try {
                    JSONObject json = new JSONObject(object);
                    // The value is stored as given; a missing "set" reads as 0, which handleBack
                    // reports as isPraise false.
                    favoriteState = json.optInt("set");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void registerCreateGroupTalkHandler() {
        webView.registerHandler("createGroupTalk", new BridgeHandler() {

            @Override
            public void handle(String object, BridgeCallback callBack) {
                try {
                    JSONObject json = new JSONObject(object);
                    String channelId = json.optString("cid");
                    // sayhi doubles as openGroupChat's add flag, so only 1 sends an automatic
                    // greeting.
                    int sayHi = json.optInt("sayhi");
                    openGroupChat(channelId, sayHi);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void registerCreateP2PTalkHandler() {
        webView.registerHandler("createP2PTalk", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback bridgeCallback) {
                LogUtil2.logError("EventInfoActivity", data);
                JSONObject json = null;
                try {
                    json = new JSONObject(data);
                    JSONObject user = json.optJSONObject("user");
                    String nick_name = user.optString("nick_name");
                    String headImg = user.optString("headImg");
                    String label = user.optString("label");
                    long uid = user.optLong("uid");
                    long rid = user.optLong("rid");
                    long iid = user.optLong("iid");
                    String iname = user.optString("iname");
                    // uid 0 and the user's own id both fall to the toast below. The channel id is
                    // derived from the other user's uid and rid and the current user's id and role
                    // id.
                    if (uid != 0 && uid != AppApplication.getUserId()) {
                        String channelId =
                                ChatActivity.getP2PChannelId(uid, rid,
                                                             AppApplication.getUserId(),
                                                             AppApplication.getUserRole(interestId).getId());
                        MessageConversation mc =
                                ConversationHandler.getConversationByChannelId2(AppApplication
                                                                                        .getUserRole(
                                                                                                interestId)
                                                                                        .getId(),
                                                                                channelId);
                        // A new conversation is type 1 when the other user's iid equals
                        // interestId, and type 5 with that interest's name otherwise; it is saved
                        // before the chat opens, so the next call finds it.
                        if (mc == null) {
                            mc = new MessageConversation();
                            mc.setChannelId(channelId);
                            mc.setRoleId(AppApplication.getUserRole(interestId).getId());
                            mc.setReceiveRoleId(AppApplication.getUserRole(interestId).getId());
                            mc.setAvatar(headImg);
                            mc.setName(nick_name);
                            if (iid != interestId) {
                                mc.setType(5);
                                mc.setFromInterestName(iname);
                            } else {
                                mc.setType(1);
                            }
                            mc.setLatestMsgTime(System.currentTimeMillis());
                            mc.setLabel(label);
                            ConversationHandler.saveConversation2(mc);
                        }
                        Intent intent = new Intent(EventInfoActivity.this, ChatActivity.class);
                        intent.putExtra("from", 2);
                        intent.putExtra("type", mc.getType());
                        intent.putExtra("obj", GsonUtil.toJson(mc));
                        startActivity(intent);
                    } else {
                        CommonUtils.showToast(EventInfoActivity.this, "不能跟自己聊天");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
