/*
 * Builds preview text for chat messages and wraps the websocket chat API, sending each request
 * only after a connection check that can also start a reconnect. Read receipts go through
 * updateReadFlag2, so they are sent only while connected. Friend and finance contact lists are
 * fetched over REST and turned into Contact rows on a background task. Those rows replace the
 * role's stored contacts, and a local broadcast carrying the role id follows.
 */
package com.zenvolio.core.chat.service2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.chat.service.ChatService;
import com.zenvolio.core.database.handler.ContactHandler;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.network.restful.RequestManager;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FinanceFriendsAllResponse;
import com.zenvolio.core.network.restful.api.request.account.FriendsAllParam;
import com.zenvolio.core.network.restful.api.request.account.FriendsAllResponse;
import com.zenvolio.core.network.restful.api.request.account.RoleFriend;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.websocket.api.MetallicaApi;
import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;
import com.zenvolio.core.network.websocket.socket.OnDataHandler;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.PinyinUtil;
import com.zenvolio.core.util.SpanUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  聊天管理器
 *
 */
public class ChatManager {

    /**
     *  获取新消息摘要
     * @param mobj 消息对象
     * @return 消息内容概要
     */
    public static String getMessageSummary(MessageObj mobj){
        String nick;
        // The summary starts empty and is built by appending, so the optional sender prefix comes
        // before the body label.
        String json = "";
        // scope 2、3 的消息中，他人发送的消息前加发送者名称
        if(mobj.scope == 2 || mobj.scope == 3){
            // Only messages from another user get a prefix; the remark stored for the sender's
            // role is preferred, and the sender's nick name is the fallback when the remark is
            // empty.
            if(mobj.content.sender.uid != BaseApplication.getUserId()){
                // For a scope 2 message from another user with remark "R" and body type 2, the
                // result is "R: [图片]".
                nick = RemarksHandler.getRemark2(mobj.myRoleId, 1, mobj.content.sender.roleID+"");
                json += (TextUtils.isEmpty(nick)?mobj.content.sender.nick_name:nick)+": ";
            }
        }
        switch (mobj.content.body.type) {
            case 1:
                json+= mobj.content.body.text;
                break;
            case 2:
                json+= "[图片]";
                break;
            case 3:
                json+= "[语音]";
                break;
            case 4:
                json+= "[视频]";
                break;
            case 5:
                json+= "[位置]";
                break;
            case 6:
                json+= "[名片]";
                break;
            case 7:
                json+= "[新鲜事]";
                break;
            case 8:
                json+= "[资讯]";
                break;
            case 9:
                // Types 9 and 15 assign the text instead of appending it, so any sender prefix
                // built above is dropped.
                json = mobj.content.body.text;
                break;
            case 10:
                // Type 10 text has its action markup replaced with plain text before it is
                // appended.
                String text = SpanUtil.replaceActionsWithText(mobj.content.body.text);
                json+= text;
                break;
            case 11:
                // Type 11 shows only the operate card's title after the optional prefix.
                json+= mobj.content.body.operateCardString.getTitle();
                break;
            case 12:
                // The title stays "新类型" when no branch below recognises the card.
                String title = "新类型";
                boolean isHuaHua = false;
                // Card type 0 takes its title from the "aid" field of the card's click JSON; other
                // card types are mapped directly by card type.
                if(mobj.content.body.cardString.getCardType() == 0){
                    try {
                        JSONObject jsonObject = new JSONObject(mobj.content.body.cardString.getCardClick());
                        // optInt returns 0 for a missing "aid", which matches no case, so the
                        // default title is kept.
                        switch (jsonObject.optInt("aid")) {
                            case 2:
                            case 36:
                                title = "链接";
                                break;
                            case 26:
                                title = "商品";
                                break;
                            case 37:
                                title = "资讯";
                                break;
                            case 38:
                                title = "民宿";
                                break;
                            case 39:
                                title = "配套";
                                break;
                            case 41:
                                title = "视频直播";
                                break;
                            case 45:
                                title = "金融产品";
                                break;
                            case 1000:
                                // Only aid 1000 sets the flag that replaces the card title with a
                                // direction-dependent phrase.
                                isHuaHua = true;
                                title = "莲花";
                                break;
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }else {
                    switch (mobj.content.body.cardString.getCardType()){
                        case 31:
                            title = "圈子";
                            break;
                        case 4:
                        case 9:
                            // Card types 4 and 9 share one localized string resource; types 10 and
                            // 11 each use their own.
                            title = BaseApplication.getContext().getString(R.string.company_event_name);
                            break;
                        case 10:
                            title = BaseApplication.getContext().getString(R.string.company_meet_name);
                            break;
                        case 11:
                            title = BaseApplication.getContext().getString(R.string.company_note_name);
                            break;
                    }
                }

                if(isHuaHua){
                    // The phrase depends on whether the current user sent the card.
                    if(mobj.content.sender.uid == BaseApplication.getUserId()){
                        json += "["+title+"] 向对方赠送莲花";
                    }else {
                        json += "["+title+"] 收到对方赠送的莲花";
                    }
                }else{
                    // For aid 26 and card title "X", this appends "[商品] X".
                    json += "["+title+"] "+mobj.content.body.cardString.getCardTitle();
                }

                break;
            case 14:
                // An emoticon with no description is labelled by its type, type 1 getting its own
                // label; otherwise its description is shown in brackets.
                if(TextUtils.isEmpty(mobj.content.body.emoticon.getDesc())){
                    if(mobj.content.body.emoticon.getType() == 1){
                        json+="[动画表情]";
                    }else {
                        json += "[表情]";
                    }
                }else {
                    json+= "["+mobj.content.body.emoticon.getDesc()+"]";
                }

                break;
            case 15:
                json = mobj.content.body.text;
                break;
            case 16:
                // Type 16 also depends on whether the current user is the sender.
                if(mobj.content.sender.uid == BaseApplication.getUserId()){
                    json += "向群赠送莲花";
                }else {
                    json += "收到群赠送的莲花";
                }
                break;
            default:
                // Any type not listed falls back to a prompt asking the user to update.
                json+="您的版本不支持此消息类型，请尽快更新版本。";
                break;
        }
        return json;
    }

    /**
     * 发送已读回执
     * @param seqid 消息唯一id
     */
    public static void sendReadReceipt(long seqid){
        try {
            // The single seqid is wrapped in a one-element "msgids" array, the same body shape
            // updateReadFlags builds for many ids.
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(seqid);
            json.put("msgids", array);
            // Nothing is sent while disconnected, because updateReadFlag2 checks the connection
            // first.
            updateReadFlag2(json, new OnDataHandler() {
                @Override
                public void onData(MetallicaMessage.Message msg) {
                    // Only a 403 code in the reply is acted on; every other reply is ignored.
                    if(msg.getBodyJson().optInt("code") == 403) {
                        CommonUtils.handleForbidden();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 开启服务
     */
    public static void startChatService(Context context){
        // The service is started with an explicit component and a fixed action string, which the
        // service can use to tell this start apart from others.
        Intent intent = new Intent(context, ChatService.class);
        intent.setAction("com.zenvolio.chat");
        context.startService(intent);
    }




    /**
     * Batch form of sendReadReceipt: every id in msgids goes into one "msgids" array and one
     * request.
     */
    public static void updateReadFlags(final List<Long> msgids){

        try {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            // An empty list still sends a request with an empty array, and a null list throws an
            // exception that the catch below logs.
            for (long msgid : msgids){
                array.put(msgid);
            }
            json.put("msgids",array);
            updateReadFlag2(json, new OnDataHandler() {
                @Override
                public void onData(MetallicaMessage.Message msg) {
                    if(msg.getBodyJson().optInt("code") == 403) {
                       CommonUtils.handleForbidden();
                    }

                    // The whole reply body is logged at error level for every reply, successful or
                    // not.
                    LogUtil2.logError("updateReadFlag",msg.getBodyJson().toString());
                }
            });
        } catch (Exception e) {
            // Exceptions are logged by message only and not rethrown.
            LogUtil2.logError("updateReadFlag",e.getMessage());
        }

    }

    /**
     * Writes one trace line for the chat connection's life cycle.
     */
    public static void trace(String event){
        LogUtil2.logInfo("ChatManager", event);
    }

    /**
     * The cause is logged at error level before every websocket client is closed.
     */
    public static void closeAllClients(String cause){
        LogUtil2.logError("closeClient",cause);
        MetallicaApi.Instance().closeAllClient();
    }

    /**
     * This wrapper, getChannelInfo and each other *2 wrapper below call the API only when
     * isChatConnected returns true. Otherwise the request is neither queued nor retried, and the
     * handler is never called.
     */
    public static void kickChannel2(JSONObject body, OnDataHandler onDataHandler){
        if(isChatConnected()){
            MetallicaApi.Instance().kickChannel(body, onDataHandler);
        }
    }


    public static void sendMessage2(JSONObject body, OnDataHandler onDataHandler){
        if(isChatConnected()){
            MetallicaApi.Instance().sendMessage(body, onDataHandler);
        }
    }


    public static void updateChannelInfo2(JSONObject body, OnDataHandler onDataHandler){
        if(isChatConnected()){
            MetallicaApi.Instance().updateChannelInfo(body, onDataHandler);
        }
    }


    public static void getChannelInfo(JSONObject body, OnDataHandler onDataHandler){
        if(isChatConnected()){
            MetallicaApi.Instance().getChannleInfo(body, onDataHandler);
        }
    }


    public static void addMembersToChannel2(JSONObject body, OnDataHandler onDataHandler){
        if(isChatConnected()){
            MetallicaApi.Instance().addMembersToChannel(body, onDataHandler);
        }
    }


    public static void updateReadFlag2(JSONObject body, OnDataHandler onDataHandler){
        if(isChatConnected()){
            MetallicaApi.Instance().updateReadFlag(body, onDataHandler);
        }
    }


    public static void createGroupChannel2(JSONObject body, OnDataHandler onDataHandler){
        if(isChatConnected()){
            MetallicaApi.Instance().createGroupChannel(body, onDataHandler);
        }
    }

    /**
     * 判断聊天服务连接状态，未连接且不在连接中时发起重连
     */
    public static boolean isChatConnected(){
        boolean ret = false;
        // When the network is down or no connector client exists, this returns false without
        // trying to reconnect.
        if(NetworkReceiver.isNetworkAvailable() && MetallicaApi.Instance().getConnectorClient() != null){
            // The client is fetched again here instead of being cached, so it reflects whatever
            // the singleton currently holds.
            ret = MetallicaApi.Instance().getConnectorClient().isConnected();
            if(!ret){
                // A reconnect is started only when none is in progress, so repeated calls while
                // offline do not stack attempts. This call still returns false, and the caller's
                // request is dropped.
                if(!MetallicaApi.Instance().getConnectorClient().isConnecting()){
                    ChatService.connect2();
                }
            }
        }
        return ret;
    }

    /**
     * 同步个人好友
     *
     * @param mContext 上下文
     * @param roleId 角色id
     */
    public static void syncFriends(Context mContext, final long roleId){
        // The access token is read when the request is built, and the role id sent with the
        // request selects whose friends are fetched.
        FriendsAllParam params = new FriendsAllParam(BaseApplication.getAccessToken());
        params.setApiRid(roleId);
        // The role id is passed to RequestManager.add as well as in the params.
        RequestManager.add(new ApiRequest(params, new MyResponseListener(mContext,false) {
            public void handleFriendsResponse(final FriendsAllResponse response) {
                // The base listener runs first; the list is rebuilt only when the response reports
                // success, and a failed response leaves stored contacts untouched.
                super.onResponse(response);
                if (response.isSuccess()) {
                    final List<Contact> friendsList = new ArrayList<Contact>();
                    final List<RoleFriend> friends = response.getFriends();

                    // Conversion and database writes run off the main thread; the broadcast is
                    // sent in onPostExecute after they finish.
                    CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                        @Override
                        protected Object doInBackground(Object... args) {
                            if (friends != null) {
                                for (RoleFriend friend : friends) {
                                    Contact contact = new Contact();
                                    // Zero and null values from the server are skipped, so the
                                    // Contact keeps its own defaults for those fields.
                                    if (0L != friend.getAddTime()) {
                                        contact.setAddtime(friend.getAddTime());
                                    }
                                    if (0 != friend.getSource()) {
                                        contact.setSource(friend.getSource());
                                    }
                                    UserRole role = friend.getRole();
                                    // A friend without a role is dropped entirely, because the
                                    // role supplies the contact id.
                                    if(role==null){
                                        continue;
                                    }
                                    contact.setId(role.getId());
                                    if (null != role.getImgPath()) {
                                        contact.setImgPath(role.getImgPath());
                                    }
                                    if (0L != role.getBirthdate()) {
                                        contact.setBirthdate(role.getBirthdate());
                                    }
                                    if (null != role.getNickname()) {
                                        contact.setNickename(role.getNickname());
                                        // The section title is the first character of the
                                        // nickname's pinyin initials, upper-cased; when that
                                        // character is not a letter, for example "9", the title
                                        // becomes "#".
                                        contact.setTitle(PinyinUtil.toPinyinInitials(contact.getNickename()).toUpperCase().charAt(0) + "");
                                        if (!CommonUtils.isLetter(contact.getTitle())) {
                                            contact.setTitle("#");
                                        }
                                    }
                                    if (0L != role.getInterestId()) {
                                        contact.setInterestId(role.getInterestId());
                                    }
                                    if (0 != role.getSex()) {
                                        contact.setSex(role.getSex());
                                    }
                                    if (0 != role.getLevel()) {
                                        contact.setLevel(role.getLevel());
                                    }
                                    if (0L != role.getUid()) {
                                        contact.setUserId(role.getUid());
                                    }
                                    // Each row is tagged with the owning role id, which is the key
                                    // the delete and save calls below use.
                                    contact.setMyRoleId(roleId);
                                    contact.setLabel(role.getLabel());

                                    friendsList.add(contact);
                                }
                            }
                            // 保存联系人
                            ContactHandler.getInstance().deleteAll3(roleId);
                            // Saving is skipped for an empty list, leaving the role with no stored
                            // contacts.
                            if (friendsList.size() != 0) {
                                ContactHandler.getInstance().saveContactList2(friendsList, roleId);
                            }
                            return null;
                        }
                        @Override
                        protected void onPostExecute(Object o) {
                            // The broadcast carries the role id so receivers can tell which role's
                            // contacts changed.
                            Intent intent = new Intent("com.zenvolio.app.contactsupdate");
                            intent.putExtra("role_id", roleId);
                            LocalBroadcastManager.getInstance(BaseApplication.getContext())
                                    .sendBroadcast(intent);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Object response) {
                // The response is cast to FriendsAllResponse; handleFriendsResponse is reached
                // only through this override.
                handleFriendsResponse((FriendsAllResponse) response);
            }
        }, new MyResponseErrorListener(mContext,false) {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors get only the base listener's handling; nothing is retried and stored
                // contacts are kept.
                super.onErrorResponse(error);
            }
        }), roleId);

    }


    /**
     * Fetches department users for a role and interest id and replaces that role's stored contacts
     * with them.
     */
    public static void syncFinanceUsers(Context mContext, final long roleId, final long iid){
        ApiParam param = new ApiParam();
        param.setUrl("http://finance.example/api/department/users/get");
        param.setResponseClazz(FinanceFriendsAllResponse.class);
        // The role id and interest id go into the query as "rid" and "iid".
        param.putParam("rid",roleId);
        param.putParam("iid",iid);
        RequestManager.add(new ApiRequest(param, new MyResponseListener(mContext) {
            public void handleFinanceResponse(FinanceFriendsAllResponse response) {
                // Only a successful response reaches saveRoleContacts; a failure leaves stored
                // contacts as they were.
                super.onResponse(response);
                if (response.isSuccess()) {
                    List<UserRole> data = response.getData();
                    //建立本地数据库

                    saveRoleContacts(data,roleId);
                }
            }

            @Override
            public void onResponse(Object response) {
                handleFinanceResponse((FinanceFriendsAllResponse) response);
            }
        }, new MyResponseErrorListener(mContext) {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }), roleId);

    }


    /**
     * Unlike syncFriends, this copies every field as given, zeros and nulls included, adds the
     * department and login fields, and calls saveContactList2 even when no contacts were built.
     */
    private static void saveRoleContacts(final List<UserRole> roles, final long roleId){
        CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... args) {

                List<Contact> contactList = new ArrayList<Contact>();

                //立项前，先删除原有的联系人。
                ContactHandler.getInstance().deleteAll3(roleId);

                for (UserRole role : roles){
                    // Null entries in the list are skipped; every other role becomes one contact
                    // row.
                    if(role == null){
                        continue;
                    }

                    Contact contact = new Contact();

                    contact.setId(role.getId());

                    contact.setImgPath(role.getImgPath());

                    contact.setBirthdate(role.getBirthdate());

                    if (null != role.getNickname()) {
                        contact.setNickename(role.getNickname());
                        // The section title is derived the same way as in syncFriends, with "#"
                        // when the first pinyin initial is not a letter.
                        contact.setTitle(PinyinUtil.toPinyinInitials(contact.getNickename()).toUpperCase().charAt(0) + "");
                        if (!CommonUtils.isLetter(contact.getTitle())) {
                            contact.setTitle("#");
                        }
                    }

                    contact.setInterestId(role.getInterestId());

                    contact.setSex(role.getSex());

                    contact.setLevel(role.getLevel());

                    contact.setUserId(role.getUid());

                    // Each row is tagged with the owning role id so later deletes and saves for
                    // that role cover it.
                    contact.setMyRoleId(roleId);

                    contact.setLabel(role.getLabel());

                    contact.setDepartmentId(role.getDepartmentId());

                    contact.setDepartmentName(role.getDepartmentName());

                    contact.setDepartmentRole(role.getDepartmentRole());

                    contact.setDepartmentRoleName(role.getDepartmentRoleName());

                    contact.setLoginName(role.getLoginName());

                    contactList.add(contact);

                }

                ContactHandler.getInstance().saveContactList2(contactList,roleId);

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The same contacts-updated broadcast as syncFriends is sent, carrying the role
                // id, after the background work ends.
                Intent intent = new Intent("com.zenvolio.app.contactsupdate");
                intent.putExtra("role_id", roleId);
                LocalBroadcastManager.getInstance(BaseApplication.getContext())
                        .sendBroadcast(intent);
            }
        });

    }

}
