package com.zenvolio.stub.server.routes;

import com.google.gson.JsonObject;
import com.zenvolio.stub.server.ApiError;
import com.zenvolio.stub.server.Call;
import com.zenvolio.stub.server.store.BaseStore;
import com.zenvolio.stub.server.store.ChatStore;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Lotus (User.rechargeCoin) given in chat: to the partner of a one to one chat
 * (GiftEditTextDialog, Volley) and to a group (ChatActivity: ProductService give2group, then each
 * member checks and takes a part from the card). The group routes answer {code, message, data}
 * with code 0 for done, 1 for refused (ChatActivity tests code 0).
 */
final class Gifts {

    /** The key ChatActivity.sendGiftToGroup encrypts its secret with. */
    private static final String GROUP_KEY = "YOUR_GIFT_SECRET_KEY";

    private Gifts() {
    }

    /** AES/ECB of the key's first 16 bytes, URL-safe Base64 (CipherUtils); null when it can't be read. */
    static String decrypt(String secret, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(secret)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * /v1/user/zen/exchange: secret "uid,rid,time,coinNum" (key ""), fromRid, toRid, coinNum,
     * channel. Moves the lotus to the owner of toRid; in a chat (channel "chat") the partner gets
     * the lotus card (type 12, aid 1000) in the one to one channel.
     */
    static JsonObject exchange(Store store, ChatStore chat, Call call) {
        User user = call.user();
        // the feed's callers (FeedAdapter, FeedListAdapter: channel "guide") send no fromRid, the
        // receiver's role under "" and a secret of the four parts without commas
        boolean blank = call.param("fromRid") == null && call.param("") != null;
        Role to = store.role(call.longParam("toRid", call.longParam("", 0)));
        Role from = blank && to != null ? store.roleOf(user.id, to.interestId) : call.ownRole(user, "fromRid");
        if (from == null) {
            throw ApiError.notFound("角色不存在");
        }
        long coinNum = call.longParam("coinNum", 0);
        String plain = decrypt(call.require("secret", "请求校验失败"), "");
        String sep = blank && plain != null && !plain.contains(",") ? "" : ",";
        if (plain == null || !plain.startsWith(user.id + sep + from.id + sep) || !plain.endsWith(sep + coinNum)) {
            throw ApiError.business("secret_error", "请求校验失败");
        }
        if (to == null) {
            throw ApiError.notFound("角色不存在");
        }
        if (to.uid == user.id) {
            throw ApiError.business("gift_self", "不能赠送给自己");
        }
        if (coinNum < 1) {
            throw ApiError.business("coin_too_few", "赠送莲花不可小于1朵");
        }
        if (user.rechargeCoin < coinNum) {
            throw ApiError.business("coin_not_enough", "莲花不足，请先充值");
        }
        User toUser = store.user(to.uid);
        String channel = call.param("channel", "chat");
        user.rechargeCoin -= coinNum;
        toUser.rechargeCoin += coinNum;
        BaseStore base = BaseStore.of(store);
        base.record(user, from.id, from.interestId, channel, coinNum, 2, "赠送莲花", null);
        base.record(toUser, to.id, to.interestId, channel, coinNum, 1, "收到莲花", null);
        if ("guide".equals(channel)) {
            // paid for guidance: the two become friends (the app then opens the chat)
            store.befriend(from.id, to.id, 3);
        }
        if ("chat".equals(channel)) {
            JsonObject click = new JsonObject();
            click.addProperty("aid", 1000);
            JsonObject p = new JsonObject();
            p.addProperty("number", coinNum);
            click.addProperty("p", p.toString());
            JsonObject card = new JsonObject();
            card.addProperty("cardTitle", "莲花");
            card.addProperty("cardType", 0);
            card.addProperty("cardClick", click.toString());
            JsonObject body = new JsonObject();
            body.addProperty("type", 12);
            body.add("cardString", card);
            body.addProperty("time", System.currentTimeMillis());
            JsonObject sender = new JsonObject();
            sender.addProperty("uid", user.id);
            sender.addProperty("roleID", from.id);
            sender.addProperty("interestID", from.interestId);
            sender.addProperty("nick_name", from.nickname);
            sender.addProperty("avatar", from.imgPath);
            sender.addProperty("label", from.label);
            String rids = Math.min(from.id, to.id) + "-" + Math.max(from.id, to.id);
            JsonObject content = new JsonObject();
            content.addProperty("tempID", body.get("time").getAsLong());
            content.addProperty("cid", "CHANNEL_P2P_" + rids + "_" + Math.min(user.id, to.uid) + "_" + Math.max(user.id, to.uid));
            content.add("sender", sender);
            content.add("body", body);
            JsonObject push = new JsonObject();
            push.addProperty("flag", 1);
            push.addProperty("id", chat.nextMessageId());
            push.addProperty("date", System.currentTimeMillis());
            push.addProperty("scope", 1);
            push.add("content", content);
            chat.push(push, ChatRoutes.uids(to.uid));
        }
        return new JsonObject();
    }

    /**
     * give2group: secret "uid,coinNum,amount,fromRid,time", fromRid, coinNum, amount, cid. Takes
     * the lotus off the giver; data = the key of the gift the card carries.
     */
    static JsonObject giveToGroup(ChatStore chat, Call call) {
        User user = call.user();
        Role from = call.ownRole(user, "fromRid");
        long coinNum = call.longParam("coinNum", 0);
        int amount = call.intParam("amount", 0);
        String plain = decrypt(call.param("secret", ""), GROUP_KEY);
        if (plain == null || !plain.startsWith(user.id + "," + coinNum + "," + amount + "," + from.id + ",")) {
            return reply(1, "请求校验失败", null);
        }
        ChatStore.Group g = chat.group(call.param("cid"));
        if (g == null || g.member(user.id) == null) {
            return reply(1, "你不在该群聊中", null);
        }
        if (amount < 1 || coinNum < amount) {
            return reply(1, "平均一人不少于1朵莲花", null);
        }
        if (user.rechargeCoin < coinNum) {
            return reply(1, "莲花不足，请先充值", null);
        }
        user.rechargeCoin -= coinNum;
        BaseStore.of(chat.store).record(user, from.id, from.interestId, call.param("channel", "phone"), coinNum, 2, "向群赠送莲花", null);
        return reply(0, "赠送成功", chat.giveToGroup(g.id, user.id, from.id, coinNum, amount).key);
    }

    /** checkCoinExchangeGroup: code 0 while the caller may take a part; else why not, data = what the caller took. */
    static JsonObject check(ChatStore chat, Call call) {
        User user = call.user();
        ChatStore.GroupGift gift = chat.groupGift(call.param("secret"));
        String refused = refusal(chat, gift, user, call.param("cid"));
        return refused == null ? reply(0, "", null) : reply(1, refused, taken(gift, user));
    }

    /** giveCoinByGroup: the caller takes the next part onto their balance; data = how many. */
    static JsonObject take(ChatStore chat, Call call) {
        User user = call.user();
        ChatStore.GroupGift gift = chat.groupGift(call.param("secret"));
        String refused = refusal(chat, gift, user, call.param("cid"));
        if (refused != null) {
            return reply(1, refused, taken(gift, user));
        }
        long share = gift.nextShare();
        gift.taken.put(user.id, share);
        user.rechargeCoin += share;
        Role role = chat.store.roleOf(user.id, chat.group(gift.cid).iid);
        BaseStore.of(chat.store).record(user, role == null ? 0 : role.id, chat.group(gift.cid).iid,
                call.param("channel", "phone"), share, 1, "领取群莲花", null);
        return reply(0, "领取成功", String.valueOf(share));
    }

    private static String refusal(ChatStore chat, ChatStore.GroupGift gift, User user, String cid) {
        if (gift == null || !gift.cid.equals(cid)) {
            return "莲花不存在";
        }
        ChatStore.Group g = chat.group(gift.cid);
        if (g == null || g.member(user.id) == null) {
            return "你不在该群聊中";
        }
        if (gift.taken.containsKey(user.id)) {
            return "你已领取过了";
        }
        if (gift.nextShare() == 0) {
            return "莲花已被领完";
        }
        return null;
    }

    private static String taken(ChatStore.GroupGift gift, User user) {
        Long n = gift == null ? null : gift.taken.get(user.id);
        return String.valueOf(n == null ? 0 : n);
    }

    private static JsonObject reply(int code, String message, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("data", data);
        return o;
    }
}
