/*
 * Keeps the chat socket connected as a sticky Android service and turns each server push into
 * stored messages, conversation rows, listener callbacks and system notifications. connect2 is
 * called by a 15-second heartbeat and by network changes, and it passes the static handler objects
 * to MetallicaApi. When the connection is accepted, offline messages carried in the handshake are
 * processed as one batch, and queued unsent messages are resent. Live pushes are split by flag.
 * Chat messages go through dealChatMessage to conversation updates and dispatchMessage, and server
 * events go through handleServerEvent, which switches on syscode to one handler per event.
 * Listener lists, the active-channel checker, the service instance, the notification manager and a
 * main-thread Handler are all static, so the static helpers assume onCreate and onStartCommand
 * have already run.
 */
package com.zenvolio.core.chat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.chat.queue.MsgQueueManager;
import com.zenvolio.core.chat.service2.ChatIdUtils;
import com.zenvolio.core.chat.service2.ChatManager;
import com.zenvolio.core.chat.service2.MsgTypeChecker;
import com.zenvolio.core.util.listener.IdListener;
import com.zenvolio.core.util.listener.ListenerMarker;
import com.zenvolio.core.util.listener.LocalMessageListener;
import com.zenvolio.core.util.listener.MessageListener;
import com.zenvolio.core.util.listener.MessageListenerRegistry;
import com.zenvolio.core.util.listener.ProtocolListener;
import com.zenvolio.core.util.listener.SelectListener;
import com.zenvolio.core.util.listener.TextChecker;
import com.zenvolio.core.database.handler.ApplyFriendHandler;
import com.zenvolio.core.database.handler.ArticleCommentNotifyHandler;
import com.zenvolio.core.database.handler.CircleHandler;
import com.zenvolio.core.database.handler.ClubForbiddenHandler;
import com.zenvolio.core.database.handler.ContactHandler;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.database.handler.FeedNotifyHandler;
import com.zenvolio.core.database.handler.MessageHelper;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.database.handler.UserRoleDbHelper;
import com.zenvolio.core.launch.ActivityLauncher;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.NotifySettings;
import com.zenvolio.core.util.PinyinUtil;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.activity.ReceiveGXActivity;
import com.zenvolio.core.chat.bean.GroupChatMember;
import com.zenvolio.core.chat.bean.MessageClubInfo;
import com.zenvolio.core.chat.bean.MessageGroupCreateResult;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.chat.bean.MsgQueueObj;
import com.zenvolio.core.circle.bean.CircleNotice;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.database.bean.ApplyFriend;
import com.zenvolio.core.database.bean.ArticleCommentNotify;
import com.zenvolio.core.database.bean.ClubForbidden;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.bean.FeedNotifyBean;
import com.zenvolio.core.database.bean.LocalClub;
import com.zenvolio.core.database.bean.LocalMessageObj;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.bean.RoleNewsCount;
import com.zenvolio.core.network.StatusCallback;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.chat.GXParams;
import com.zenvolio.core.network.restful.api.request.circle.ClubMember;
import com.zenvolio.core.network.websocket.api.MetallicaApi;
import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;
import com.zenvolio.core.network.websocket.socket.OnCloseHandler;
import com.zenvolio.core.network.websocket.socket.OnConnectedHandler;
import com.zenvolio.core.network.websocket.socket.OnDataHandler;
import com.zenvolio.core.network.websocket.socket.OnErrorHandler;
import com.zenvolio.core.network.websocket.socket.OnKickHandler;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.core.video.bean.MonitorBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatService extends Service implements StatusCallback{

    /**
     * Set in onCreate. Notification builders, activity launches, Glide loads, ChatManager sync
     * calls and toasts use it as their Context, so static paths that reach them assume the service
     * has been created.
     */
    private static ChatService instance;

    /**
     * Stays null until the first addChatListener call creates it as a copy-on-write list, which is
     * why notifyRoleUpdate and removeChatListener check for null first.
     */
    private static List<IdListener> chatListeners;
    /**
     * A plain ArrayList, unlike the other listener lists. Its only use here is being handed to
     * systemNoticeListener for syscodes 40010 to 40013.
     */
    private static List<ListenerMarker> friendListeners = new ArrayList<>();
    /**
     * Copy-on-write, so a listener can add or remove itself while saveAndDispatchLocalMessage is
     * iterating without causing a ConcurrentModificationException.
     */
    private static List<LocalMessageListener> clubListeners = new CopyOnWriteArrayList<LocalMessageListener>();

    /**
     * Each receiver gets every dispatched chat message with its target role. notifyUnreadRefresh
     * also calls them with a null message and role 0, so receivers must handle a null message.
     */
    private static List<MessageListener> messageReceivers = new CopyOnWriteArrayList<>();
    /**
     * Receivers get onSelect(roleId) whenever a role's unread state may have changed.
     * addUnreadListener does not skip duplicates, so a listener added twice is called twice.
     */
    private static List<SelectListener> unreadListeners = new CopyOnWriteArrayList<>();

    private static SystemNoticeListener systemNoticeListener;

    /**
     * A daemon Timer (the true argument), so it does not keep the process alive. It is static and
     * shared across service starts, and onStartCommand schedules a new HeartbeatTask on it each
     * time.
     */
    private static Timer heartbeatTimer = new Timer(true);
    /**
     * Only one heartbeat task runs at a time, because onStartCommand cancels the previous task
     * before scheduling a replacement.
     */
    private static HeartbeatTask heartbeatTask;

    private static NotificationManager notificationManager;

    /**
     * Shared by the system-notice path and the chat-notification path. A notification may only add
     * sound or vibration if more than 3000 ms have passed since the last one that did.
     */
    private static long lastVibrateTime;

    /**
     * Reports whether a channel id is the one currently on screen. Messages in that channel get an
     * unread count of 0, and resend results for that channel go to sendResultListener instead of
     * being handled here.
     */
    private static TextChecker activeChannelChecker;

    //消息送达结果通知接口（消息发送接口调用后返回的消息送达结果的通知）
    private static ProtocolListener sendResultListener;

    /**
     * Created in onCreate with no Looper argument, so it posts to the thread that created the
     * service. Database writes for incoming messages are posted through it.
     */
    private static Handler mainHandler;

    /**
     * Does nothing until onStartCommand has obtained the NotificationManager.
     */
    public static void cancelAllNotifications() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Builds an already-read local message for a channel, queues it for saving on the main
     * handler, and passes it to every club listener together with the caller's event code. The
     * listeners are called straight away, so they can see the message before the posted save has
     * run.
     */
    private static void saveAndDispatchLocalMessage(final int type, long myRoleId, String msg, String channelId, long time, long id) {

        final LocalMessageObj messageObj = new LocalMessageObj();
        messageObj.setMyRoleId(myRoleId);
        messageObj.setIsUnRead(false);
        messageObj.setText(msg);
        messageObj.setCid(channelId);
        messageObj.setDate(time);
        messageObj.setTime(time);
        // The stored type is fixed at 9 whatever event produced the message. The type argument
        // only reaches listeners, as the event code.
        messageObj.setType(9);
        messageObj.setId(id);
        // Whether the send time is shown comes from MessageHelper.isMessageExpired for this time,
        // channel and role. markSendSuccess and the resend path use the same test.
        if (MessageHelper.isMessageExpired(time, channelId, messageObj.getMyRoleId())) {
            messageObj.setIsShowSendTime(true);
        } else {
            messageObj.setIsShowSendTime(false);
        }

        // The save runs later on the handler's thread, after this method and the listener calls
        // below have already run.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageHelper.saveNativeMessage(messageObj);
            }
        });

        if (clubListeners.size() > 0) {
            for (LocalMessageListener listener : clubListeners) {
                listener.onLocalMessage(type, messageObj);
            }
        }
    }

    private static final String chatHost = Url.CHAT_HOST;

    /**
     * Entry point for live pushes once the socket is connected. Each push gets a read receipt
     * first and is then routed by its flag.
     */
    private static final OnDataHandler dataHandler = new OnDataHandler() {
        @Override
        public void onData(MetallicaMessage.Message message) {
            // A missing message or body is dropped before a read receipt is sent.
            if (message == null || message.getBodyJson() == null) {
                return;
            }

            final JSONObject dataObj = message.getBodyJson();

            // optInt returns 0 when flag is absent, and 0 matches neither branch, so such a push
            // only produces the read receipt.
            int flag = dataObj.optInt("flag");

            // The receipt goes out for every push that has a body, whatever its flag, before any
            // parsing that could fail.
            ChatManager.sendReadReceipt(dataObj.optLong("id"));

            if (flag == 1) { //服务器推送的正常的聊天消息
                // The second argument is false because this is a live push. It later reaches
                // updateUnreadCount and dispatchMessage, where false is what allows the message to
                // be dispatched and a notification to be shown.
                dealChatMessage(dataObj.toString(), false);
            } else if (flag == 2) { //服务器的事件通知，如kick或添加好友的通知
                // Live events pass isFirst false, so the syscode 1 logout branch in
                // handleServerEvent does not run for them. It only runs for events in the offline
                // batch.
                handleServerEvent(dataObj.toString(), false);
            }
        }
    };

    /**
     * Handles the server's reply to the connect and authentication step, then resends whatever is
     * still in the outgoing queue.
     */
    private static final OnConnectedHandler connectedHandler = new OnConnectedHandler() {

        @Override
        public void connected(MetallicaMessage.Message message) {

            if (message.getBodyJson() != null) {
                // Code 200 may carry an unReadMsg array, which is processed as one offline batch.
                // Code 403 logs the user out with an error. Any other code does neither.
                if (message.getBodyJson().optInt("code") == 200) {
                    // 连接鉴权成功时附带的离线消息
                    JSONArray dataArr = message.getBodyJson().optJSONArray("unReadMsg");
                    if (dataArr != null && dataArr.length() > 0) {
                        handleOfflineMessages(dataArr);
                    }
                } else if (message.getBodyJson().optInt("code") == 403) {
                    CommonUtils.logoutWithError();
                }
            }

            //检查消息发送队列，如果存在还未发送成功的消息，则重新发送
            final List<MsgQueueObj> queue = MsgQueueManager.getInstance().getQueue();

            if (queue != null && queue.size() > 0) {

                for (final MsgQueueObj queueObj : queue) {

                    // Each queued item is sent on its own with its own callback. The callback
                    // parses the item's stored msgObj again to recover its channel id and tempID.
                    MsgQueueManager.getInstance().send(queueObj, new OnDataHandler() {
                        @Override
                        public void onData(MetallicaMessage.Message message) {

                            if (message == null) {
                                return;
                            }

                            final MessageObj obj = GsonUtil.gson.fromJson(queueObj.getMsgObj().toString(), MessageObj.class);

                            //如果绑定了发送结果监听，且当前聊天频道与发送失败消息所属频道相同
                            if (sendResultListener != null && activeChannelChecker != null
                                    && activeChannelChecker.check(obj.content.cid)) {
                                sendResultListener.onProtocolMessage(queueObj.getMsgObj(), message);
                            } else {
                                // getBodyJson is used here without a null check, unlike the entry
                                // check in dataHandler.
                                final int code = message.getBodyJson().optInt("code");

                                //无论重新发送的结果如何，都从发送队列中移除该消息
                                MsgQueueManager.getInstance().removeByTempId(obj.content.tempID);

                                if (code == 200) {
                                    //发送成功
                                    obj.id = message.getBodyJson().optLong("id");
                                    obj.date = message.getBodyJson().optLong("date");

                                    obj.content.body.isSendingSuccess = true;
                                    obj.content.body.isFileUploadSuccess = true;
                                    obj.content.body.isShowFailureIcon = false;

                                    obj.content.body.isShowSendTime = MessageHelper.isMessageExpired(
                                            obj.date, obj.content.cid, obj.content.sender.roleID);

                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageHelper.updateMessageStateToSendSuccess(obj);
                                        }
                                    });
                                } else {
                                    //发送失败
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On failure the stored message is found by its
                                            // tempID, which is the only key the client had before
                                            // the server assigned an id.
                                            MessageHelper.updateMessageStateByMessageDate(obj.content.tempID);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    );
                }
            }
        }
    };

    /**
     * Clears the access token before logging out. connect2 requires a non-null token, so the next
     * heartbeat or network callback will not reconnect.
     */
    private static final OnKickHandler kickHandler = new OnKickHandler() {
        @Override
        public void onKick() {
            BaseApplication.setAccessToken(null);
            CommonUtils.logout();
        }
    };

    private static final OnErrorHandler errorHandler = new OnErrorHandler() {
        @Override
        public void onError(Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Any close, local or remote, closes every client through ChatManager. A new connection is
     * left to the next heartbeat or network callback.
     */
    private static final OnCloseHandler closeHandler = new OnCloseHandler() {
        @Override
        public void onClose(int normal, String reason, boolean remote) {
            ChatManager.closeAllClients("onCloseHandler");
        }
    };

    /**
     * Connects only when the network is available, a token exists and the user id is neither 0 nor
     * 1. The heartbeat calls it every 15 seconds, and so does every network-up callback.
     */
    public static void connect2() {
        if (NetworkReceiver.isNetworkAvailable() && BaseApplication.getAccessToken() != null
                && BaseApplication.getUserId().longValue() != 0L && BaseApplication.getUserId().longValue() != 1L) {
            MetallicaApi.Instance().connect(chatHost, Url.CHAT_PORT, String.valueOf(BaseApplication.getUserId()),
                    BaseApplication.getAccessToken(), connectedHandler, dataHandler, kickHandler, closeHandler, errorHandler);
        }
    }

    /**
     * Stores an incoming friend request as a pending ApplyFriend with status 1, notifies the
     * handler's listeners, raises the red dot for the receiving role and posts a system
     * notification. The record id joins uid, rid and toRid with no separators; for example, uid
     * 12, rid 34 and toRid 5 give "APPLYFRIEND12345".
     */
    private static void handleFriendRequest(int syscode, JSONObject dataObj, long id) {

        final ApplyFriend applyFriend = new ApplyFriend();

        applyFriend.setUid(dataObj.optLong("uid"));
        applyFriend.setSex(dataObj.optInt("sex"));
        applyFriend.setVerifyCode(dataObj.optString("verifyCode"));
        applyFriend.setLevel(dataObj.optInt("level"));
        applyFriend.setHeadImg(dataObj.optString("headImg"));
        applyFriend.setRid(dataObj.optLong("rid"));
        applyFriend.setNickName(dataObj.optString("nickname"));
        applyFriend.setMessage(dataObj.optString("message"));
        applyFriend.setLabel(dataObj.optString("label"));
        applyFriend.setStatus(1);
        applyFriend.setSyscode(syscode);
        applyFriend.setRoleid(dataObj.optLong("toRid"));
        applyFriend.setId("APPLYFRIEND" + String.valueOf(applyFriend.getUid()) + String.valueOf(applyFriend.getRid()) + applyFriend.getRoleid());

        // The record is saved before listeners are notified, so a listener that reloads from the
        // database sees it.
        ApplyFriendHandler.getInstance().saveFriend2(applyFriend);

        ApplyFriendHandler.getInstance().notifyListeners(applyFriend);

        // updateRedDot does nothing when toRid is the role currently in use.
        updateRedDot(applyFriend.getRoleid(), false);

        // The notification only appears if the sender's avatar loads, because
        // loadIconAndShowSystem drops it when the bitmap is null.
        showSystemNotification(dataObj.optString("nickname") + "请求加你为好友", dataObj.optString("headImg"), id);
    }

    /**
     * Stores a request to join a club in the same table as friend requests. The id is keyed on
     * uid, rid and cid instead of toRid, and unlike a friend request no system notification is
     * posted.
     */
    private static void handleApplyFriend(int syscode, JSONObject dataObj) {

        ApplyFriend applyFriend = new ApplyFriend();

        applyFriend.setUid(dataObj.optLong("uid"));
        applyFriend.setSex(dataObj.optInt("sex"));
        applyFriend.setVerifyCode(dataObj.optString("verifyCode"));
        applyFriend.setLevel(dataObj.optInt("level"));
        applyFriend.setHeadImg(dataObj.optString("headImg"));
        applyFriend.setRid(dataObj.optLong("rid"));
        applyFriend.setNickName(dataObj.optString("nickname"));
        applyFriend.setCid(dataObj.optLong("cid"));
        applyFriend.setLabel(dataObj.optString("label"));
        applyFriend.setClubName(dataObj.optString("clubName"));
        applyFriend.setStatus(1);
        applyFriend.setSyscode(syscode);
        // For example, uid 7, rid 8 and cid 90 give "APPLYCLUB7890".
        applyFriend.setId("APPLYCLUB" + String.valueOf(applyFriend.getUid()) + String.valueOf(applyFriend.getRid()) + String.valueOf(applyFriend.getCid()));
        applyFriend.setRoleid(dataObj.optLong("toRid"));

        ApplyFriendHandler.getInstance().saveFriend2(applyFriend);

        ApplyFriendHandler.getInstance().notifyListeners(applyFriend);

        updateRedDot(dataObj.optLong("toRid"), false);
    }

    /**
     * Handles a removal from a club. The removed role is compared with this user's role in the
     * same interest to choose between the self and the other-member message.
     */
    private static void handleKickMember(JSONObject dataObj, long date, long id) {
        final long rid = dataObj.optLong("rid");
        long cid = dataObj.optLong("cid");

        long iid = dataObj.optLong("iid");

        String nickName = dataObj.optString("nickname");

        // getRoleIdByInterestId maps the event's interest id to the local user's role there. Both
        // the comparison and the stored message's owner use that role.
        if (rid == BaseApplication.getRoleIdByInterestId(iid)) {
            // 本人被移出，删除本地圈子
            CircleHandler.deleteClub(cid, rid);

            saveAndDispatchLocalMessage(30005, BaseApplication.getRoleIdByInterestId(iid), "你被移出了圈子", ChatActivity.getClubChannelId(cid),
                    date, id);
        } else {
            saveAndDispatchLocalMessage(30005, BaseApplication.getRoleIdByInterestId(iid), nickName + "退出了圈子", ChatActivity.getClubChannelId(cid),
                    date, id);
        }

        // Member rows for the removed role are deleted in both branches.
        CircleHandler.deleteMembers(cid, rid);
    }

    /**
     * Stores a club invitation as a pending ApplyFriend with syscode 30009. The id is keyed on
     * uid, rid and cid, so a repeated invite from the same sender to the same club gets the same
     * id.
     */
    private static void handleInviteClub(final JSONObject dataObj) {
        ApplyFriend applyFriend = new ApplyFriend();

        applyFriend.setUid(dataObj.optLong("uid"));
        applyFriend.setNickName(dataObj.optString("nickname"));
        applyFriend.setHeadImg(dataObj.optString("headImg"));
        applyFriend.setRid(dataObj.optLong("rid"));
        applyFriend.setLevel(dataObj.optInt("level"));
        applyFriend.setSex(dataObj.optInt("sex"));
        applyFriend.setMessage(dataObj.optString("message"));
        applyFriend.setVerifyCode(dataObj.optString("verifyCode"));
        applyFriend.setCid(dataObj.optLong("cid"));
        applyFriend.setStatus(1);
        applyFriend.setSyscode(30009);
        applyFriend.setRoleid(dataObj.optLong("toRid"));

        applyFriend.setLabel(dataObj.optString("label"));

        applyFriend.setId("INVITECLUB" + String.valueOf(applyFriend.getUid()) + String.valueOf(applyFriend.getRid()) + String.valueOf(applyFriend.getCid()));

        ApplyFriendHandler.getInstance().saveFriend2(applyFriend);

        ApplyFriendHandler.getInstance().notifyListeners(applyFriend);

        updateRedDot(dataObj.optLong("toRid"), false);
    }

    /**
     * Stores a contact-based friend suggestion. Its message text comes from the "msg" key rather
     * than "message", and no red dot or notification is raised.
     */
    private static void handleAddPhoneContact(final JSONObject dataObj) {
        ApplyFriend applyFriend = new ApplyFriend();

        applyFriend.setUid(dataObj.optLong("uid"));
        applyFriend.setNickName(dataObj.optString("nickname"));
        applyFriend.setHeadImg(dataObj.optString("headImg"));
        applyFriend.setRid(dataObj.optLong("rid"));
        applyFriend.setLevel(dataObj.optInt("level"));
        applyFriend.setSex(dataObj.optInt("sex"));
        applyFriend.setMessage(dataObj.optString("msg"));
        applyFriend.setLabel(dataObj.optString("label"));
        applyFriend.setStatus(1);
        applyFriend.setSyscode(30011);
        applyFriend.setRoleid(dataObj.optLong("toRid"));

        // For example, uid 3, rid 4 and toRid 5 give "ADD_PHONE_CONTACT345".
        applyFriend.setId("ADD_PHONE_CONTACT" + String.valueOf(applyFriend.getUid()) + String.valueOf(applyFriend.getRid()) + applyFriend.getRoleid());

        ApplyFriendHandler.getInstance().saveFriend2(applyFriend);

        ApplyFriendHandler.getInstance().notifyListeners(applyFriend);
    }

    /**
     * Stores a friend-related system record with no message text. It is used for syscode 30008 and
     * raises no red dot.
     */
    private static void handleSystemFriend(int syscode, final JSONObject dataObj) {
        ApplyFriend applyFriend = new ApplyFriend();
        applyFriend.setUid(dataObj.optLong("uid"));
        applyFriend.setNickName(dataObj.optString("nickname"));
        applyFriend.setHeadImg(dataObj.optString("headImg"));
        applyFriend.setRid(dataObj.optLong("rid"));
        applyFriend.setLevel(dataObj.optInt("level"));
        applyFriend.setSex(dataObj.optInt("sex"));
        applyFriend.setStatus(1);
        applyFriend.setSyscode(syscode);
        applyFriend.setRoleid(dataObj.optLong("toRid"));
        applyFriend.setLabel(dataObj.optString("label"));
        applyFriend.setId("SYSTEMFRIEND" + String.valueOf(applyFriend.getUid()) + String.valueOf(applyFriend.getRid()) + applyFriend.getRoleid());

        ApplyFriendHandler.getInstance().saveFriend2(applyFriend);

        ApplyFriendHandler.getInstance().notifyListeners(applyFriend);
    }

    /**
     * Handles an accepted join. It makes sure a club conversation exists for the role, writes a
     * local join message, caches the new member, and marks the matching join requests as handled.
     */
    private static void handleJoinClub(int syscode, JSONObject dataObj, long date, long id) {
        final LocalClub club = new LocalClub();

        club.setId(dataObj.optLong("cid"));
        club.setClubName(dataObj.optString("clubName"));
        club.setImgPath(dataObj.optString("headImg"));
        club.setMemberNum(dataObj.optInt("memberNum"));
        club.setLoc(dataObj.optString("clubLoc"));

        // Every club row created from this event gets club role 2.
        club.setUseRoleClubRole(2);

        long iid = dataObj.optLong("iid");
        long rid = dataObj.optLong("rid");
        String imgPath = dataObj.optString("imgPath");
        String nickname = dataObj.optString("nickname");

        String channelId = ChatActivity.getClubChannelId(club.getId());

        // A conversation is created only when the role has none for the club channel. Observers
        // are told about it with an empty second argument, and an existing conversation is left
        // unchanged.
        if (ConversationHandler.getConversationByChannelId2(BaseApplication.getRoleIdByInterestId(iid), channelId) == null) {
            MessageConversation conversation = new MessageConversation();
            conversation.setAvatar(club.getImgPath());
            conversation.setRoleId(BaseApplication.getRoleIdByInterestId(iid));
            conversation.setType(3);
            conversation.setChannelId(channelId);
            conversation.setName(club.getClubName());
            conversation.setIsNotify(true);
            conversation.setUnreadNumber(0);
            conversation.setLatestMsgType(9);
            conversation.setLatestMsgTime(TimeUtils.getCurrentTime());
            // The receive role is the role currently in use, which can differ from the role the
            // event's interest id maps to.
            conversation.setReceiveRoleId(BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId());
            ConversationHandler.saveConversation2(conversation);

            for (MessageListenerRegistry.MessageObserver observer : MessageListenerRegistry.getInstance().getListeners()) {
                observer.onConversationUpdate(conversation, "");
            }
        }

        // Only the joining user stores the club row under their role and broadcasts a profile
        // update. Other members only get the local message "X joined".
        if (rid == BaseApplication.getRoleIdByInterestId(iid)) {
            club.setRoleid(rid);
            CircleHandler.saveClub(club);

            BroadcastSender.sendProfileUpdate();

            saveAndDispatchLocalMessage(30004, BaseApplication.getRoleIdByInterestId(iid), "你已成功加入本圈子，快和大家打个招呼吧。",
                    channelId, date, id);
        } else {
            saveAndDispatchLocalMessage(30004, BaseApplication.getRoleIdByInterestId(iid), nickname + "加入了圈子",
                    channelId, date, id);
        }

        // Builds a single-member list with uid 0 and add time 0, because the event carries only
        // the role id, avatar and nickname.
        final List<ClubMember> clubMemberList = new ArrayList<ClubMember>();

        ClubMember clubMember = new ClubMember();
        UserRole userRole = new UserRole();
        userRole.setId(rid);
        userRole.setImgPath(imgPath);
        userRole.setNickname(nickname);
        userRole.setUid(0L);
        clubMember.setRole(userRole);
        clubMember.setAddTime(0L);

        clubMemberList.add(clubMember);

        CircleHandler.saveMembers(clubMemberList, club.getId());

        // Requests with syscode 30002 for this rid and club id are marked handled, so the pending
        // application disappears from the request list.
        ApplyFriendHandler.getInstance().markFriendsHandled(rid, 30002,  dataObj.optLong("cid"));
    }

    /**
     * Writes a local "left the club" message. The caller's syscode is passed through as the
     * listener event code.
     */
    private static void handleClubMemberQuit(int syscode, JSONObject dataObj, long date, long id) {
        long cid = dataObj.optLong("cid");
        long iid = dataObj.optLong("iid");
        String nickName = dataObj.optString("nickname");


        saveAndDispatchLocalMessage(syscode, BaseApplication.getRoleIdByInterestId(iid), nickName + "退出了圈子",
                ChatActivity.getClubChannelId(cid), date, id);
    }

    /**
     * Acts only when isSucceed is 1. The new contact's index title is the first character of the
     * upper-cased pinyin initials of the nickname, so initials "zs" give "Z", and anything that is
     * not a letter falls back to "#".
     */
    private static void handleAcceptFriend(JSONObject dataObj) {
        if (dataObj.optInt("isSucceed") == 1) {
            Contact contact = new Contact();
            contact.setUserId(dataObj.optLong("uid"));
            contact.setNickename(dataObj.optString("nickname"));
            contact.setImgPath(dataObj.optString("headImg"));
            contact.setInterestId(dataObj.optLong("iid"));
            contact.setId(dataObj.optLong("rid"));
            contact.setLevel(dataObj.optInt("level"));
            contact.setSex(dataObj.optInt("sex"));
            contact.setMyRoleId(dataObj.optLong("toRid"));
            contact.setLabel(dataObj.optString("label"));
            contact.setTitle(PinyinUtil.toPinyinInitials(contact.getNickename()).toUpperCase().charAt(0) + "");

            if (!CommonUtils.isLetterTitle(contact.getTitle())) {
                contact.setTitle("#");
            }

            ContactHandler.getInstance().saveContact2(contact);

            // After the contact is saved, the matching pending request is updated using the sender
            // uid, the sender role and the receiving role.
            ApplyFriendHandler.getInstance().updateFriendStatus(contact.getUserId(), contact.getId(), contact.getMyRoleId());
        }
    }

    /**
     * Raises the unread marker for a role other than the one in use. A chat message sets a chat
     * count of 1. Any other event sets a general count of 1 and the topLeftRedDot preference. The
     * broadcast is sent in both cases.
     */
    private static void updateRedDot(long roleId, boolean isChat) {
        // No marker is raised for the role in use, because events for that role already show up in
        // the open screens.
        if (roleId != BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId()) {
            RoleNewsCount roleNewsCount = new RoleNewsCount();
            roleNewsCount.setRoleId(roleId);
            if (isChat) {
                roleNewsCount.setChatCount(1);
            } else {
                roleNewsCount.setCount(1);
                PrefsUtil.putBoolean3("topLeftRedDot", true);
            }


            LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("com.zenvolio.IndexActivity.LEFT_TOP_RED_DOT_SHOW"));

            UserRoleDbHelper.saveRoleNewsCount(roleNewsCount);
        }
    }

    /**
     * Asks ChatManager to sync the friend list for the given role, using the service as its
     * Context.
     */
    private static void handleClubRoleRefresh(JSONObject dataObj) {
        final long rid = dataObj.optLong("rid");
        ChatManager.syncFriends(instance, rid);
    }

    /**
     * Asks ChatManager to resync the user list for the given role and interest, using the service
     * as its Context.
     */
    private static void handleDepartmentRefresh(JSONObject dataObj) {
        long rid = dataObj.optLong("rid");
        long iid = dataObj.optLong("iid");
        ChatManager.syncFinanceUsers(instance, rid, iid);
    }

    /**
     * Same contact creation as handleAcceptFriend, including the "#" fallback title, but the
     * pending request record is not updated.
     */
    private static void handleContactAccepted(JSONObject dataObj) {
        if (dataObj.optInt("isSucceed") == 1) {
            Contact contact = new Contact();
            contact.setUserId(dataObj.optLong("uid"));
            contact.setNickename(dataObj.optString("nickname"));
            contact.setImgPath(dataObj.optString("headImg"));
            contact.setInterestId(dataObj.optLong("iid"));
            contact.setId(dataObj.optLong("rid"));
            contact.setLevel(dataObj.optInt("level"));
            contact.setSex(dataObj.optInt("sex"));
            contact.setMyRoleId(dataObj.optLong("toRid"));
            contact.setLabel(dataObj.optString("label"));
            contact.setTitle(PinyinUtil.toPinyinInitials(contact.getNickename()).toUpperCase().charAt(0) + "");

            if (!CommonUtils.isLetterTitle(contact.getTitle())) {
                contact.setTitle("#");
            }

            ContactHandler.getInstance().saveContact2(contact);
        }
    }

    /**
     * Handles muting or unmuting one club member. Only when the target is this user's role does
     * the stored ClubForbidden carry the role, the mute flag and the timing. For another member it
     * holds only the club id but is still saved in mode 1.
     */
    private static void handleSingleShutup(JSONObject dataObj, long date, long id) {
        long cid = dataObj.optLong("cid");
        long iid = dataObj.optLong("iid");
        long toRid = dataObj.optLong("toRid");
        String toNickname = dataObj.optString("toNickname");
        String action = dataObj.optString("action");

        String msg = "";
        ClubForbidden forbidden = new ClubForbidden();
        forbidden.setClubId(cid);

        // An action other than "close" or "open" leaves msg empty, so an empty local message is
        // written.
        if ("close".equals(action)) {
            if (toRid == BaseApplication.getRoleIdByInterestId(iid)) {
                forbidden.setMyRoleId(toRid);
                forbidden.setIsSingleForbidden(false);
                msg = "你已被管理员解除禁言";
            } else {
                msg = toNickname + "被管理员解除禁言";
            }
        } else if ("open".equals(action)) {
            if (toRid == BaseApplication.getRoleIdByInterestId(iid)) {
                forbidden.setMyRoleId(toRid);
                forbidden.setIsSingleForbidden(true);
                // The start time comes from open-time and the length from wait-time, and the same
                // wait-time is formatted into the message text.
                forbidden.setForbiddenStartTime(dataObj.optLong("open-time"));
                forbidden.setForbiddenPeriod(dataObj.optLong("wait-time"));
                msg = "你被管理员禁言" + TimeUtils.formatDuration(dataObj.optLong("wait-time"));
            } else {
                msg = toNickname + "被管理员禁言" + TimeUtils.formatDuration(dataObj.optLong("wait-time"));
            }
        }

        ClubForbiddenHandler.saveClubForbidden2(forbidden, 1);

        saveAndDispatchLocalMessage(30024, BaseApplication.getRoleIdByInterestId(iid), msg,
                ChatActivity.getClubChannelId(cid), date, id);
    }

    /**
     * Handles turning mute-all on or off for a club. The manager list in the event is compared
     * with this user's uid, not a role id, to decide whether the setting is stored.
     */
    private static void handleAllShutup(JSONObject dataObj, long date, long id) {
        long cid = dataObj.optLong("cid");
        long iid = dataObj.optLong("iid");
        String action = dataObj.optString("action");

        String managerStr = dataObj.optString("managers");
        String[] managerArr = null;
        if(!TextUtils.isEmpty(managerStr)){
            // An empty or missing managers string leaves managerArr null, so the user is treated
            // as a non-manager.
            managerArr = managerStr.split(",");
        }

        String msg = "";
        ClubForbidden forbidden = new ClubForbidden();
        forbidden.setClubId(cid);
        forbidden.setMyRoleId(BaseApplication.getRoleIdByInterestId(iid));

        if ("close".equals(action)) {
            forbidden.setIsAllForbidden(false);
            msg = "管理员关闭了全员禁言";
        } else if ("open".equals(action)) {
            forbidden.setIsAllForbidden(true);
            msg = "管理员开启了全员禁言，只有群主和管理员才能发言";
        }

        boolean isManager = false;
        if (managerArr != null && managerArr.length > 0) {
            for (int i = 0; i < managerArr.length; i++) {
                try {
                    // An entry that is not a number is logged and skipped, so "12,abc,34" still
                    // matches user 12 or 34.
                    long mid = Long.parseLong(managerArr[i]);
                    if (BaseApplication.getUserId() == mid) {
                        isManager = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 管理员不受全员禁言限制，只为非管理员更新数据库群禁言信息
        if (!isManager) {
            // Mode 2 stores the all-member flag, separate from the single-member mode 1 used by
            // handleSingleShutup.
            ClubForbiddenHandler.saveClubForbidden2(forbidden, 2);
        }

        saveAndDispatchLocalMessage(30023, BaseApplication.getRoleIdByInterestId(iid), msg,
                ChatActivity.getClubChannelId(cid), date, id);
    }

    /**
     * Handles granting or removing manager status in a club. When this user's role is granted it,
     * the stored mute-all flag for that club is reset to false, in line with managers being exempt
     * from mute-all.
     */
    private static void handleAssignMaster(JSONObject dataObj, long date, long id) {
        long cid = dataObj.optLong("cid");
        long iid = dataObj.optLong("iid");
        long rid = dataObj.optLong("rid");
        String nickname = dataObj.optString("nickname");

        String msg = "";
        String action = dataObj.optString("action");
        if ("set".equals(action)) {
            if (rid == BaseApplication.getRoleIdByInterestId(iid)) {

                //重置管理员群禁言数据
                final ClubForbidden forbidden = new ClubForbidden();
                forbidden.setClubId(cid);
                forbidden.setMyRoleId(BaseApplication.getRoleIdByInterestId(iid));
                forbidden.setIsAllForbidden(false);
                ClubForbiddenHandler.saveClubForbidden2(forbidden, 2);

                msg = "你被授予了管理员身份";
            } else {
                msg = nickname + "被授予了管理员身份";
            }
        } else if ("unset".equals(action)) {
            // "unset" only changes the message text and does not touch the stored mute state.
            msg = rid == BaseApplication.getRoleIdByInterestId(iid) ? "你被取消了管理员身份" : nickname + "被取消了管理员身份";
        }

        saveAndDispatchLocalMessage(30022, BaseApplication.getRoleIdByInterestId(iid), msg,
                ChatActivity.getClubChannelId(cid), date, id);
    }

    /**
     * Calls onId on each chat listener with the role id. It is used after a feed notification is
     * saved, so listeners can refresh that role.
     */
    private static void notifyRoleUpdate(long id) {
        if (chatListeners != null) {
            for (IdListener listener : chatListeners) {
                listener.onId(id);
            }
        }
    }

    /**
     * Handles a club rename or new club image. It loops over every local club row with this id,
     * one per local role that joined, and updates that role's conversation.
     */
    private static void handleClubRename(JSONObject dataObj, long date, long id) {
        String clubName = dataObj.optString("clubName");
        String headImg = dataObj.optString("headImg");
        long cid = dataObj.optLong("cid");

        for (final LocalClub club : CircleHandler.getClubById(cid)) {
            final long rid = club.getRoleid();
            final String channelId = ChatActivity.getClubChannelId(cid);

            // A new name creates the role's conversation if it is missing, or renames the existing
            // one, and then writes a local "name changed" message.
            if (!TextUtils.isEmpty(clubName)) {
                // 更新会话名称
                if (ConversationHandler.getConversationByChannelId2(rid, channelId) == null) {
                    MessageConversation conversation = new MessageConversation();
                    conversation.setAvatar(club.getImgPath());
                    conversation.setRoleId(rid);
                    conversation.setType(3);
                    conversation.setChannelId(channelId);
                    conversation.setName(clubName);
                    conversation.setIsNotify(true);
                    conversation.setUnreadNumber(0);
                    conversation.setLatestMsgType(9);
                    conversation.setLatestMsgTime(TimeUtils.getCurrentTime());
                    conversation.setReceiveRoleId(BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId());
                    ConversationHandler.saveConversation2(conversation);
                } else {
                    ConversationHandler.updateConversationName2(rid, channelId, clubName);
                }

                saveAndDispatchLocalMessage(30010, rid, "圈子名称修改为" + clubName, channelId, date, id);
            }

            // A new image updates the club row. The conversation logo is changed only when a
            // conversation already exists, so an image-only event never creates one.
            if (!TextUtils.isEmpty(headImg)) {
                club.setImgPath(headImg);
                CircleHandler.updateClubImg(club);

                // 更新会话头像
                if (ConversationHandler.getConversationByChannelId2(rid, channelId) != null) {
                    ConversationHandler.updateConversationLogo2(rid, channelId, headImg);
                }
            }

            // Each role in the loop gets its own unread callback, whether or not anything changed
            // for it.
            notifyUnreadChanged(rid);
        }
    }

    /**
     * Tells every message receiver to refresh by calling onMessage with a null message and role 0.
     */
    private static void notifyUnreadRefresh() {
        if (messageReceivers.size() > 0) {
            for (int i = 0; i < messageReceivers.size(); i++) {
                messageReceivers.get(i).onMessage(null, 0L);
            }
        }
    }

    /**
     * Calls onSelect(roleId) on every unread listener.
     */
    private static void notifyUnreadChanged(long roleId) {
        if (unreadListeners.size() > 0) {
            for (int i = 0; i < unreadListeners.size(); i++) {
                unreadListeners.get(i).onSelect(roleId);
            }
        }
    }

    /**
     * Posts a notification that opens the app's launch activity with the extra
     * from=sourceSystemNotify. The notification id is the event id cast to int, so only the low 32
     * bits count; for example, 4294967297 becomes 1.
     */
    private static void showSystemNotice(final Bitmap bitmap, final String msg, final long id) {
        if (NotifySettings.isMsgNotifyEnabled()) {
            final long when = System.currentTimeMillis();

            // getLaunchIntentForPackage is asked for the service's own package.
            Intent notificationIntent = instance.getPackageManager().getLaunchIntentForPackage(instance.getPackageName());
            notificationIntent.putExtra("from", "sourceSystemNotify");

            PendingIntent contentIntent = PendingIntent.getActivity(instance, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(instance);
            builder.setContentTitle(msg).setSmallIcon(ResourceIds.DrawableRes2.ic_notify)
                    .setLargeIcon(bitmap)
                    .setWhen(when)
                    .setContentIntent(contentIntent)
                    .setTicker(msg);

            Notification notification =builder.build();

            notification.defaults = Notification.FLAG_AUTO_CANCEL;
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            // Alerts are added only inside the user's notify period and more than 3000 ms after
            // the last alert. A negative gap, as after a clock change, also passes. For example,
            // with the last alert at 10000, a notice at 12000 stays silent and one at 13500 alerts
            // and moves the mark to 13500.
            if (NotifySettings.isInNotifyPeriod()) {
                if (System.currentTimeMillis() - lastVibrateTime < 0
                        || System.currentTimeMillis() - lastVibrateTime > 3000) {
                    lastVibrateTime = System.currentTimeMillis();

                    if (NotifySettings.isShockNotifyEnabled()) {
                        // An Android vibration pattern of 0 ms delay, 250 ms on, 250 ms off, 250
                        // ms on.
                        notification.vibrate = new long[] { 0, 250, 250, 250 };
                    }

                    if (NotifySettings.isVoiceNotifyEnabled()) {
                        notification.defaults |= Notification.DEFAULT_SOUND;
                    }
                }
            }

            // A later notice with the same truncated id replaces this one.
            notificationManager.notify((int)id, notification);
        }
    }

    /**
     * Shows the notice only after the avatar has been loaded off the main thread. If the image
     * fails to load, no notification appears.
     */
    private static void showSystemNotification(String msg, String headImg, long id) {
        loadIconAndShowSystem(msg, headImg, id);
    }

    /**
     * Replaces any current checker. clearActiveChannelChecker clears it only for the same
     * instance, so one screen's teardown cannot drop a checker another screen set after it.
     */
    public static void setActiveChannelChecker(TextChecker checker) {
        activeChannelChecker = checker;
    }

    /**
     * Creates the list on first use and skips listeners that are already registered.
     */
    public static void addChatListener(IdListener listener) {
        if (chatListeners != null && !chatListeners.contains(listener)) {
            chatListeners.add(listener);
        }

        if (chatListeners == null) {
            chatListeners = new CopyOnWriteArrayList<>();
            chatListeners.add(listener);
        }
    }

    /**
     * Ignores null receivers and ones already registered.
     */
    public static void addMessageReceiver(MessageListener receiver) {
        if (receiver != null && !messageReceivers.contains(receiver)) {
            messageReceivers.add(receiver);
        }
    }

    /**
     * Only null is rejected, so the same listener can be added more than once.
     */
    public static void addUnreadListener(SelectListener unreadListener) {
        if (unreadListener != null) {
            unreadListeners.add(unreadListener);
        }
    }

    /**
     * Clears only when the current listener is this exact instance, so an older owner cannot
     * remove a newer one.
     */
    public static void clearSendResultListener(ProtocolListener listener) {
        if (sendResultListener == listener) {
            sendResultListener = null;
        }
    }

    public static void setSystemNoticeListener(SystemNoticeListener listener) {
        systemNoticeListener = listener;
    }

    /**
     * Called for syscodes 40010 to 40013 with the event's whole content object and the
     * friendListeners list, leaving the handling to the listener.
     */
    public interface SystemNoticeListener {
        void onSystemNotice(int syscode, JSONObject jsonObject, List<ListenerMarker> listeners);
    }

    /**
     * Runs on the Timer's background thread, first after 1 second and then every 15 seconds. Its
     * only job is to try connect2 again.
     */
    private class HeartbeatTask extends TimerTask {

        @Override
        public void run() {
            ChatService.connect2();
        }
    }

    /**
     * Network callback: when the network is up it connects, and when it is down it closes every
     * socket client.
     */
    @Override
    public void onResult(boolean isConnected, int type) {
        if (isConnected) {
            connect2();
        } else {
            MetallicaApi.Instance().closeAllClient();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers for network changes and captures the instance and main Handler. All three must be
     * set before any socket callback reaches the static helpers.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        NetworkReceiver.addListener(this);
        instance = this;
        mainHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks ChatManager to start the service again, using the instance that is being destroyed,
        // before it stops listening for network changes.
        ChatManager.startChatService(instance);
        NetworkReceiver.removeListener(this);
    }

    /**
     * Every start command cancels the old heartbeat and schedules a new one, first after 1000 ms
     * and then every 15000 ms. START_STICKY asks the system to recreate the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // The manager is fetched once and kept in a static field, so notifications posted from
        // static helpers can use it.
        if (notificationManager == null) {
            notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // A canceled TimerTask cannot be scheduled again, and Timer.schedule throws
        // IllegalStateException for a task that is already scheduled, so a fresh HeartbeatTask is
        // created each time.
        if (heartbeatTimer != null) {
            if (heartbeatTask != null) {
                heartbeatTask.cancel();
            }

            heartbeatTask = new HeartbeatTask();

            heartbeatTimer.schedule(heartbeatTask, 1000L, 15000L);
        }

        return START_STICKY;
    }

    /**
     * Ignores null and does not check for duplicates.
     */
    public static void addFriendListener(ListenerMarker listener) {
        if (listener != null) {
            friendListeners.add(listener);
        }
    }

    public static void addClubListener(LocalMessageListener listener) {
        if (listener != null) {
            clubListeners.add(listener);
        }
    }

    /**
     * Does nothing before the first addChatListener call, because the list is still null.
     */
    public static void removeChatListener(IdListener listener) {
        if (chatListeners != null && chatListeners.contains(listener)) {
            chatListeners.remove(listener);
        }
    }

    public static void removeMessageReceiver(MessageListener receiver) {
        if (receiver != null && messageReceivers.contains(receiver)) {
            messageReceivers.remove(receiver);
        }
    }

    public static void removeUnreadListener(SelectListener unreadListener) {
        if (unreadListener != null && unreadListeners.contains(unreadListener)) {
            unreadListeners.remove(unreadListener);
        }
    }

    public static void setSendResultListener(ProtocolListener listener) {
        sendResultListener = listener;
    }

    /**
     * Ignores null. ArrayList.remove removes only the first match when a listener was added twice.
     */
    public static void removeFriendListener(ListenerMarker listener) {
        if (listener != null) {
            friendListeners.remove(listener);
        }
    }

    public static void removeClubListener(LocalMessageListener listener) {
        if (listener != null && clubListeners.contains(listener)) {
            clubListeners.remove(listener);
        }
    }

    public static void clearActiveChannelChecker(TextChecker activeChannelChecker) {
        if (ChatService.activeChannelChecker == activeChannelChecker) {
            ChatService.activeChannelChecker = null;
        }
    }

    /**
     * Processes the offline batch from the connect reply. It marks every id read, then makes one
     * pass that handles events and collects chat messages per channel. It then drops messages
     * already stored, saves the rest, updates one conversation per channel from that channel's
     * newest message, and finally delivers messages and raises at most one chat notification.
     */
    private static void handleOfflineMessages(JSONArray dataArr) {
        List<Long> msgIds = new ArrayList<>();
        for (int i = 0; i < dataArr.length(); i++) {
            // Ids are collected for every entry, whatever its flag, so event entries are marked
            // read too.
            msgIds.add(Long.valueOf(dataArr.optJSONObject(i).optLong("id")));
        }
        if (msgIds.size() > 0) {
            ChatManager.updateReadFlags(msgIds);
        }

        boolean hasCurrentRoleMsg = false;
        MessageObj firstObj = null;
        // 当前正在查看的会话中的消息，按id升序排列
        List<MessageObj> activeChannelMessages = new ArrayList<>();
        List<MessageObj> messages = new ArrayList<>();
        // 每个会话最新的一条消息
        final Map<String, MessageObj> latestMessages = new HashMap<>();
        // 每个会话中@自己的消息id，以逗号分隔
        final Map<String, String> atMsgIds = new HashMap<>();
        // 每个会话的离线消息数
        final Map<String, Integer> msgCounts = new HashMap<>();

        for (int i = 0; i < dataArr.length(); i++) {
            JSONObject dataObj = dataArr.optJSONObject(i);
            switch (dataObj.optInt("flag")) {
                case 1: {
                    MessageObj msg = GsonUtil.gson.fromJson(dataObj.toString(), MessageObj.class);
                    // For a type MsgTypeChecker flags as invalid, the raw body JSON is kept in
                    // unknownTypeBody. loadAvatarAndNotify later reads that field when it parses
                    // GXParams.
                    if (MsgTypeChecker.isInvalidMsgType(msg.content.body.type)) {
                        try {
                            msg.content.body.unknownTypeBody = dataObj.optJSONObject("content")
                                    .optJSONObject("body").toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // firstObj is a separate parse from msg, so the edits below do not reach it.
                    // It is the first flag-1 message from someone else that targets the current
                    // role in a conversation with notifications on. Later messages never replace it, so a
                    // batch raises at most one chat notification.
                    if (!hasCurrentRoleMsg) {
                        firstObj = GsonUtil.gson.fromJson(dataObj.toString(), MessageObj.class);
                        firstObj.myRoleId = ChatIdUtils.getTargetId(firstObj);
                        // The target role must be the role in use, the sender must be someone
                        // else, and the conversation must have notifications on. Otherwise the
                        // candidate is dropped and the next message is tried.
                        if (firstObj.myRoleId.longValue() == BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId()
                                && firstObj.content.sender.uid != BaseApplication.getUserId()
                                && ConversationHandler.isConversationNotify(firstObj.myRoleId, firstObj.content.cid)) {
                            hasCurrentRoleMsg = true;
                        } else {
                            firstObj = null;
                        }
                    }

                    // Mentions are collected only for messages with text, a scope other than 1 and
                    // a non-empty mention list.
                    if (msg.content.body.text != null && msg.scope != 1 && msg.content.body.atList != null
                            && msg.content.body.atList.size() > 0) {
                        for (Long uid : msg.content.body.atList) {
                            long atUid = uid;
                            // An entry equal to this user's uid counts, and so does -1 when the
                            // sender is someone else. The break makes sure a message that matches
                            // both is recorded once.
                            if (atUid == BaseApplication.getUserId() || (atUid == -1L
                                    && msg.content.sender.uid != BaseApplication.getUserId())) {
                                String ids = atMsgIds.get(msg.content.cid);
                                if (ids != null && ids.trim().length() > 0) {
                                    // Ids build up per channel as a comma-separated string; for
                                    // example, mentions in messages 101 and then 105 give
                                    // "101,105".
                                    atMsgIds.put(msg.content.cid, ids + "," + msg.id);
                                } else {
                                    atMsgIds.put(msg.content.cid, String.valueOf(msg.id));
                                }
                                break;
                            }
                        }
                    }

                    msg.myRoleId = ChatIdUtils.getTargetId(msg);
                    if (msg.content.sender.uid != BaseApplication.getUserId()) {
                        // For other people's messages, the server date becomes the tempID and the
                        // body time, the same rule markSendSuccess applies.
                        msg.content.tempID = msg.date;
                        msg.content.body.time = msg.date;
                    }
                    msg.content.body.isSendingSuccess = true;
                    msg.content.body.isFileUploadSuccess = true;
                    msg.content.body.isShowFailureIcon = false;
                    // The show-time flag is set against the previous message in batch order across
                    // all channels, not within the same channel. The first message of the batch
                    // always shows its time.
                    if (messages.size() != 0 && !CommonUtils.needShowTime(msg.date, messages.get(messages.size() - 1).date)) {
                        msg.content.body.isShowSendTime = false;
                    } else {
                        msg.content.body.isShowSendTime = true;
                    }
                    messages.add(msg);

                    if (activeChannelChecker != null && activeChannelChecker.check(msg.content.cid)) {
                        int index = 0;
                        // Keeps the messages for the channel on screen sorted by id; for example,
                        // ids arriving as 7, 5, 9 end up as [5, 7, 9].
                        while (index < activeChannelMessages.size() && msg.id > activeChannelMessages.get(index).id) {
                            index++;
                        }
                        activeChannelMessages.add(index, msg);
                    }

                    MessageObj latest = latestMessages.get(msg.content.cid);
                    // The newest message is the one with the highest id, not the last one to
                    // arrive.
                    if (latest == null || msg.id > latest.id) {
                        latestMessages.put(msg.content.cid, msg);
                    }

                    Integer count = msgCounts.get(msg.content.cid);
                    if (count == null) {
                        msgCounts.put(msg.content.cid, 1);
                    } else {
                        msgCounts.put(msg.content.cid, count.intValue() + 1);
                    }
                    break;
                }
                case 2:
                    // Events are handled right away in batch order with isFirst true. That is the
                    // only route on which syscode 1 forces a logout.
                    handleServerEvent(dataObj.toString(), true);
                    break;
                default:
                    break;
            }
        }

        if (messages.size() > 0) {
            List<Long> ids = new ArrayList<>();
            for (MessageObj msg : messages) {
                ids.add(Long.valueOf(msg.id));
            }
            // Asks the database which of the batch ids are already stored, so that a batch
            // delivered twice is not stored or counted twice.
            List<Long> existingIds = MessageHelper.getMessageIdList2(ids);
            if (firstObj != null && firstObj.myRoleId.longValue() != BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId()) {
                updateRedDot(firstObj.myRoleId, true);
            }
            // 去掉本地已存在的消息
            if (existingIds != null && existingIds.size() > 0) {
                Iterator<MessageObj> iterator = messages.iterator();
                while (iterator.hasNext()) {
                    MessageObj msg = iterator.next();
                    for (Long existingId : existingIds) {
                        if (msg.id == existingId.longValue()) {
                            iterator.remove();
                            activeChannelMessages.remove(msg);
                            Integer count = msgCounts.get(msg.content.cid);
                            if (count != null && count.intValue() > 1) {
                                msgCounts.put(msg.content.cid, count.intValue() - 1);
                            } else {
                                msgCounts.remove(msg.content.cid);
                                latestMessages.remove(msg.content.cid);
                            }
                            break;
                        }
                    }
                }
            }
            // Only messages not already in the database are saved.
            MessageHelper.saveMessages(messages);
        }

        // Updates each channel once, using its newest message and its remaining count.
        for (Map.Entry<String, MessageObj> entry : latestMessages.entrySet()) {
            final MessageObj latestMsg = entry.getValue();
            final boolean isAtSelf = atMsgIds.containsKey(latestMsg.content.cid);
            switch (latestMsg.scope) {
                case 1:
                case 5: {
                    MessageConversation conversation = ConversationHandler.getConversationByChannelId2(latestMsg.myRoleId, latestMsg.content.cid);
                    if (conversation == null) {
                        // A missing conversation is created with the batch count as its unread
                        // number.
                        createConversation(latestMsg, true, msgCounts.get(latestMsg.content.cid).intValue());
                        break;
                    }
                    // When the newest message is from someone else and its channel is not on
                    // screen, the batch count is added to the stored unread count; for example, 2
                    // stored plus 3 new gives 5. Otherwise the unread count becomes 0. With sender
                    // uid 1000 the receive role is the message's role; otherwise it is the role in
                    // use.
                    if (BaseApplication.getUserId() != latestMsg.content.sender.uid
                            && (activeChannelChecker == null || !activeChannelChecker.check(latestMsg.content.cid))) {
                        ConversationHandler.updateConversationLatestInfo2(latestMsg.myRoleId, latestMsg.content.cid, latestMsg.date,
                                ChatManager.getMessageSummary(latestMsg), latestMsg.content.body.type,
                                msgCounts.get(latestMsg.content.cid).intValue() + conversation.getUnreadNumber(), false, null,
                                latestMsg.content.sender.uid == 1000L ? latestMsg.myRoleId.longValue()
                                        : BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId());
                        break;
                    }
                    ConversationHandler.updateConversationLatestInfo2(latestMsg.myRoleId, latestMsg.content.cid, latestMsg.date,
                            ChatManager.getMessageSummary(latestMsg), latestMsg.content.body.type, 0, false, null,
                            latestMsg.content.sender.uid == 1000L ? latestMsg.myRoleId.longValue()
                                    : BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId());
                    break;
                }
                case 2: {
                    MessageConversation conversation = ConversationHandler.getConversationByChannelId2(latestMsg.myRoleId, latestMsg.content.cid);
                    if (conversation == null) {
                        try {
                            // Scope 2 with no local conversation needs channel info from the
                            // server first. The callback checks for the conversation again,
                            // because one may have been created while the request was pending.
                            ChatManager.getChannelInfo(new JSONObject().put("cid", latestMsg.content.cid), new OnDataHandler() {

                                @Override
                                public void onData(MetallicaMessage.Message message) {
                                    MessageGroupCreateResult groupResult = GsonUtil.fromJson(message.getBodyJson().toString(), MessageGroupCreateResult.class);

                                    if (groupResult.code == 200) {
                                        MessageConversation messageConversation = ConversationHandler.getConversationByChannelId2(latestMsg.myRoleId, latestMsg.content.cid);
                                        if (messageConversation == null) {
                                            MessageConversation conversation = new MessageConversation();
                                            conversation.setAvatar(groupResult.logo);
                                            conversation.setRoleId(latestMsg.myRoleId);
                                            conversation.setType(latestMsg.scope);
                                            conversation.setChannelId(latestMsg.content.cid);
                                            conversation.setName("");
                                            conversation.setIsNotify(true);
                                            // The unread count of a new conversation is taken from
                                            // the stored messages, which already include this
                                            // batch after saveMessages, instead of from msgCounts.
                                            conversation.setUnreadNumber(MessageHelper.getUnReadMessageCount2(latestMsg.myRoleId, latestMsg.content.cid));
                                            conversation.setLatestMsgType(latestMsg.content.body.type);
                                            conversation.setLatestMsgTime(latestMsg.date);
                                            conversation.setLatestMsgDesc(ChatManager.getMessageSummary(latestMsg));
                                            conversation.setIsMentioned(isAtSelf);
                                            conversation.setReceiveRoleId(BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId());

                                            if (isAtSelf) {
                                                conversation.setAtMsgIdList(atMsgIds.get(latestMsg.content.cid));
                                            }

                                            if (TextUtils.isEmpty(groupResult.channel_name)) {
                                                // An unnamed group is named after the other members
                                                // joined by "、", and the trailing separator is
                                                // removed; for example, members me, B and C give
                                                // "B、C".
                                                for (int i = 0; i < groupResult.members.size(); i++) {
                                                    if (groupResult.members.get(i).uid != BaseApplication.getUserId())
                                                        conversation.setName(conversation.getName() + groupResult.members.get(i).nick_name + "、");
                                                }
                                                conversation.setName(conversation.getName().substring(0, conversation.getName().length() - 1));
                                            } else {
                                                conversation.setName(groupResult.channel_name);
                                            }

                                            ConversationHandler.saveConversation2(conversation);
                                        } else {
                                            if (isAtSelf) {
                                                if (messageConversation.getAtMsgIdList() != null && messageConversation.getAtMsgIdList().trim().length() > 0) {
                                                    messageConversation.setAtMsgIdList(messageConversation.getAtMsgIdList() + "," + atMsgIds.get(latestMsg.content.cid));
                                                } else {
                                                    messageConversation.setAtMsgIdList(atMsgIds.get(latestMsg.content.cid));
                                                }
                                            }

                                            // The conversation already existed by the time the
                                            // reply arrived, so the batch count is added to its
                                            // unread number. Passing true keeps updateUnreadCount
                                            // from dispatching messages that were already saved.
                                            updateUnreadCount(latestMsg, messageConversation, true, isAtSelf,
                                                    msgCounts.get(latestMsg.content.cid).intValue() + messageConversation.getUnreadNumber());
                                        }
                                        notifyUnreadChanged(latestMsg.myRoleId);
                                        notifyUnreadRefresh();
                                    }
                                }
                            });
                        } catch (JSONException e) {

                        }
                        break;
                    }
                    // New mention ids are appended to any list already stored, separated by a
                    // comma.
                    if (isAtSelf) {
                        if (conversation.getAtMsgIdList() != null && conversation.getAtMsgIdList().trim().length() > 0) {
                            conversation.setAtMsgIdList(conversation.getAtMsgIdList() + "," + atMsgIds.get(latestMsg.content.cid));
                        } else {
                            conversation.setAtMsgIdList(atMsgIds.get(latestMsg.content.cid));
                        }
                    }
                    updateUnreadCount(latestMsg, conversation, true, isAtSelf,
                            msgCounts.get(latestMsg.content.cid).intValue() + conversation.getUnreadNumber());
                    break;
                }
                case 3: {
                    MessageConversation conversation = ConversationHandler.getConversationByChannelId2(latestMsg.myRoleId, latestMsg.content.cid);
                    if (conversation == null) {
                        try {
                            // Scope 3 follows the same steps as scope 2, except that it parses
                            // MessageClubInfo and takes the name from channel_name.
                            ChatManager.getChannelInfo(new JSONObject().put("cid", latestMsg.content.cid), new OnDataHandler() {

                                @Override
                                public void onData(MetallicaMessage.Message message) {
                                    MessageClubInfo clubInfo = GsonUtil.fromJson(message.getBodyJson().toString(), MessageClubInfo.class);

                                    if (clubInfo.code == 200) {
                                        MessageConversation messageConversation = ConversationHandler.getConversationByChannelId2(latestMsg.myRoleId, latestMsg.content.cid);
                                        if (messageConversation == null) {
                                            MessageConversation conversation = new MessageConversation();
                                            conversation.setAvatar(clubInfo.logo);
                                            conversation.setRoleId(latestMsg.myRoleId);
                                            conversation.setType(latestMsg.scope);
                                            conversation.setChannelId(latestMsg.content.cid);
                                            conversation.setName(clubInfo.channel_name);
                                            conversation.setIsNotify(true);
                                            conversation.setUnreadNumber(MessageHelper.getUnReadMessageCount2(latestMsg.myRoleId, latestMsg.content.cid));
                                            conversation.setLatestMsgType(latestMsg.content.body.type);
                                            conversation.setLatestMsgTime(latestMsg.date);
                                            conversation.setLatestMsgDesc(ChatManager.getMessageSummary(latestMsg));
                                            conversation.setIsMentioned(isAtSelf);
                                            conversation.setReceiveRoleId(BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId());

                                            if (isAtSelf) {
                                                conversation.setAtMsgIdList(atMsgIds.get(latestMsg.content.cid));
                                            }
                                            ConversationHandler.saveConversation2(conversation);
                                        } else {
                                            if (isAtSelf) {
                                                if (messageConversation.getAtMsgIdList() != null && messageConversation.getAtMsgIdList().trim().length() > 0) {
                                                    messageConversation.setAtMsgIdList(messageConversation.getAtMsgIdList() + "," + atMsgIds.get(latestMsg.content.cid));
                                                } else {
                                                    messageConversation.setAtMsgIdList(atMsgIds.get(latestMsg.content.cid));
                                                }
                                            }

                                            updateUnreadCount(latestMsg, messageConversation, true, isAtSelf,
                                                    msgCounts.get(latestMsg.content.cid).intValue() + messageConversation.getUnreadNumber());
                                        }
                                        notifyUnreadChanged(latestMsg.myRoleId);
                                        notifyUnreadRefresh();
                                    }
                                }
                            });
                        } catch (JSONException e) {

                        }
                        break;
                    }
                    if (isAtSelf) {
                        if (conversation.getAtMsgIdList() != null && conversation.getAtMsgIdList().trim().length() > 0) {
                            conversation.setAtMsgIdList(conversation.getAtMsgIdList() + "," + atMsgIds.get(latestMsg.content.cid));
                        } else {
                            conversation.setAtMsgIdList(atMsgIds.get(latestMsg.content.cid));
                        }
                    }
                    updateUnreadCount(latestMsg, conversation, true, isAtSelf,
                            msgCounts.get(latestMsg.content.cid).intValue() + conversation.getUnreadNumber());
                    break;
                }
                default:
                    break;
            }
        }

        // Messages are delivered to receivers only when a qualifying first message was found. Each
        // receiver then gets the on-screen channel's messages in ascending id order, or a plain
        // refresh when none belong to that channel.
        if (hasCurrentRoleMsg && firstObj != null) {
            if (BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId() == firstObj.myRoleId.longValue()) {
                // Re-reads the conversation and loads the avatar, which may lead to one chat
                // notification for the whole batch.
                updateConversation(firstObj, true);
            }
            if (activeChannelMessages.size() > 0) {
                for (int i = 0; i < activeChannelMessages.size(); i++) {
                    if (messageReceivers.size() > 0) {
                        for (int j = 0; j < messageReceivers.size(); j++) {
                            MessageListener receiver = messageReceivers.get(j);
                            MessageObj msg = activeChannelMessages.get(i);
                            receiver.onMessage(msg, msg.myRoleId);
                        }
                    }
                }
            } else {
                notifyUnreadRefresh();
            }
            notifyUnreadChanged(firstObj.myRoleId);
        } else {
            // Without a qualifying message, receivers only get a refresh, even if the channel on
            // screen received messages.
            notifyUnreadRefresh();
        }

        // Tells the main screen that offline processing is finished. It is sent whether or not the
        // batch held any chat messages.
        Intent intent = new Intent("com.zenvolio.IndexActivity.offline_msg_deal_done");
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * Parses an event and switches on content.syscode. Handlers get a named sub-object of
     * content.arguments. A missing key read with getJSONObject throws JSONException, which the
     * catch at the end swallows, so that event is ignored; keys read with optJSONObject reach the
     * handler as null.
     */
    private static void handleServerEvent(String data, boolean isFirst) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            long id = jsonObject.optLong("id");
            long date = jsonObject.optLong("date");

            JSONObject contentObj = jsonObject.optJSONObject("content");
            int syscode = contentObj.optInt("syscode");

            JSONObject dataObj = contentObj.optJSONObject("arguments");
            // For the group events 10001 to 10004, the arguments' cid string is used directly as
            // the channel id.
            String cid = dataObj.optString("cid");

            switch (syscode) {
                case 1:
                    // Only an offline event forces logout, because live pushes pass false.
                    if (isFirst) {
                        CommonUtils.showToast(instance, "在其他设备登陆");
                        BaseApplication.setAccessToken(null);
                        CommonUtils.logout();
                    }
                    break;
                case 10001:
                    handleGroupInvite(dataObj, cid, date, id);
                    break;
                case 10002:
                    handleGroupQuit(dataObj, cid, date, id);
                    break;
                case 10003:
                    handleGroupRename(dataObj, cid, date, id);
                    break;
                case 10004:
                    handleGroupKick(dataObj, cid, date, id);
                    break;
                case 30001:
                    handleFriendRequest(30001, dataObj.getJSONObject("applyFriend"), id);
                    break;
                case 30002:
                    handleApplyFriend(30002, dataObj.getJSONObject("applyJoinClub"));
                    break;
                case 30003:
                    handleAcceptFriend(dataObj.getJSONObject("acceptFriendApply"));
                    break;
                case 30004:
                    handleJoinClub(30004, dataObj.getJSONObject("acceptJoinClub"), date, id);
                    break;
                case 30005:
                    handleKickMember(dataObj.getJSONObject("kickClubMember"), date, id);
                    break;
                case 30006:
                    // Syscode 30006 goes to handleClubRoleRefreshUpdate, which updates a contact's
                    // profile, while 30012 goes to handleClubRoleRefresh, which syncs the friend
                    // list.
                    handleClubRoleRefreshUpdate(dataObj.getJSONObject("updateRole"));
                    break;
                case 30007:
                    handleClubMemberQuit(30007, dataObj.getJSONObject("removeClubMember"), date, id);
                    break;
                case 30008:
                    handleSystemFriend(30008, dataObj.getJSONObject("acceptFriendApply"));
                    break;
                case 30009: //邀请加入圈子的通知
                    handleInviteClub(dataObj.getJSONObject("inviteClub"));
                    break;
                case 30010:
                    handleClubRename(dataObj.getJSONObject("updateClub"), date, id);
                    break;
                case 30011:  //手机通讯录好友通知
                    handleAddPhoneContact(dataObj.getJSONObject("RecommendUserMobileContacts"));
                    break;
                case 30012:
                    handleClubRoleRefresh(dataObj.optJSONObject("refreshFriendList"));
                    break;
                case 30041:
                    handleDepartmentRefresh(dataObj.optJSONObject("refreshDepartment"));
                    break;
                case 30013:
                    handleContactAccepted(dataObj.getJSONObject("acceptFriendApply"));
                    break;
                case 30021:
                    handleCircleNotice(dataObj.optJSONObject("updateClub"));
                    break;
                case 30022:
                    handleAssignMaster(dataObj.getJSONObject("assignMaster"), date, id);
                    break;
                case 30023:
                    handleAllShutup(dataObj.getJSONObject("allShutup"), date, id);
                    break;
                case 30024:
                    handleSingleShutup(dataObj.getJSONObject("oneShutup"), date, id);
                    break;
                case 30031: { //角色信息变更
                    JSONObject roleUpdateObj = dataObj.optJSONObject("info");

                    long flag = roleUpdateObj.optLong("flag"); //flag字段标识本次变更的信息

                    UserRole role = BaseApplication.getUserRoleById(roleUpdateObj.optLong("rid"));
                    // The change flag is stored only on a role already known to BaseApplication;
                    // unknown roles are ignored.
                    if (role != null) {
                        role.setFlag(flag);
                        BaseApplication.updateRole(role);
                    }
                    break;
                }
                case 30032: { //角色在圈子中的信息变更
                    JSONObject clubRoleUpdateObj = dataObj.optJSONObject("updateRole");
                    UserRole clubUserRole = GsonUtil.gson.fromJson(clubRoleUpdateObj.toString(), UserRole.class);

                    UserRole lastRole = BaseApplication.getUserRoleById(clubRoleUpdateObj.optLong("id"));
                    if (lastRole != null && clubUserRole != null) {
                        // The role parsed from the event replaces the cached one but keeps the
                        // cached interest, which the event does not carry.
                        clubUserRole.setInterest(lastRole.getInterest());

                        BaseApplication.updateRole(clubUserRole);
                    }
                    break;
                }
                case 30033: {
                    LogUtil2.logError("ChatService", "MONITOR_UPDATE");

                    JSONObject monitorObj = dataObj.optJSONObject("info");
                    MonitorBean monitor = GsonUtil.gson.fromJson(monitorObj.toString(), MonitorBean.class);

                    Intent updateIntent = new Intent("com.zenvolio.core.video.live.LiveRecorderActivity.MONITOR_UPDATE");
                    // Sends the parsed MonitorBean as the "data" extra of a local broadcast;
                    // syscode 30035 does the same on its own action.
                    updateIntent.putExtra("data", monitor);
                    LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(updateIntent);
                    break;
                }
                case 30035: {
                    JSONObject obj = dataObj.optJSONObject("info");
                    MonitorBean monitorClose = GsonUtil.gson.fromJson(obj.toString(), MonitorBean.class);

                    Intent closeIntent = new Intent("com.zenvolio.core.video.live.LiveRecorderActivity.VIDEO_COLSE");
                    closeIntent.putExtra("data", monitorClose);
                    LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(closeIntent);
                    break;
                }
                case 40002: //信息流通知
                    handleFeedNotify(dataObj.getJSONObject("feedNotify"), date, id);
                    break;
                case 40003: //文章评论回复评论通知
                    // commentNotify arrives as a JSON string, not an object. When it is missing,
                    // optString gives "" and the JSONObject constructor throws, which the outer
                    // catch swallows.
                    handleCommentNotify(new JSONObject(dataObj.optString("commentNotify")), id);
                    break;
                case 40004: { //视频通知
                    JSONObject videoJson = dataObj.getJSONObject("videoNotify");
                    String senderName = videoJson.optString("senderName");
                    String content = "";
                    // Types 2 and 6 produce notification text. Any other type still shows a video
                    // notification, with an empty title.
                    if (videoJson.getInt("type") == 2) {
                        content = String.format("%s评论了你的视频", senderName);
                    } else if (videoJson.getInt("type") == 6) {
                        content = String.format("%s发起了禅修", senderName);
                    }
                    showVideoNotification(content, videoJson.optString("roomNo"));
                    break;
                }
                case 40010:
                case 40011:
                case 40012:
                case 40013:
                    if (systemNoticeListener != null) {
                        systemNoticeListener.onSystemNotice(syscode, contentObj, friendListeners);
                    }
                    break;
                case 50003:
                    // Records in preferences that the menu has been shown and tells the main
                    // screen to show it.
                    PrefsUtil.putBoolean3("is_menu_have_showed", true);

                    LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("com.zenvolio.IndexActivity.LEFT_TOP_MENU_SHOW"));

                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
        }

    }


    /**
     * Saves an article-comment reply as unread and notifies its listeners. It then raises the red
     * dot for the receiving role and posts a system notification with the sender's avatar.
     */
    private static void handleCommentNotify(JSONObject json, long id) {
        ArticleCommentNotify commentNOtify = new ArticleCommentNotify();

        commentNOtify.setType(json.optInt("type"));
        commentNOtify.setContent(json.optString("content"));
        commentNOtify.setSenderId(json.optLong("senderId"));
        commentNOtify.setSenderImg(json.optString("senderImg"));
        commentNOtify.setSenderName(json.optString("senderName"));
        commentNOtify.setKeyPoint(json.optString("keyPoint"));
        commentNOtify.setToRid(json.optLong("toRid"));
        commentNOtify.setNotifyDesc(json.optString("notifyDesc"));
        commentNOtify.setTitle(json.optString("title"));
        commentNOtify.setCommentId(json.optLong("commentId"));
        commentNOtify.setCommentTime(json.optLong("commentTime"));

        commentNOtify.setIsRead(false);

        ArticleCommentNotifyHandler.saveCommentNotify2(commentNOtify);
        ArticleCommentNotifyHandler.notifyListeners(commentNOtify);

        updateRedDot(json.optLong("toRid"), false);

        showSystemNotification(json.optString("senderName") + "回复了你的资讯评论", json.optString("senderImg"), id);
    }


    /**
     * Saves a feed notification stamped with the event date. Listeners and chat listeners are told
     * only when the save reports success, but the red dot is raised either way.
     */
    private static void handleFeedNotify(JSONObject json, long date, long id) {
        FeedNotifyBean feedNotifyBean = new FeedNotifyBean();

        feedNotifyBean.setType(json.optInt("type"));
        feedNotifyBean.setContent(json.optString("content"));
        feedNotifyBean.setSenderImg(json.optString("senderImg"));
        feedNotifyBean.setSenderName(json.optString("senderName"));
        feedNotifyBean.setNotifyDesc(json.optString("notifyDesc"));
        if (feedNotifyBean.getNotifyDesc() == null) {
            feedNotifyBean.setNotifyDesc("");
        }
        feedNotifyBean.setRid(json.optLong("toRid"));
        feedNotifyBean.setFeedId(json.optLong("feedId"));
        feedNotifyBean.setFeedType(json.optInt("feedType"));
        feedNotifyBean.setSenderId(json.optLong("senderId"));
        feedNotifyBean.setTime(date);

        if (FeedNotifyHandler.getInstance().saveFeedNotify2(feedNotifyBean)) {
            FeedNotifyHandler.getInstance().notifyListeners(feedNotifyBean, feedNotifyBean.getRid());
            notifyRoleUpdate(feedNotifyBean.getRid());
        }

        updateRedDot(feedNotifyBean.getRid(), false);

        String msg = json.optString("senderName");
        int type = json.optInt("type");
        // Types 1, 2 and 3 each add their own phrase to the sender name. Other types leave just
        // the name, and the check below then skips the notification.
        switch (type) {
            case 1:
                msg = msg + "提醒你看新鲜事";
                break;
            case 2:
                msg = msg + "评论了你的动态";
                break;
            case 3:
                msg = msg + "回复了你的评论";
                break;
            default:
                break;
        }

        if (type == 1 || type == 2 || type == 3) {
            showSystemNotification(msg, json.optString("senderImg"), id);
        }
    }

    /**
     * Refreshes a cached club notice, but only one already cached under "club_noitce_" plus role
     * plus "_" plus club id. When the interest maps to role 0, the role in use is taken instead;
     * for example, current role 55 and club 9 give "club_noitce_55_9".
     */
    private static void handleCircleNotice(JSONObject json) {
        CircleNotice notice = new CircleNotice();
        notice.setNoticeTime(json.optLong("noticeTime"));
        notice.setAnnouncement(json.optString("notice"));
        notice.setNoticeImg(json.optString("noticeImg"));

        long roleId = BaseApplication.getRoleIdByInterestId(json.optLong("iid"));
        String key = "club_noitce_"
                + (roleId == 0L ? BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId() : roleId)
                + "_" + json.optLong("cid");

        String cachedNotice = PrefsUtil.getString(key, null);
        if (cachedNotice != null) {
            CircleNotice lastNotice = GsonUtil.gson.fromJson(cachedNotice, CircleNotice.class);
            // 公告未更新时保留原有的已读和自动弹出状态
            if (lastNotice != null && notice.getNoticeTime() <= lastNotice.getNoticeTime()) {
                notice.setIsUnRead(lastNotice.isUnRead());
                notice.setIsAutoShow(lastNotice.isAutoShow());
            } else {
                notice.setIsUnRead(true);
                notice.setIsAutoShow(true);
            }

            PrefsUtil.putString(key, GsonUtil.toJson(notice));

            Intent intent = new Intent("com.zenvolio.app.chat.ChatActivity.CIRCLE_NOTICE_UPDATE");
            LocalBroadcastManager.getInstance(instance).sendBroadcast(intent);
        }
    }

    /**
     * Uses an AsyncTask so the blocking Glide load runs on a background thread and the
     * notification is posted from onPostExecute on the main thread.
     */
    private static void loadIconAndShowSystem(final String msg, final String headImg, final long id) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {

                return decodeAvatar((String[])objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                notifyWithBitmap((Bitmap)o);
            }

            protected Bitmap decodeAvatar(String... params) {
                Bitmap bitmap = null;
                try {
                    int targetSize = instance.getResources().getDimensionPixelSize(
                            ResourceIds.Dimens.avatar_size_normal);

                    // A null avatar URL is replaced by "" before it is resized and loaded.
                    if (params[0] == null) {
                        params[0] = "";
                    }

                    // Glide's get() blocks until the image is ready or fails. Interruption and
                    // load failure are logged and leave the bitmap null.
                    bitmap = Glide.with(instance).
                            load(CommonUtils.getResizedUrl(params[0], targetSize, targetSize)).
                            asBitmap().
                            into(targetSize, targetSize).
                            get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                return bitmap;
            }

            protected void notifyWithBitmap(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                // No notification is posted when no bitmap was produced.
                if (bitmap != null) {
                    showSystemNotice(bitmap, msg, id);
                }
            }
        }.execute(new String[]{headImg});
    }

    /**
     * Handles one live chat message. It drops the user's own messages, keeps the raw body of
     * unrecognised types, may open ReceiveGXActivity for type 15, detects mentions, and then
     * updates or creates the conversation by scope before dispatching.
     */
    private static void dealChatMessage(String data, final boolean isAppStartOn) {

        final MessageObj obj = GsonUtil.gson.fromJson(data, MessageObj.class);

        // Messages echoed back from this user are dropped before any parsing or database work.
        if (obj.content.sender.uid == BaseApplication.getUserId()) { //本人发出的消息，直接丢弃
            return;
        }

        if (MsgTypeChecker.isInvalidMsgType(obj.content.body.type)) {
            try {
                JSONObject unknownTypeBody = new JSONObject(data);
                obj.content.body.unknownTypeBody = unknownTypeBody.optJSONObject("content").optJSONObject("body").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The parse reads unknownTypeBody, which is filled above only when MsgTypeChecker reports
        // the type as invalid.
        if (obj.content.body.type == 15) {
            Log.i("ChatService", "dealChatMessage: " + obj.content.body.unknownTypeBody);

            GXParams params = new Gson().fromJson(obj.content.body.unknownTypeBody, GXParams.class);
            params.isNeedAdd();

            boolean isJoined = false;

            // A user already in the join list is never sent to the receive screen again.
            for (GroupChatMember groupChatMember : params.getJoinUserIds ()) {
                if (groupChatMember.uid == BaseApplication.getUserId ()) {
                    isJoined = true;
                    break;
                }
            }

            // 未收取、被选中且未关闭时，弹出收取界面
            if (!isJoined) {
                for (GroupChatMember groupChatMember : params.getSelectUserIds ()) {
                    // The screen opens only for a user in the select list whose params are not
                    // closed, and the break stops it from opening twice.
                    if (groupChatMember.uid == BaseApplication.getUserId () && !params.isClose ()) {
                        Intent intent = new Intent(instance, ReceiveGXActivity.class);
                        // NEW_TASK is required to start an activity from a Service context.
                        intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);

                        intent.putExtra ("gxParams", new Gson().toJson (params));
                        intent.putExtra ("channelId", obj.content.cid);
                        instance.startActivity (intent);
                        break;
                    }
                }
            }
        }

        obj.myRoleId = ChatIdUtils.getTargetId(obj);

        boolean isAtSelf = false;// 是否@自己

        if (obj.content.body.text != null && obj.content.body.atList != null && obj.content.body.atList.size() > 0) {
            for (Long uid : obj.content.body.atList) {
                // Unlike the offline path, no scope check is made here, and -1 counts only when
                // the sender is someone else.
                if (uid.longValue() == BaseApplication.getUserId() || (uid == -1 && obj.content.sender.uid != BaseApplication.getUserId())) {
                    isAtSelf = true;
                    break;
                }
            }
        }

        switch (obj.scope) {
            case 1:
            case 5: {
                //根据channelId查询会话信息
                final MessageConversation conversation = ConversationHandler.getConversationByChannelId2(obj.myRoleId, obj.content.cid);
                if (conversation == null) { //未找到会话，则新增会话
                    // Creates only the conversation row, with one unread. The message row is saved
                    // later when dispatchMessage runs markSendSuccess.
                    saveMessage(obj);
                } else if (BaseApplication.getUserId() != obj.content.sender.uid &&
                        (activeChannelChecker == null || !activeChannelChecker.check(obj.content.cid))) {
                    // One live message adds exactly one to the stored unread count, unless its
                    // channel is on screen.
                    final int newUnreadNumber = conversation.getUnreadNumber() + 1; //更新角色在会话中的未读数量

                    //更新会话最近一条消息的数据
                    ConversationHandler.updateConversationLatestInfo2(obj.myRoleId, obj.content.cid, obj.date,
                            ChatManager.getMessageSummary(obj), obj.content.body.type, newUnreadNumber, false, null
                            , obj.content.sender.uid == 1000 ? obj.myRoleId : BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId()
                    );
                } else { //当前用户正在操作该会话，则无需更新未读数量
                    ConversationHandler.updateConversationLatestInfo2(obj.myRoleId, obj.content.cid, obj.date,
                            ChatManager.getMessageSummary(obj), obj.content.body.type, 0, false, null
                            , obj.content.sender.uid == 1000 ? obj.myRoleId : BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId()
                    );
                }

                // True lets dispatchMessage consider a notification for this message.
                dispatchMessage(obj, true, isAppStartOn);
                break;
            }
            case 2: {
                final MessageConversation groupConversation = ConversationHandler.getConversationByChannelId2(obj.myRoleId, obj.content.cid);
                if (groupConversation == null) {
                    final boolean finalIsAtSelf = isAtSelf;
                    try {
                        // A group with no local conversation needs server channel info. The
                        // message is saved and dispatched only when the reply arrives.
                        ChatManager.getChannelInfo(new JSONObject().put("cid", obj.content.cid), new OnDataHandler() {

                            @Override
                            public void onData(MetallicaMessage.Message message) {
                                MessageGroupCreateResult groupResult = GsonUtil.fromJson(message.getBodyJson().toString(), MessageGroupCreateResult.class);

                                if (groupResult.code == 200)  {
                                    MessageConversation messageConversation = ConversationHandler.getConversationByChannelId2(obj.myRoleId, obj.content.cid);
                                    if (messageConversation == null) {
                                        MessageConversation conversation = new MessageConversation();
                                        conversation.setAvatar(groupResult.logo);
                                        conversation.setRoleId(obj.myRoleId);
                                        conversation.setType(obj.scope);
                                        conversation.setChannelId(obj.content.cid);
                                        conversation.setName("");
                                        conversation.setIsNotify(true);
                                        // Adds one because this message is saved later by
                                        // dispatchMessage and so is not yet among the stored
                                        // unread messages.
                                        conversation.setUnreadNumber(MessageHelper.getUnReadMessageCount2(obj.myRoleId, obj.content.cid) + 1);
                                        conversation.setLatestMsgType(obj.content.body.type);
                                        conversation.setLatestMsgTime(obj.date);
                                        conversation.setLatestMsgDesc(ChatManager.getMessageSummary(obj));
                                        conversation.setIsMentioned(finalIsAtSelf);
                                        conversation.setReceiveRoleId(BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId());

                                        if (finalIsAtSelf) {
                                            conversation.setAtMsgIdList(String.valueOf(obj.id));
                                        }

                                        if (TextUtils.isEmpty(groupResult.channel_name)) {
                                            for (int i = 0; i < groupResult.members.size(); i++) {
                                                if (groupResult.members.get(i).uid != BaseApplication.getUserId())
                                                    conversation.setName(conversation.getName() + groupResult.members.get(i).nick_name + "、");
                                            }
                                            conversation.setName(conversation.getName().substring(0, conversation.getName().length() - 1));
                                        } else {
                                            conversation.setName(groupResult.channel_name);
                                        }

                                        ConversationHandler.saveConversation2(conversation);

                                        dispatchMessage(obj, true, isAppStartOn);
                                    } else {
                                        if (finalIsAtSelf) {
                                            if (messageConversation.getAtMsgIdList() != null && messageConversation.getAtMsgIdList().trim().length() > 0) {
                                                messageConversation.setAtMsgIdList(messageConversation.getAtMsgIdList() + "," + obj.id);
                                            } else {
                                                messageConversation.setAtMsgIdList(String.valueOf(obj.id));
                                            }
                                        }

                                        updateUnreadConversation(obj, messageConversation, isAppStartOn, finalIsAtSelf);
                                    }
                                } else {
                                    // On a non-200 reply the message is still saved and delivered,
                                    // but passing false rules out a notification.
                                    dispatchMessage(obj, false, isAppStartOn);
                                }
                            }
                        });
                    } catch (JSONException e) {

                    }
                } else {
                    if (isAtSelf) {
                        if (groupConversation.getAtMsgIdList() != null && groupConversation.getAtMsgIdList().trim().length() > 0) {
                            groupConversation.setAtMsgIdList(groupConversation.getAtMsgIdList() + "," + obj.id);
                        } else {
                            groupConversation.setAtMsgIdList(String.valueOf(obj.id));
                        }
                    }

                    // updateUnreadConversation adds one unread and dispatches, because
                    // isAppStartOn is false on this live path.
                    updateUnreadConversation(obj, groupConversation, isAppStartOn, isAtSelf);
                }
                break;
            }

            case 3: {
                final MessageConversation groupConversation = ConversationHandler.getConversationByChannelId2(obj.myRoleId, obj.content.cid);
                if (groupConversation == null) {
                    final boolean finalIsAtSelf = isAtSelf;
                    try {
                        // Same steps as the scope 2 branch, except that it uses MessageClubInfo
                        // and takes the name from channel_name.
                        ChatManager.getChannelInfo(new JSONObject().put("cid", obj.content.cid), new OnDataHandler() {

                            @Override
                            public void onData(MetallicaMessage.Message message) {
                                MessageClubInfo clubInfo = GsonUtil.fromJson(message.getBodyJson().toString(), MessageClubInfo.class);

                                if (clubInfo.code == 200)  {
                                    MessageConversation messageConversation = ConversationHandler.getConversationByChannelId2(obj.myRoleId, obj.content.cid);
                                    if (messageConversation == null) {
                                        MessageConversation conversation = new MessageConversation();
                                        conversation.setAvatar(clubInfo.logo);
                                        conversation.setRoleId(obj.myRoleId);
                                        conversation.setType(obj.scope);
                                        conversation.setChannelId(obj.content.cid);
                                        conversation.setName(clubInfo.channel_name);
                                        conversation.setIsNotify(true);
                                        conversation.setUnreadNumber(MessageHelper.getUnReadMessageCount2(obj.myRoleId, obj.content.cid) + 1);
                                        conversation.setLatestMsgType(obj.content.body.type);
                                        conversation.setLatestMsgTime(obj.date);
                                        conversation.setLatestMsgDesc(ChatManager.getMessageSummary(obj));
                                        conversation.setIsMentioned(finalIsAtSelf);
                                        conversation.setReceiveRoleId(BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId());

                                        if (finalIsAtSelf) {
                                            conversation.setAtMsgIdList(String.valueOf(obj.id));
                                        }
                                        ConversationHandler.saveConversation2(conversation);

                                        dispatchMessage(obj, true, isAppStartOn);
                                    } else {
                                        if (finalIsAtSelf) {
                                            if (messageConversation.getAtMsgIdList() != null && messageConversation.getAtMsgIdList().trim().length() > 0) {
                                                messageConversation.setAtMsgIdList(messageConversation.getAtMsgIdList() + "," + obj.id);
                                            } else {
                                                messageConversation.setAtMsgIdList(String.valueOf(obj.id));
                                            }
                                        }

                                        updateUnreadConversation(obj, messageConversation, isAppStartOn, finalIsAtSelf);
                                    }
                                } else {
                                    dispatchMessage(obj, false, isAppStartOn);
                                }
                            }
                        });
                    } catch (JSONException e) {

                    }
                } else {
                    if (isAtSelf) {
                        if (groupConversation.getAtMsgIdList() != null && groupConversation.getAtMsgIdList().trim().length() > 0) {
                            groupConversation.setAtMsgIdList(groupConversation.getAtMsgIdList() + "," + obj.id);
                        } else {
                            groupConversation.setAtMsgIdList(String.valueOf(obj.id));
                        }
                    }

                    updateUnreadConversation(obj, groupConversation, isAppStartOn, isAtSelf);
                }
                break;
            }
            default:
                break;
        }
    }

    private static void saveMessage(MessageObj obj){
        createConversation(obj, false, 1);
    }

    /**
     * Re-reads the conversation so the notification shows the latest unread count and name. A
     * message whose conversation cannot be found raises no notification.
     */
    private static void updateConversation(MessageObj messageObj, boolean isAppStartOn) {
        MessageConversation conversation = ConversationHandler.getConversationByChannelId2(messageObj.myRoleId, messageObj.content.cid);
        if (conversation != null) {
            loadAvatarAndNotify(messageObj, isAppStartOn, conversation);
        }
    }

    private static void updateUnreadConversation(MessageObj messageObj, MessageConversation conversation,
                                                 boolean isAppStartOn, boolean isAtSelf) {
        final int newUnreadNumber = conversation.getUnreadNumber() + 1; //更新角色在会话中的未读数量
        updateUnreadCount(messageObj, conversation, isAppStartOn, isAtSelf, newUnreadNumber);
    }

    /**
     * With the sender someone else and the channel not on screen, it stores msgCount as unread
     * along with the mention flag. Otherwise it stores 0 and no mention, but keeps the mention id
     * list. It dispatches only when isAppStartOn is false: the offline path passes true because
     * its messages were already saved in bulk.
     */
    private static void updateUnreadCount(MessageObj messageObj, MessageConversation conversation,
                                          boolean isAppStartOn, boolean isAtSelf, int msgCount) {
        if (BaseApplication.getUserId() != messageObj.content.sender.uid &&
                (activeChannelChecker == null || !activeChannelChecker.check(messageObj.content.cid))) {
            //更新会话最近一条消息的数据
            ConversationHandler.updateConversationLatestInfo2(messageObj.myRoleId, messageObj.content.cid, messageObj.date,
                    ChatManager.getMessageSummary(messageObj), messageObj.content.body.type, msgCount, isAtSelf, conversation.getAtMsgIdList(),
                    BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId());
        } else { //当前用户正在操作该会话，则无需更新未读数量
            ConversationHandler.updateConversationLatestInfo2(messageObj.myRoleId, messageObj.content.cid, messageObj.date,
                    ChatManager.getMessageSummary(messageObj), messageObj.content.body.type, 0, false, conversation.getAtMsgIdList(),
                    BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId());
        }

        if (!isAppStartOn)
            dispatchMessage(messageObj, true, isAppStartOn);
    }

    /**
     * Builds the group-invite text for three cases. isInvite 0 means members joined. If this user
     * is among the invited, the conversation is marked valid with status 0. Otherwise it is an
     * invite between other members, or one this user sent. Names are joined with "、" and no
     * trailing separator, so B and C give "B、C".
     */
    private static void handleGroupInvite(JSONObject dataObj, String channelId, long date, long msgId) {
        JSONArray userJson = dataObj.optJSONArray("toUsers");
        JSONObject fromUser = dataObj.optJSONObject("fromUser");
        long iid = dataObj.optLong("iid");

        List<GroupChatMember> users = GsonUtil.gson.fromJson(userJson.toString(), new TypeToken<List<GroupChatMember>>() {
        }.getType());
        GroupChatMember from = GsonUtil.gson.fromJson(fromUser.toString(), GroupChatMember.class);

        boolean isInvited = false;

        for (GroupChatMember user: users) {
            if (user.uid == BaseApplication.getUserId()) {
                isInvited = true;
                break;
            }
        }

        String name = "";
        // Only an explicit isInvite of 0 takes the plain joined wording. A missing key is treated
        // as an invite.
        if (dataObj.has("isInvite") && dataObj.optInt("isInvite") == 0) {
            for (int i = 0; i < users.size(); i++) {
                name += users.get(i).nick_name;
                if (users.size() - 1 != i)
                    name += "、";
            }

            name += "加入了群聊";
        } else {
            if (isInvited) {
                // 改有效
                ConversationHandler.updateConversationExistStatus2(BaseApplication.getRoleIdByInterestId(iid), channelId, 0);

                name = from.nick_name + "邀请了";
                // With several invitees the full list is named, including this user. A single
                // invitee in this branch can only be this user, so "you" is written instead.
                if (users.size() > 1) {
                    for (int i = 0; i < users.size(); i++) {
                        name += users.get(i).nick_name;
                        if (users.size() - 1 != i)
                            name += "、";
                    }
                } else {
                    name += "你";
                }

                name += "加入群聊";

            } else {
                if (from.uid == BaseApplication.getUserId()) {
                    name = "你邀请了";
                    for (int i = 0; i < users.size(); i++) {
                        name += users.get(i).nick_name;
                        if (users.size() - 1 != i)
                            name += "、";
                    }

                    name += "进行群聊";
                } else {
                    name = from.nick_name + "邀请了";
                    for (int i = 0; i < users.size(); i++) {
                        name += users.get(i).nick_name;
                        if (users.size() - 1 != i)
                            name += "、";
                    }

                    name += "进行群聊";
                }
            }
        }

        // The group logo is refreshed for every invite, whatever the case.
        ConversationHandler.updateConversationLogo2(BaseApplication.getRoleIdByInterestId(iid), channelId, dataObj.optString("logo"));

        saveAndDispatchLocalMessage(10001, BaseApplication.getRoleIdByInterestId(iid),
                name, channelId, date, msgId);
    }

    /**
     * Refreshes the group logo and writes a local "left the group" message naming the member who
     * left.
     */
    private static void handleGroupQuit(JSONObject dataObj, String channelId, long date, long msgId) {
        JSONObject userObj = dataObj.optJSONObject("user");

        long iid = dataObj.optLong("iid");

        GroupChatMember member = GsonUtil.gson.fromJson(userObj.toString(), GroupChatMember.class);
        ConversationHandler.updateConversationLogo2(BaseApplication.getRoleIdByInterestId(iid), channelId, dataObj.optString("logo"));

        saveAndDispatchLocalMessage(10002, BaseApplication.getRoleIdByInterestId(iid), member.nick_name + "退出了群聊",
                channelId, date, msgId);
    }

    /**
     * Renames the role's conversation and writes a local message, with "you" as the actor when
     * this user made the change.
     */
    private static void handleGroupRename(JSONObject dataObj, String channelId, long date, long msgId) {
        JSONObject userObj = dataObj.optJSONObject("fromUser");

        long iid = dataObj.optLong("iid");

        GroupChatMember member = GsonUtil.gson.fromJson(userObj.toString(), GroupChatMember.class);
        String name = dataObj.optString("name");

        ConversationHandler.updateConversationName2(BaseApplication.getRoleIdByInterestId(iid), channelId, name);

        saveAndDispatchLocalMessage(10003, BaseApplication.getRoleIdByInterestId(iid), (member.uid == BaseApplication.getUserId() ? "你" : member.nick_name) + "修改群聊名称为“" + name + "”",
                channelId, date, msgId);
    }

    /**
     * Builds the removal text from this user's point of view. Only when this user is the one
     * removed is the conversation marked invalid with status 1.
     */
    private static void handleGroupKick(JSONObject dataObj, String channelId, long date, long msgId) {
        JSONObject toUser = dataObj.optJSONObject("toUser");
        JSONObject fromUser = dataObj.optJSONObject("fromUser");

        long iid = dataObj.optLong("iid");

        GroupChatMember from = GsonUtil.gson.fromJson(fromUser.toString(), GroupChatMember.class);
        GroupChatMember to = GsonUtil.gson.fromJson(toUser.toString(), GroupChatMember.class);

        String name;
        if (from.uid == BaseApplication.getUserId()) {
            name = "你将" + to.nick_name + "移出了群聊";
        } else if (to.uid == BaseApplication.getUserId()) {
            name = from.nick_name + "将你移出了群聊";
            // 本人被移出，标记会话无效
            ConversationHandler.updateConversationExistStatus2(BaseApplication.getRoleIdByInterestId(iid), channelId, 1);
        } else {
            name = to.nick_name + "退出了群聊";
        }

        ConversationHandler.updateConversationLogo2(BaseApplication.getRoleIdByInterestId(iid), channelId, dataObj.optString("logo"));

        saveAndDispatchLocalMessage(10004, BaseApplication.getRoleIdByInterestId(iid), name, channelId, date, msgId);
    }


    private static void showChatNotification(Bitmap icon, MessageObj messageObj, boolean isAppStart, MessageConversation messageConversation) {
        // A chat notification needs message notifications on globally, notifications on for this
        // conversation, a true isAppStart flag and a sender uid other than 1000.
        if (NotifySettings.isMsgNotifyEnabled() &&
                ConversationHandler.isConversationNotify(messageObj.myRoleId, messageObj.content.cid) &&
                isAppStart &&
                1000L != messageObj.content.sender.uid) {
            final long when = System.currentTimeMillis();

            String notifySummary;
            if (messageObj.scope == 1) {
                // In scope 1, the summary is prefixed with the sender's remark name, or with the
                // nickname when no remark is set.
                String remarkNames = RemarksHandler.getRemark2(messageObj.myRoleId, 1, "" + messageObj.content.sender.roleID);

                notifySummary = (TextUtils.isEmpty(remarkNames) ? messageObj.content.sender.nick_name : remarkNames) + ":"
                        + ChatManager.getMessageSummary(messageObj);
            } else {
                notifySummary = ChatManager.getMessageSummary(messageObj);
            }

            Intent notificationIntent;
            notificationIntent = ActivityLauncher.createIntent(instance);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            notificationIntent.putExtra("from", "sourceNotify");
            // The conversation is attached as JSON so the launched screen can open it directly.
            notificationIntent.putExtra("MessageConversation", GsonUtil.toJson(messageConversation));

            PendingIntent intentBack = PendingIntent.getActivity(instance, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(instance);

            String remarkNames = "";

            if (messageConversation.getType() == 1) {
                // For type 1, the third "_" part of the channel id holds two role ids separated by
                // "-", and the one that is not this role names the peer. For example, "a_b_12-34"
                // with role 12 gives peer 34.
                String[] participantIds = messageConversation.getChannelId().split("_")[2].split("-");
                long userRole;

                if (Long.parseLong(participantIds[0]) == messageConversation.getRoleId()) {
                    userRole = Long.parseLong(participantIds[1]);
                } else {

                    userRole = Long.parseLong(participantIds[0]);
                }
                remarkNames = RemarksHandler.getRemark2(messageConversation.getRoleId(), 1, "" + userRole);
            }

            // The peer's remark name is preferred as the title. The text starts with the
            // conversation's unread count in brackets.
            builder.setContentTitle(TextUtils.isEmpty(remarkNames) ? messageConversation.getName() : remarkNames)
                    .setContentText("[" + messageConversation.getUnreadNumber() + "条]" + notifySummary)
                    .setSmallIcon(ResourceIds.DrawableRes2.ic_notify)
                    .setLargeIcon(icon)
                    .setWhen(when)
                    .setContentIntent(intentBack)
                    .setTicker(notifySummary);


            Notification notification = builder.build();

            notification.defaults = Notification.FLAG_AUTO_CANCEL;
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            if (NotifySettings.isInNotifyPeriod()) {
                if (System.currentTimeMillis() - lastVibrateTime < 0
                        || System.currentTimeMillis() - lastVibrateTime > 3000) {
                    lastVibrateTime = System.currentTimeMillis();

                    if (NotifySettings.isShockNotifyEnabled()) {
                        notification.vibrate = new long[] { 0, 250, 250, 250 };
                    }

                    if (NotifySettings.isVoiceNotifyEnabled()) {
                        notification.defaults |= Notification.DEFAULT_SOUND;
                    }
                }
            }

            // The notification id is the conversation id, so a newer message in the same
            // conversation replaces the earlier notification.
            notificationManager.notify(messageConversation.getId().intValue(), notification);
        }
    }


    /**
     * Creates a conversation named after the sender and showing the sender's avatar. Nothing is
     * created when this user is the sender. The unread count is msgCount on the offline path and 1
     * otherwise. Scope 5 also records the sender's interest name.
     */
    private static void createConversation(MessageObj msg, final boolean isAppStartOn, int msgCount) {
        if (BaseApplication.getUserId() != msg.content.sender.uid) {
            MessageConversation conversation = new MessageConversation();
            conversation.setRoleId(msg.myRoleId);
            conversation.setChannelId(msg.content.cid);
            conversation.setName(msg.content.sender.nick_name);
            conversation.setAvatar(msg.content.sender.avatar);

            conversation.setType(msg.scope);

            if (msg.scope == 5) {
                conversation.setFromInterestName(msg.content.sender.interestName);
            }

            conversation.setLabel(msg.content.sender.label);

            conversation.setIsNotify(true);

            if (isAppStartOn) {
                conversation.setUnreadNumber(msgCount);
            } else {
                conversation.setUnreadNumber(1);
            }

            conversation.setLatestMsgType(msg.content.body.type);
            conversation.setLatestMsgTime(msg.date);
            conversation.setLatestMsgDesc(ChatManager.getMessageSummary(msg));

            // With sender uid 1000 the receive role is the message's own role; otherwise it is the
            // role in use.
            conversation.setReceiveRoleId(msg.content.sender.uid == 1000 ? msg.myRoleId : BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId());

            ConversationHandler.saveConversation2(conversation);
        }
    }

    private static void loadAvatarAndNotify(final MessageObj msg, final boolean isAppStartOn, final MessageConversation conversation) {
        String avatar = "";
        // The large icon comes from the sender in scope 1 and from the conversation in scopes 2
        // and 3. Any other scope, 5 included, uses "".
        switch (msg.scope) {
            case 1:
                avatar = msg.content.sender.avatar;
                break;
            case 2:
            case 3:
                avatar = conversation.getAvatar();
                break;
            default:
                break;
        }

        if (avatar == null)
            avatar = "";

        final String finalAvatar = avatar;

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {

                return decodeAvatar((String[])objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                notifyWithBitmap((Bitmap)o);
            }

            protected Bitmap decodeAvatar(String... params) {
                Bitmap bitmap = null;
                try {
                    int targetSize = instance.getResources().getDimensionPixelSize(
                            ResourceIds.Dimens.avatar_size_normal);

                    bitmap = Glide.with(instance).
                            load(CommonUtils.getResizedUrl(params[0], targetSize, targetSize)).
                            asBitmap().
                            into(targetSize, targetSize).
                            get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                return bitmap;
            }

            protected void notifyWithBitmap(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                if (bitmap != null) {
                    // When the body yields a GXParams, a notification appears only if isNeedAdd is
                    // true; otherwise the normal notification rules apply.
                    GXParams params = GsonUtil.fromJson(msg.content.body.unknownTypeBody, GXParams.class);
                    if(params==null){
                        showChatNotification(bitmap, msg, isAppStartOn, conversation);
                    } else {
                        boolean isNeedAdd = params.isNeedAdd();
                        if(isNeedAdd)
                            showChatNotification(bitmap, msg, isAppStartOn, conversation);
                    }
                }
            }
        }.execute(new String[]{finalAvatar});
    }

    /**
     * Every video notification uses id 1000, so each replaces the one before. Tapping it opens the
     * video screen with the room number and dismisses it.
     */
    private static void showVideoNotification(String msg, String roomNumber) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(instance);
        Intent intent = new Intent(instance, VideoPlayNewVersionActivity.class);
        intent.putExtra("room_number", roomNumber);
        PendingIntent intentBack = PendingIntent.getActivity(instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = builder.setContentTitle(msg)
                .setSmallIcon(ResourceIds.DrawableRes2.ic_notify)
                .setContentIntent(intentBack)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(1000, notification);
    }

    /**
     * 将消息标记为发送成功，并保存到数据库
     */
    private static void markSendSuccess(final MessageObj message) {
        // For other people's messages, tempID and body time take the server date. Messages from
        // this user keep the tempID they were sent with.
        if(message.content.sender.uid != BaseApplication.getUserId())
        {
            message.content.tempID = message.date;
            message.content.body.time = message.date;
        }

        message.content.body.isSendingSuccess = true;
        message.content.body.isFileUploadSuccess = true;
        message.content.body.isShowFailureIcon = false;
        message.content.body.isShowSendTime = MessageHelper.isMessageExpired(
                message.date, message.content.cid, message.myRoleId);

        // The save is posted to the main handler, so it runs after receivers have already been
        // given the message below.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                MessageHelper.saveMessageObj(message);
            }
        });

    }

    /**
     * Saves the message as delivered, raises the chat red dot for its role and hands it to every
     * receiver. It then decides whether the conversation refresh may raise a notification. That
     * needs a message for the role in use from someone else, a context that allows it, and
     * isAppStartOn false.
     */
    private static void dispatchMessage(final MessageObj message, final boolean isNeedUpdateConversation, final boolean isAppStartOn) {
        markSendSuccess(message);

        //更新红点数
        updateRedDot(message.myRoleId, true);

        if (messageReceivers.size() > 0) {
            for (int i = 0; i < messageReceivers.size(); i++) {
                messageReceivers.get(i).onMessage(message, message.myRoleId);
            }
        }

        //仅当前角色的消息才可能触发通知
        if (isNeedUpdateConversation) {
            if (message.myRoleId.longValue() == BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId()
                    && (message.content.sender.uid != 1000L || (message.content.sender.uid == 1000L && message.myRoleId.longValue() == BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId()).getId()))) {
                // The channel on screen suppresses the notification only without Wi-Fi. For
                // example, with Wi-Fi connected and the same channel open, this still passes and a
                // notification can appear.
                if (BaseApplication.getUserId() != message.content.sender.uid &&
                        (CommonUtils.isWifiConnected(BaseApplication.getContext()) || activeChannelChecker == null || !activeChannelChecker.check(message.content.cid))
                        && !isAppStartOn) {
                    updateConversation(message, true);
                } else {
                    updateConversation(message, false);
                }
            } else {
                updateConversation(message, false);
            }
        } else {
            updateConversation(message, false);
        }
    }

    /**
     * Applies a contact's new profile. The peer conversation's name, avatar and label change
     * straight away and unread listeners are told. The contact row, the sender fields of stored
     * messages and the request records are updated later on the main handler.
     */
    private static void handleClubRoleRefreshUpdate(JSONObject dataObj) {
        final long interestId = dataObj.optLong("interestId");
        long uid = dataObj.optLong("uid");
        final long contactId = dataObj.optLong("id");
        final String nickname = dataObj.optString("nickname");
        final String imgPath = dataObj.optString("imgPath");
        int level = dataObj.optInt("level");
        int sex = dataObj.optInt("sex");
        String label = dataObj.optString("label");

        final Contact contact = new Contact();
        contact.setId(contactId);
        contact.setNickename(nickname);
        // The title is the first pinyin initial upper-cased, with "#" for anything that is not a
        // letter, the same rule handleAcceptFriend uses.
        contact.setTitle(PinyinUtil.toPinyinInitials(contact.getNickename()).toUpperCase().charAt(0) + "");
        contact.setLabel(label);

        if (!CommonUtils.isLetterTitle(contact.getTitle())) {
            contact.setTitle("#");
        }

        contact.setImgPath(imgPath);
        contact.setLevel(level);
        contact.setSex(sex);

        // The peer channel id is built from the contact's uid and role, this user's uid, and this
        // user's role in the event's interest.
        ConversationHandler.updateConversationNameAndAvatar2(BaseApplication.getRoleIdByInterestId(interestId), ChatActivity.getP2PChannelId(uid, contactId, BaseApplication.getUserId(),
                BaseApplication.getRoleIdByInterestId(interestId)),
                nickname, imgPath, label);

        notifyUnreadChanged(BaseApplication.getRoleIdByInterestId(interestId));

        // The contact, message and request updates run together in one posted task, after the
        // conversation update above has already been applied.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContactHandler.getInstance().updateContactInfos(contact, BaseApplication.getRoleIdByInterestId(interestId));

                MessageHelper.updateMsgSenderAvatar(contactId, nickname, imgPath);

                ApplyFriendHandler.getInstance().updateSenderAvatar(contactId, nickname, imgPath);
            }
        });
    }
}
