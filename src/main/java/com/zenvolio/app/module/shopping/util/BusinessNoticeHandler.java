/*
 * Turns each shop system notice from ChatService into a stored BusinessMessage and updates the
 * unread count and latest entry of that role's channel. The steps run in order: the message is
 * saved first, then the conversation is read or created and saved, and only then is the broadcast
 * sent. Anyone reacting to the broadcast can therefore read both stored records.
 */
package com.zenvolio.app.module.shopping.util;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.database.handler.BusinessConversationCache;
import com.zenvolio.app.database.handler.BusinessMessageCache;
import com.zenvolio.core.chat.service.ChatService;
import com.zenvolio.core.database.bean.BusinessMessage;
import com.zenvolio.core.database.bean.BusinessMessageConversation;
import com.zenvolio.core.util.listener.ListenerMarker;

import org.json.JSONObject;

import java.util.List;

/**
 * 商城消息：ChatService 转来的物流、交易、账户、降价通知（syscode 40010-40013）存入本地消息表，
 * 并更新该角色对应频道的未读数和最新一条，ShoppingSessionActivity 及各频道列表从中读取。
 * The notice's arguments carry the BusinessMessage fields (roleId, id, businessDetailId, title,
 * desc, goodImg, extra, transportCompany, transportNumber, time).
 */
public class BusinessNoticeHandler implements ChatService.SystemNoticeListener {

    @Override
    public void onSystemNotice(int syscode, JSONObject jsonObject, List<ListenerMarker> listeners) {
        // A notice without an arguments object is dropped: nothing is stored and no count changes.
        JSONObject args = jsonObject.optJSONObject("arguments");
        if (args == null) {
            return;
        }
        // When the notice has no time, the arrival time is used, so the message and its channel
        // still get a timestamp.
        long time = args.optLong("time", System.currentTimeMillis());
        // optLong gives 0 and optString gives an empty string for a missing key, so a notice
        // without roleId is filed under role 0.
        BusinessMessage message = new BusinessMessage(null, args.optLong("roleId"), syscode, args.optLong("id"),
                args.optString("businessDetailId"), args.optString("title"), args.optString("desc"),
                args.optString("goodImg"), args.optString("extra"), args.optString("transportCompany"),
                args.optString("transportNumber"), 0, time);
        BusinessMessageCache.saveMessage(message);

        // Channels are keyed by syscode and role. A new one gets the id roleId_syscode, so role 12
        // with syscode 40011 gives "12_40011".
        BusinessMessageConversation conversation = BusinessConversationCache.getConversation(syscode, message.getRoleId());
        if (conversation == null) {
            conversation = new BusinessMessageConversation();
            conversation.setId(message.getRoleId() + "_" + syscode);
            conversation.setSyscode(syscode);
            conversation.setRid(message.getRoleId());
        }
        // Every notice that gets here adds one unread, even a repeat with the same id.
        conversation.setUnreadNumber(conversation.getUnreadNumber() + 1);
        conversation.setLatestMsgDesc(message.getTitle());
        conversation.setLatestMsgTime(time);
        BusinessConversationCache.saveConversation(conversation);
        // This is sent only after the message and the conversation are both saved.
        BusinessConversationCache.sendClearUnreadBroadcast(syscode, message.getRoleId(), AppApplication.getContext());
    }
}
