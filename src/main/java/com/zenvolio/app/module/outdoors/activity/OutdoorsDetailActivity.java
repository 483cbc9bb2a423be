/*
 * Shows an outdoor activity or travel-note page in a JavaScript-bridge WebView and links the
 * page's requests to native chat, comments, sharing, collection, deletion, enrollment, payment and
 * editing screens. onCreate reads loadType, sourceId and extraTitle from the intent, builds the
 * page URL, sets up the progress bar, WebView and comment bar, and then calls initBridge to
 * register one handler per bridge call name. The page pushes its data back through getH5Info and
 * mateInfo, which fill activityInfo or noteInfo; the share, collect, delete, edit and chat paths
 * read those fields later. Screens started for a result return through onActivityResult, which
 * mostly reloads url and may set resultChanged so that handleBack reports RESULT_OK when the
 * activity closes.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.order.activity.OutdoorsOrderConfirmActivity;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app.network.restful.api.request.outdoors.NoteInfo;
import com.zenvolio.app.view.dialog.OutdoorCardShare;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.ComCommentActivity;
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
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.livevideo.ComponentCommentAddParam;
import com.zenvolio.core.network.restful.api.request.livevideo.ComponentCommentAddResponse;
import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;
import com.zenvolio.core.network.websocket.socket.OnDataHandler;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil2;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.RoleCreator;
import com.zenvolio.core.util.SoftKeyboardResizer;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.share.CardShareDialog;
import com.zenvolio.core.share.CardShareDialogFactory;
import com.zenvolio.core.view.dialog.TextDialog;
import com.zenvolio.emojilibrary.data.Emojicon;
import com.zenvolio.emojilibrary.fragment.EmojiconGridFragment;
import com.zenvolio.emojilibrary.fragment.EmojiconsFragment;
import com.zenvolio.emojilibrary.view.EmojiconEditText;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class OutdoorsDetailActivity extends TitleBarActivity
        implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * Page address built once in onCreate from loadType and sourceId; onActivityResult reloads it
     * after edits, payments, comments or enrollment.
     */
    private String url;
    private MyBridgeWebView webView;

    /**
     * True while the WebView shows the same path as firstUrl; handleBack then closes the activity
     * instead of stepping back in history.
     */
    private boolean atHomePage;
    /**
     * Set after an edit returns RESULT_OK, so that handleBack passes RESULT_OK to the caller when
     * the screen closes.
     */
    private boolean resultChanged;
    /**
     * First URL that finished loading; isCurrentPage compares against its path, without the query,
     * to detect the home page.
     */
    private String firstUrl;
    /**
     * URL of the most recent page start, recorded by onPageStarted.
     */
    private String currentUrl;
    /**
     * Filled from the page through getH5Info (page_type 1) or mateInfo; it stays null until the
     * page sends it, and every reader checks or depends on that.
     */
    private ActivityInfo activityInfo;
    /**
     * Filled from the page through getH5Info (page_type 3); used for note sharing, deletion and
     * editing.
     */
    private NoteInfo noteInfo;

    private LinearLayout commentBar;
    private EmojiconEditText commentInput;
    private ImageView emotionButton;
    private View emojiPanel;
    /**
     * Runs both the delayed emoji-panel display (what 0) and the fake progress ticker (what 1) on
     * the main thread.
     */
    private ProgressHandler progressHandler;
    /**
     * Y coordinate of the last touch event used by the WebView touch listener to measure vertical
     * drag distance.
     */
    private float touchY;

    /**
     * Id of the shown item, taken from the intent "id" extra; with loadType 2 it must parse as a
     * long, because initBridge passes it through Long.valueOf.
     */
    private String sourceId;
    private String extraTitle;
    /**
     * Image path the page sent with its last noteComment call; onActivityResult for request 4353
     * hands it to updateNumber.
     */
    private String imgPath;

    /**
     * Set from the content's iid when interestId is 1000 and the user holds no role in that iid.
     */
    private long contentInterestId;

    /**
     * Selects the page kind from the intent "load_type" extra: 2 loads the pid=mate page, 1 the
     * pid=note page, 3 the pid=noteView page, and -1 means the extra was absent.
     */
    private int loadType = -1;
    private ProgressBar progressBar;

    /**
     * Returns null unless loadType is 2 with activityInfo present or loadType 1 with noteInfo
     * present, so every caller must check for null before sharing or collecting.
     */
    private CommonCard buildShareCard() {
        CommonCard card = null;
        if (loadType == 2) {
            if (activityInfo != null) {
                card = new CommonCard();
                card.setCardType(10);
                card.setCardTitle(activityInfo.getTitle());
                card.setCardDescr("开始时间: " + TimeUtils.formatTime(activityInfo.getStartTime()));
                card.setCardImage(activityInfo.getPoster());
                // The click payload is a JSON object of activity fields; the formatted start time
                // goes through CommonUtils.safeLong first, so a missing or non-numeric start time
                // still yields a value.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", activityInfo.getId());
                    jsonObject.put("startTime", activityInfo.getStartTime());
                    jsonObject.put("leaderRid", activityInfo.getLeaderRid());
                    jsonObject.put("name", activityInfo.getLeaderName());
                    jsonObject.put("leaderImgUrl", activityInfo.getLeaderHead());
                    jsonObject.put("time", DateUtil2.formatDate(
                            CommonUtils.safeLong(activityInfo.getStartTime()))
                    );
                    jsonObject.put("address", activityInfo.getAddress());
                } catch (Exception e) {
                }
                // Stores the JSON even when a put failed partway; any keys added before the
                // failure are kept.
                card.setCardClick(jsonObject.toString());
            }
        } else if (loadType == 1) {
            if (noteInfo != null) {
                card = new CommonCard();
                card.setCardType(11);
                card.setCardTitle(noteInfo.getTitle());
                card.setCardDescr(noteInfo.getDesc());
                card.setCardImage(noteInfo.getImage());
                // The Gson form of the whole note is set first, but the JSON built below replaces
                // it as the card's click payload.
                card.setCardClick(GsonUtil.gson.toJson(noteInfo));
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", noteInfo.getNoteId());
                    jsonObject.put("shareDesc", noteInfo.getDesc());
                    jsonObject.put("name", noteInfo.getNickname());
                    jsonObject.put("leaderImgUrl", noteInfo.getImgPath());
                    // The trip duration is shown as a day count: a tripDur of 3 gives the prefix
                    // text followed by "3" and the day suffix.
                    jsonObject.put("time", "行程" + CommonUtils.safeInt(noteInfo.getTripDur()) + "天");
                    jsonObject.put("address", String.valueOf(noteInfo.getReadNum()));
                } catch (Exception e) {
                }
                card.setCardClick(jsonObject.toString());
            }
        }
        return card;
    }

    /**
     * Must run after webView is found and configured in onCreate, because every register method
     * below calls webView.registerHandler directly.
     */
    private void initBridge() {
        webView.addPreviewImagesHandler(this);
        webView.addOpenMapHandler(this);
        webView.addPageNotExistHandler(this);
        // Payment handlers are only registered for the activity page; Long.valueOf throws
        // NumberFormatException here if sourceId is not numeric.
        if (loadType == 2) {
            registerPayResult(Long.valueOf(sourceId));
            registerPayfor();
        }
        registerCreateP2PTalk();
        registerCreateGroupTalk();
        registerToggleFavorite();
        registerJoinState();
        registerNoteComment();
        registerMateInfo();
        registerH5Info();
        registerJoinInterest();
        registerSharePanel();
        registerCollect();
        registerDelete();
        registerEnroll();
        registerCancelCollect();
    }

    /**
     * Adds the shared card to the user's collection; if buildShareCard returns null the page's
     * callback is never called.
     */
    private void registerCollect() {
        webView.registerHandler("h5Collect", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                CommonCard card = buildShareCard();
                if (card != null) {
                    // The page callback receives an empty string only after the dialog reports the
                    // action done.
                    CardShareDialogFactory.create().addToCollection(card,OutdoorsDetailActivity.this,new CardShareDialog.OnActionDoneListener() {
                        @Override
                        public void onActionDone() {
                            if(callback!=null){
                                callback.onCallBack("");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Mirror of registerCollect that removes the card from the collection, with the same null-card
     * and callback rules.
     */
    private void registerCancelCollect() {
        webView.registerHandler("h5CancelCollect", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                CommonCard card = buildShareCard();
                if (card != null) {
                    CardShareDialogFactory.create().removeFromCollection(card,OutdoorsDetailActivity.this,new CardShareDialog.OnActionDoneListener() {
                        @Override
                        public void onActionDone() {
                            if(callback!=null){
                                callback.onCallBack("");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks for confirmation before deleting; the title names the item kind from a string resource
     * chosen by loadType, and stays empty for any other loadType.
     */
    private void registerDelete() {
        webView.registerHandler("h5Delete", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                String title = "";
                if (loadType == 2) {
                    title = String.format("删除此%s?", getString(R.string.company_meet_name));
                } else if (loadType == 1) {
                    title = String.format("删除此%s?", getString(R.string.company_note_name));
                }

                TextDialog textDialog = new TextDialog().create(OutdoorsDetailActivity.this);
                textDialog.setTitle(title);
                textDialog.addButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textDialog.dismiss();
                    }
                });
                textDialog.addButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textDialog.dismiss();
                        // Deletion only happens for the loaded kind, and only when the page has
                        // already sent the matching info object.
                        if (loadType == 2) {
                            if (activityInfo != null) {
                                OutdoorCardShare.deleteMate(activityInfo.getId(), OutdoorsDetailActivity.this);
                            }
                        } else if (loadType == 1) {
                            if (noteInfo != null) {
                                OutdoorCardShare.deleteNote(noteInfo.getNoteId(), OutdoorsDetailActivity.this);
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Expects data such as {"iid":5}; empty data does nothing, and parse errors are printed and
     * swallowed.
     */
    private void registerJoinInterest() {
        webView.registerHandler("joinInterest", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        final long iid = jsonObject.getLong("iid");
                        // Creates a role only when the user has not joined that iid; an already
                        // joined role answers at once with the iid.
                        if (AppApplication.findJoinedRole(iid) == null) {
                            RoleCreator.createRoleIfAbsent(OutdoorsDetailActivity.this, iid, new RoleCreator.RoleCallback() {
                                @Override
                                public void onResult(int errorCode, List<UserRole> roles) {
                                    // Error code 0 means the role was created: other-world
                                    // messages are refreshed and a join broadcast is sent before
                                    // the page gets the result; any other code reports failure by
                                    // passing iid 0.
                                    switch (errorCode) {
                                        case 0:
                                            updateOtherWorldMsg();
                                            BroadcastSender.sendJoinWorld();
                                            sendJoinResult(callback, iid);
                                            break;
                                        default:
                                            sendJoinResult(callback, 0);
                                            break;
                                    }
                                }
                            });
                        } else {
                            sendJoinResult(callback, iid);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the join screen with the current activityInfo as JSON; request code 1000 leads
     * onActivityResult to reload the page and offer a chat.
     */
    private void registerEnroll() {
        webView.registerHandler("enroll", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                Intent intent = ActivityJoinActivity.getStartIntent(OutdoorsDetailActivity.this
                        , GsonUtil.toJson(activityInfo));
                intent.putExtra("type", 2);
                startActivityForResult(intent, 1000);
            }
        });
    }

    private void showEditIcon() {
        setRightIconVisible(true);
        setRightIconResource(R.drawable.ic_h5_edit);
    }

    /**
     * Steps back in WebView history while there is history and the home page is not showing;
     * otherwise closes the screen.
     */
    private void handleBack() {
        if (webView != null && webView.canGoBack() && !atHomePage) {
            webView.goBack();
        } else if (webView != null && webView.canGoBack() && !atHomePage) {
            webView.goBack();
        } else {
            // RESULT_OK is only set when an edit result arrived earlier; otherwise the result is
            // left unchanged.
            if (resultChanged) {
                setResult(RESULT_OK);
            }

            // Clears the pending slot filled for the default user in onCreate and getH5Info, so it
            // does not outlive this screen.
            if (PendingStore.isDefaultUser()) {
                PendingStore.getInstance().clearSlot();
            }

            finish();
        }
    }

    /**
     * Receives page events from the bridge client to drive the progress bar and track which page
     * is showing.
     */
    private class WebViewListener implements BridgeWebClient.WebEventListener {


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error hides and resets the progress bar the same way a finished load does.
            hideProgress4();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgress4();
            LogUtil2.logError("OutdoorsDetailActivity", url);
            // On the first finished load firstUrl is still null, so atHomePage is set false before
            // firstUrl is recorded; later loads compare their path with it.
            if (url != null) {
                if (isCurrentPage(url)) {
                    atHomePage = true;
                } else {
                    atHomePage = false;
                }

                if (firstUrl == null) {
                    firstUrl = url;
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil2.logError("url", url);
            // Shows the bar for every page start, including in-page navigations after the first
            // load.
            progressBar.setVisibility(View.VISIBLE);
            currentUrl = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url, boolean fromBridge) {
            // Only the portal's own pages load here, as they get the bridge handlers.
            return url == null || !"m.portal.example".equals(Uri.parse(url).getHost());
        }
    }


    /**
     * Random.nextInt(length) already returns 0 to length-1 and throws IllegalArgumentException
     * when length is zero or less, so the caller must pass a non-empty array length.
     */
    private int randomIndex(int length) {
        int index = new Random().nextInt(length);
        if (index < 0) {
            index = 0;
        }
        if (index >= length) {
            index = length - 1;
        }
        return index;
    }


    /**
     * Finds or creates the one-to-one conversation with the given user under the current interest
     * role, then opens ChatActivity on it.
     */
    private void openPrivateChat(long uid, long rid, String headImg, String name, long iid, String iname, String label) {
        // The channel id is derived from both sides' user and role ids, so the same pair always
        // maps to the same stored conversation.
        String channelId = ChatActivity.getP2PChannelId(uid, rid, AppApplication.getUserId(), AppApplication.getUserRole(interestId).getId());
        MessageConversation conversation = ConversationHandler.getConversationByChannelId2(AppApplication.getUserRole(interestId).getId(), channelId);
        // A new conversation is saved before opening the chat; an existing one is reused as it is,
        // without updating avatar, name or label.
        if (conversation == null) {
            conversation = new MessageConversation();
            conversation.setChannelId(channelId);
            conversation.setRoleId(AppApplication.getUserRole(interestId).getId());
            conversation.setReceiveRoleId(AppApplication.getUserRole(interestId).getId());
            conversation.setAvatar(headImg);
            conversation.setName(name);
            // A partner from another interest gets type 5 and records that interest's name; a
            // partner from the current interest gets type 1.
            if (iid != interestId) {
                conversation.setType(5);
                conversation.setFromInterestName(iname);
            } else {
                conversation.setType(1);
            }
            conversation.setLatestMsgTime(System.currentTimeMillis());
            conversation.setLabel(label);
            ConversationHandler.saveConversation2(conversation);
        }
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("from", 2);
        intent.putExtra("type", conversation.getType());
        intent.putExtra("obj", GsonUtil.toJson(conversation));
        startActivity(intent);
    }

    /**
     * A requestCode of 0 starts the screen without expecting a result; any other value starts it
     * for a result with that code.
     */
    public static void start(Activity activity, int loadType, String id, String extra_title, int requestCode) {
        Intent intent = new Intent(activity, OutdoorsDetailActivity.class);
        intent.putExtra("load_type", loadType);
        intent.putExtra("extra_title", extra_title);
        intent.putExtra("id", id);
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Same intent as start, but launched through the fragment so that any result is delivered to
     * the fragment.
     */
    public static void startFromFragment(final Fragment fragment, int loadType, String id, String extra_title, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), OutdoorsDetailActivity.class);
        intent.putExtra("load_type", loadType);
        intent.putExtra("extra_title", extra_title);
        intent.putExtra("id", id);
        if (requestCode != 0) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivity(intent);
        }

    }

    /**
     * With exactly one mate, chats privately with the leader; otherwise opens the activity's group
     * channel with an automatic greeting.
     */
    private void openActivityChat(ActivityInfo info) {
        if (info.getMateNum() == 1) {
            openPrivateChat(info.getLeaderUid(), info.getLeaderRid(), info.getLeaderHead(), info.getLeaderName(), info.getIid(), info.getIname(), info.getLabel());
        } else {
            // Example: iid 5, leaderUid 7, leaderRid 9 and activity id 11 give the channel id
            // "CHANNEL_GROUP_5_7_9_MATE-11".
            String cid = "CHANNEL_GROUP_" + info.getIid() + "_" + info.getLeaderUid() + "_" + info.getLeaderRid() + "_MATE-" + info.getId();
            LogUtil2.logInfo("OutdoorsDetailActivity", "group cid:" + cid);
            try {
                openGroupChat(cid, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts ChatActivity with the conversation serialised as JSON; an autoReply of 1 also passes
     * a random greeting taken from EventInfoActivity.AUTO_SEND_TEXTS.
     */
    private void openChat(MessageConversation conversation, int autoReply) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("from", 2);
        intent.putExtra("type", conversation.getType());
        intent.putExtra("obj", GsonUtil.toJson(conversation));
        if (autoReply == 1) {
            intent.putExtra("send_text_auto", EventInfoActivity.AUTO_SEND_TEXTS[randomIndex(EventInfoActivity.AUTO_SEND_TEXTS.length)]);
        }
        startActivity(intent);
    }

    /**
     * An iid above 0 reports result 1 with the joined role's rid and uid; zero or below reports
     * result 0 only. A joined role must exist for a positive iid, because its getId and getUid are
     * read directly.
     */
    private void sendJoinResult(BridgeCallback callback, long iid) {
        JSONObject json = new JSONObject();
        try {
            if (iid > 0) {
                json.put("result", 1);
                json.put("rid", AppApplication.findJoinedRole(iid).getId());
                json.put("uid", AppApplication.findJoinedRole(iid).getUid());
            } else {
                json.put("result", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The page may call without a callback, in which case the result is built and dropped.
        if (callback != null)
            callback.onCallBack(json.toString());
    }

    /**
     * Pushes a just-posted comment to the page through its h5Comment handler, so the page can show
     * it without reloading; the author fields come from the current interest role.
     */
    private void sendCommentToPage(String text) {
        JSONObject json = new JSONObject();
        try {
            UserRole role = BaseApplication.getUserRole(interestId);
            json.put("comment", text);
            json.put("ctime", System.currentTimeMillis());
            json.put("nickName", role.getNickname());
            json.put("imgPath", role.getImgPath());
            json.put("roleId", role.getId());

        } catch (Exception e) {

        }
        // The call is still made if building the JSON failed, in which case the page gets whatever
        // keys were added before the failure.
        webView.callHandler("h5Comment", json.toString(), null);
    }

    /**
     * Opens a stored group conversation directly; otherwise builds one with the activity's poster
     * and title as defaults and asks ChatManager for the channel info first. activityInfo must be
     * non-null on that path.
     */
    private void openGroupChat(String cid, final int autoReply) throws JSONException {
        MessageConversation conversation = ConversationHandler.getConversationByChannelId2(AppApplication.getUserRole(interestId).getId(), cid);
        if (conversation == null) {
            final MessageConversation newConversation = new MessageConversation();
            newConversation.setRoleId(AppApplication.getUserRole(interestId).getId());
            newConversation.setType(2);
            newConversation.setChannelId(cid);
            newConversation.setIsNotify(true);
            // The unread count is taken from messages already stored for this role and channel, so
            // a fresh conversation still shows earlier unread messages.
            newConversation.setUnreadNumber(MessageHelper.getUnReadMessageCount2(AppApplication.getUserRole(interestId).getId(), cid));
            newConversation.setReceiveRoleId(AppApplication.getUserRole(interestId).getId());
            newConversation.setLatestMsgTime(System.currentTimeMillis());
            newConversation.setAvatar(activityInfo.getPoster());
            newConversation.setName(activityInfo.getTitle());
            JSONObject json = new JSONObject();
            json.put("cid", cid);
            OnDataHandler dataHandler = new OnDataHandler() {
                @Override
                public void onData(MetallicaMessage.Message message) {
                    MessageGroupCreateResult createResult = GsonUtil.fromJson(
                            message.getBodyJson().toString(), MessageGroupCreateResult.class
                    );
                    // Codes 200 and 3007 both accept the server's logo and name when both are
                    // non-empty; 3007 also marks the user as already in the channel.
                    if ((200 == createResult.code) || (3007 == createResult.code)) {
                        if (!TextUtils.isEmpty(createResult.logo) && !TextUtils.isEmpty(createResult.channel_name)) {
                            newConversation.setAvatar(createResult.logo);
                            newConversation.setName(createResult.channel_name);
                        }
                        if (3007 == createResult.code) {
                            newConversation.setExistInChannelStatus(1);
                        }
                    }
                    // The conversation is saved and opened whatever code came back, keeping the
                    // poster and title defaults when the reply was not usable.
                    ConversationHandler.saveConversation2(newConversation);
                    openChat(newConversation, autoReply);
                }
            };
            ChatManager.getChannelInfo(json, dataHandler);
        } else {
            openChat(conversation, autoReply);
        }
    }

    /**
     * Replaces the emoji container's fragment with a new EmojiconsFragment built with the given
     * flag.
     */
    private void showEmojiPanel(boolean show) {
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(show)).commit();
    }

    /**
     * Posts a comment for the current item and, on success, shows it on the page and resets the
     * input bar.
     */
    private void sendComment(final String comment) {
        ComponentCommentAddParam param = new ComponentCommentAddParam(AppApplication.getAccessToken());

        // The key point names the item kind and id, for example loadType 2 with sourceId "42"
        // gives "mate_42"; loadType 3 sets neither the key point nor the title.
        if (loadType == 2) {
            param.setApiKeyPoint("mate_" + sourceId);
            param.setApiExt(extraTitle);
        } else if (loadType == 1) {
            param.setApiKeyPoint("note_" + sourceId);
            param.setApiExt(extraTitle);
        }
        UserRole role = AppApplication.getUserRole(interestId);
        param.setApiIid(role.getInterestId());
        param.setApiComment(comment);
        param.setApiRoleId(role.getId());
        sendRequest(new ApiRequest(param, new MyResponseListener<ComponentCommentAddResponse>(this) {
            @Override
            public void onResponse(ComponentCommentAddResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // The comment goes to the page first, because the input field is cleared at
                    // the end of this block.
                    sendCommentToPage(comment);
                    BroadcastSender.sendProfileUpdate();
                    CommonUtils.showToast(OutdoorsDetailActivity.this, "已发送");
                    emotionButton.setImageResource(R.drawable.ic_emotion_selector);
                    emojiPanel.setVisibility(View.GONE);
                    CommonUtils.hideInputMethod(OutdoorsDetailActivity.this);
                    commentInput.setText("");
                }
            }
        }, new MyResponseErrorListener(this)));
    }

    /**
     * Compares URLs without their query: ".../index.html?a=1" and ".../index.html?b=2" count as
     * the same page. Always false until firstUrl is set.
     */
    private boolean isCurrentPage(String url) {
        return firstUrl != null && firstUrl.split("\\?")[0].equals(url.split("\\?")[0]);
    }

    /**
     * Message what 0 shows the emoji panel after the keyboard has had time to close; what 1
     * advances the fake progress.
     */
    private class ProgressHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    emojiPanel.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Each tick adds 1 and re-posts itself 100 ms later while the value is 95 or
                    // less, so from 0 the bar stops at 96 after about 9.6 seconds unless real
                    // progress takes over.
                    if (progressBar.getProgress() <= 95) {
                        progressBar.setProgress(progressBar.getProgress() + 1);
                        progressHandler.sendEmptyMessageDelayed(1, 100);
                    }
                    break;
            }
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Real progress only takes over above 60 and only when it is ahead of the bar, so the
            // bar never moves backwards; the ticker is then stopped.
            if (progressBar.getProgress() < newProgress && newProgress > 60) {
                progressBar.setProgress(newProgress);
                if (progressHandler.hasMessages(1)) {
                    progressHandler.removeMessages(1);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (currentUrl != null && currentUrl.split("\\?")[0].equals("http://m.portal.example/site/app/mate/index.html") || currentUrl != null && currentUrl.split("\\?")[0].equals("http://m.portal.example/site/app/note/index.html")) {
            }
        }
    }

    /**
     * Only RESULT_OK is handled; each request code matches the screen that used it: 34824 order
     * detail, 4353 comments, 4360 activity edit, 101 note edit, 1000 enrollment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 34824) {
                if (webView != null) {
                    webView.loadUrl(url);
                }
            } else if (requestCode == 4353) {
                // imgPath comes from the last noteComment call; data must be non-null here,
                // because getIntExtra is called on it directly.
                if (!TextUtils.isEmpty(imgPath)) {
                    int num = data.getIntExtra("num", 0);
                    updateNumber(num, imgPath);
                }
            } else if (requestCode == 4360) {
                webView.loadUrl(url);
                resultChanged = true;
            } else if (requestCode == 101) {
                webView.loadUrl(url);
                resultChanged = true;
                // Unlike the activity-edit case, RESULT_OK is set for the caller right away as
                // well as on close.
                setResult(RESULT_OK);
            } else if (requestCode == 1000) {
                if (webView != null) {
                    webView.loadUrl(url);
                }

                // After a successful enrollment, asks whether to open the activity's chat;
                // confirming goes through openActivityChat with the current activityInfo.
                TextDialog textDialog = new TextDialog().create(this);
                textDialog.setHead("提示");
                textDialog.setTitle("报名成功，和小伙伴聊聊天吧");
                textDialog.addButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textDialog.dismiss();
                    }
                });
                textDialog.addButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textDialog.dismiss();
                        openActivityChat(activityInfo);
                    }
                });
            }
        }
    }

    /**
     * Sends the new count to the page's updateNumber handler as {"num":num,"type":1,"id":id}; the
     * caller passes the image path as id, and the reply is ignored.
     */
    public void updateNumber(int num, String id) {
        JSONObject json = new JSONObject();
        try {
            json.put("num", num);
            json.put("type", 1);
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.callHandler("updateNumber", json.toString(), new BridgeCallback() {
            @Override
            public void onCallBack(String jsonStr) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Resets the bar to 0 and stops the ticker before hiding it, so the next page starts from an
     * empty bar.
     */
    private void hideProgress4() {
        progressBar.setProgress(0);
        if (progressHandler.hasMessages(1)) {
            progressHandler.removeMessages(1);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggling the emoji panel: if open, close it and bring back the keyboard; if closed,
            // hide the keyboard and show the panel 300 ms later through message 0.
            case R.id.ivEmotion:
                commentInput.requestFocus();
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    emotionButton.setImageResource(R.drawable.ic_emotion_selector);
                    emojiPanel.setVisibility(View.GONE);
                    CommonUtils.showInputMethod(this);
                } else {
                    CommonUtils.hideInputMethod(this);
                    // 收起键盘后延迟显示表情面板
                    progressHandler.sendEmptyMessageDelayed(0, 300);
                    emotionButton.setImageResource(R.drawable.ic_keyboard_selector);
                }
                break;
            case R.id.btnSend:
                String content = commentInput.getText().toString();
                // Empty input sends nothing; whitespace-only input is still sent.
                if (!TextUtils.isEmpty(content))
                    sendComment(content);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requests the transparent status bar before super.onCreate, ahead of the window content
        // being set.
        setTransparentStatusBar(true);
        super.onCreate(savedInstanceState);
        resetTopViewColor();
        adjustForStatusBar();
        setContentView(R.layout.activity_details_comment);
        SoftKeyboardResizer.attach(this);
        // The title bar is made non-clickable, so taps on it do not trigger its own click
        // handling.
        getTopView().setClickable(false);

        loadType = getIntent().getIntExtra("load_type", -1);
        sourceId = getIntent().getStringExtra("id");
        extraTitle = getIntent().getStringExtra("extra_title");
        showEmojiPanel(false);
        setLeftIconResource(R.drawable.ic_h5_back);
        // Each page kind gets its own pid and the same company id, encoded app name, flag and
        // version parameters; loadType 3 also adds the current interestId, and any other loadType
        // leaves url null.
        if (loadType == 2) {
            url = "http://m.portal.example/app/page?pid=mate&aid=" + sourceId + "&flag=1&cid=" + AppApplication.getContext().getString(R.string.company_interest_id) + "&cname=" + CommonUtils.urlEncode(AppApplication.getContext().getString(R.string.app_name)) + "&ver=4";
        } else if (loadType == 1) {
            url = String.format("http://m.portal.example/app/page?pid=note&aid=%s", sourceId) + "&cid=" + AppApplication.getContext().getString(R.string.company_interest_id) + "&cname=" + CommonUtils.urlEncode(AppApplication.getContext().getString(R.string.app_name)) + "&flag=1&ver=4";

            if (PendingStore.isDefaultUser()) {
                PendingStore.getInstance().setSlot(1, noteInfo);
            }
        } else if (loadType == 3) {
            url = String.format("http://m.portal.example/app/page?pid=noteView&aid=%s", sourceId) + "&iid=" + interestId + "&cid=" + AppApplication.getContext().getString(R.string.company_interest_id) + "&cname=" + CommonUtils.urlEncode(AppApplication.getContext().getString(R.string.app_name)) + "&flag=1&ver=4";

        }
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressHandler = new ProgressHandler();
        // Starts the fake progress ticker before the page begins loading, so the bar moves even
        // before the WebView reports progress.
        progressHandler.sendEmptyMessageDelayed(1, 100);
        progressBar.setVisibility(View.VISIBLE);

        webView = (MyBridgeWebView) findViewById(R.id.webView);
        // JavaScript must be enabled for the bridge handlers registered in initBridge to be
        // reachable from the page.
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebChromeClient(new MyWebChromeClient()
        );
        webView.setListener(new WebViewListener());
        // The default bridge handler receives page messages that carry no registered handler name.
        webView.setDefaultHandler(new DefaultBridgeHandler());
        webView.loadUrl(url);

        emojiPanel = findViewById(R.id.emojicons);
        emotionButton = (ImageView) findViewById(R.id.ivEmotion);
        emotionButton.setOnClickListener(this);

        commentBar = (LinearLayout) findViewById(R.id.llCommentBottom);
        commentInput = (EmojiconEditText) findViewById(R.id.etComment);
        commentInput.setHint("吐槽");
        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    emotionButton.setImageResource(R.drawable.ic_emotion_selector);
                    emojiPanel.setVisibility(View.GONE);
                }
                commentInput.requestFocus();
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are not counted: "a b" counts as 2. The toast only warns; typing is not
                // blocked.
                if (commentInput.getText().toString().replace(" ", "").length() >= 240) {
                    CommonUtils.showToast(getApplicationContext(), "最多可输入240个字");
                }
            }
        });
        ((Button) findViewById(R.id.btnSend)).setOnClickListener(this);

        // Dragging more than 5 px shows the comment bar when the finger moves down and hides it
        // when it moves up, and closes the keyboard either way.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getY() - touchY) > 5) {
                            if (event.getY() - touchY > 0) {
                                commentBar.setVisibility(View.VISIBLE);
                            } else {
                                commentBar.setVisibility(View.GONE);
                            }
                            touchY = event.getY();
                            CommonUtils.hideInputMethod(OutdoorsDetailActivity.this);
                        }
                        break;
                }
                // Returning false lets the WebView still handle scrolling and taps.
                return false;
            }
        });

        initBridge();

    }

    /**
     * Removes pending ticker messages so they cannot run against the bar after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressHandler.hasMessages(1)) {
            progressHandler.removeMessages(1);
        }
    }

    /**
     * The WebView teardown runs 500 ms after super.finish, on a new Handler; it empties the decor
     * view before destroying the WebView and clears the field.
     */
    @Override
    public void finish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                if (decorView != null) {
                    decorView.removeAllViews();
                }
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                }
            }
        }, 500);

        super.finish();
    }

    /**
     * Inserts the chosen emoji into the comment field at its cursor.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(commentInput, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(commentInput);
    }

    /**
     * The title bar's back icon follows the same path as the system back key.
     */
    @Override
    public void onLeftBackClick() {
        handleBack();
    }

    /**
     * The page sends its content here: page_type 1 carries "activityInfo" and page_type 3 carries
     * "note". The owner check, pending slot and contentInterestId only apply when loadType matches
     * the page kind.
     */
    public void registerH5Info() {
        webView.registerHandler("getH5Info", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        int pageType = jsonObject.getInt("page_type");
                        //小伙伴
                        if (pageType == 1) {
                            JSONObject activityJson = jsonObject.getJSONObject("activityInfo");
                            activityInfo = GsonUtil.fromJson(activityJson.toString(), ActivityInfo.class);
                            if (loadType == 2) {
                                // The edit icon appears only when the activity's leader role id
                                // equals the current interest role's id; safeLong turns a missing
                                // value into a number that can be compared.
                                long rid = CommonUtils.safeLong(activityInfo.getLeaderRid());
                                if (activityInfo != null && rid == AppApplication.getUserRole(interestId).getId()) {
                                    showEditIcon();
                                }
                                if (PendingStore.isDefaultUser()) {
                                    PendingStore.getInstance().setSlot(2, activityInfo);
                                }
                                // For interestId 1000, remembers the content's own interest when
                                // the user holds no role in it.
                                if (activityInfo != null && interestId == 1000) {
                                    if (AppApplication.getUserRole(activityInfo.getIid()) == null) {
                                        contentInterestId = activityInfo.getIid();
                                    }
                                }
                            }
                        } else if (pageType == 3) { // 游记
                            JSONObject noteJson = jsonObject.getJSONObject("note");
                            noteInfo = GsonUtil.fromJson(noteJson.toString(), NoteInfo.class);
                            if (loadType == 1) {
                                long rid = CommonUtils.safeLong(noteInfo.getRid());
                                if (noteInfo != null && rid == AppApplication.getUserRole(interestId).getId()) {
                                    showEditIcon();
                                }
                                if (PendingStore.isDefaultUser()) {
                                    PendingStore.getInstance().setSlot(1, noteInfo);
                                }

                                if (noteInfo != null && interestId == 1000) {
                                    if (AppApplication.getUserRole(noteInfo.getIid()) == null) {
                                        contentInterestId = noteInfo.getIid();
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Opens the comment list for the current item with request code 4353 and stores the page's
     * image path so the returned count can be passed back to the page.
     */
    public void registerNoteComment() {
        webView.registerHandler("noteComment", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String noteId = jsonObject.optString("noteId");
                    String img = jsonObject.optString("img");
                    Intent intent = new Intent(OutdoorsDetailActivity.this, ComCommentActivity.class);
                    if (loadType == 1) {//游记
                        intent.putExtra("extra_title", extraTitle);
                        intent.putExtra("id", sourceId);
                    } else if (loadType == 2) {//小伙伴
                        intent.putExtra("extra_title", extraTitle);
                        intent.putExtra("id", String.valueOf(sourceId));
                    }
                    imgPath = img;
                    intent.putExtra("img_path", img);
                    intent.putExtra("load_type", loadType);
                    startActivityForResult(intent, 4353);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Expects {"user":{...}} with uid, rid, iid and profile fields; missing fields read as empty
     * strings or 0 through the opt getters.
     */
    public void registerCreateP2PTalk() {
        webView.registerHandler("createP2PTalk", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                LogUtil2.logError("OutdoorsDetailActivity", data);
                try {
                    JSONObject jsonObject = new JSONObject(data).optJSONObject("user");
                    String name = jsonObject.optString("nick_name");
                    String headImg = jsonObject.optString("headImg");
                    String label = jsonObject.optString("label");
                    long uid = jsonObject.optLong("uid");
                    long rid = jsonObject.optLong("rid");
                    long iid = jsonObject.optLong("iid");
                    String iname = jsonObject.optString("iname");
                    // Chatting with yourself is refused with a toast when the page user's uid
                    // equals the logged-in user id.
                    if (uid == AppApplication.getUserId()) {
                        CommonUtils.showToast(OutdoorsDetailActivity.this, "不能跟自己聊天");
                    } else {
                        openPrivateChat(uid, rid, headImg, name, iid, iname, label);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void registerJoinState() {
        webView.registerHandler("joinState", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void registerToggleFavorite() {
        webView.registerHandler("toggleFavorite", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Expects the channel id in "cid" and a greeting flag in "sayhi"; a sayhi of 1 makes openChat
     * pre-fill a random greeting.
     */
    public void registerCreateGroupTalk() {
        webView.registerHandler("createGroupTalk", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String cid = jsonObject.optString("cid");
                    int autoReply = jsonObject.optInt("sayhi");
                    openGroupChat(cid, autoReply);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces activityInfo with the page's "activityInfo" object; empty data leaves the current
     * value.
     */
    public void registerMateInfo() {
        webView.registerHandler("mateInfo", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject activityJson = jsonObject.getJSONObject("activityInfo");
                        activityInfo = GsonUtil.fromJson(activityJson.toString(), ActivityInfo.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the share dialog for the built card; nothing happens when the card is null or loadType
     * is not 1 or 2.
     */
    public void registerSharePanel() {
        webView.registerHandler("sharePanel", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                CommonCard card = buildShareCard();
                if (card != null) {
                    if (loadType == 2) {
                        CardShareDialogFactory.create().
                                show(OutdoorsDetailActivity.this, card, false, true);
                    } else if (loadType == 1) {
                        CardShareDialogFactory.create().
                                show(OutdoorsDetailActivity.this, card, false, true);
                    }
                }
            }

        });
    }

    /**
     * Only order types 3 and 4 open the order confirmation screen with the page's "keys" string
     * and request code 112.
     */
    public void registerPayfor() {
        webView.registerHandler("h5Payfor", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String title = jsonObject.optString("property");
                    String img = jsonObject.optString("property2");
                    int totalNum = jsonObject.optInt("num");
                    int orderType = jsonObject.optInt("orderType");
                    String keys = jsonObject.optString("keys");
                    if (orderType == 3 || orderType == 4) {
                        OutdoorsOrderConfirmActivity.startForResult(OutdoorsDetailActivity.this, orderType, keys, "", 112);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registered only for activity pages, with iid set to sourceId; the order detail opens only
     * when the page's gid equals that id, and its "rid" field is passed on as "uids".
     */
    public void registerPayResult(final long iid) {
        webView.registerHandler("payfor", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    long uid = jsonObject.optLong("rid");
                    final long gid = jsonObject.optLong("gid");
                    String cid = jsonObject.optString("cid");
                    int sayhi = jsonObject.optInt("sayhi");
                    if (gid == iid) {
                        Intent intent = new Intent(OutdoorsDetailActivity.this, OrderDetailActivity.class);
                        intent.putExtra("uids", uid);
                        intent.putExtra("gid", gid);
                        intent.putExtra("cid", cid);
                        intent.putExtra("sayhi", sayhi);
                        // Request code 34824 makes onActivityResult reload the page after a
                        // successful order.
                        OutdoorsDetailActivity.this.startActivityForResult(intent, 34824);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * The right icon, shown by showEditIcon to the item's owner, runs the base handling and then
     * opens the same editor as the second right icon.
     */
    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        onRightIcon2Click();

    }

    /**
     * Opens the editor for the loaded kind: the activity editor with request 4360, or the note
     * editor with request 101; nothing opens until the page has sent the matching info object.
     */
    @Override
    public void onRightIcon2Click() {
        if (loadType == 2) {
            if (activityInfo != null) {
                Intent intent = new Intent();
                intent.setClass(this, TogetherPublishActivity.class);
                intent.putExtra("again_edit", true);
                intent.putExtra("obj", GsonUtil.toJson(activityInfo));
                startActivityForResult(intent, 4360);
            }

        } else if (loadType == 1) {
            if (noteInfo != null) {
                String[] tags = null;
                // Tags are split on commas, for example "hike,lake" gives ["hike","lake"]; empty
                // tags pass null.
                if (!TextUtils.isEmpty(noteInfo.getTags())) {
                    tags = noteInfo.getTags().split(",");
                }
                NoteInfoWriteActivity.launch(this,
                        101, noteInfo.getImage(), tags,
                        noteInfo.getTitle(), noteInfo.getTripDur(), noteInfo.getDesc(), noteInfo.getContent(),
                        noteInfo.getNoteId());
            }
        }
    }
}
