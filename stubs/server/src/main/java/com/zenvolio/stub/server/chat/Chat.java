/*
 * Handles the chat requests of one signed-in user and answers each with an object built by
 * ChatServer.code. Each request is checked against the roles in Store and the groups and circles
 * in ChatStore, and some of them change those records. The results go out through ChatStore.push
 * (messages) or ChatStore.event (group events) to the uids of the members. A request is accepted
 * only when the role it names belongs to this instance's uid; uids the client sends are checked
 * against it.
 */
package com.zenvolio.stub.server.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvolio.stub.server.store.ChatStore;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;

import java.util.ArrayList;
import java.util.List;

import static com.zenvolio.stub.server.chat.ChatServer.code;
import static com.zenvolio.stub.server.chat.ChatServer.num;
import static com.zenvolio.stub.server.chat.ChatServer.str;

/**
 * The chat.chatHandler routes for one signed-in user (uid). Replies carry "code": 200 ok, 403 not
 * allowed, 3005 no such channel, 3007 not in (or, adding, already in) the channel, 3009 a one to
 * one message to a role that is not a friend.
 */
final class Chat {

    private final Store store;
    private final ChatStore chat;
    /**
     * The user of this connection; it is fixed at construction and every check below compares
     * against it.
     */
    private final long uid;

    Chat(Store store, ChatStore chat, long uid) {
        this.store = store;
        this.chat = chat;
        this.uid = uid;
    }

    /**
     * MessageObj {scope, flag, content{tempID, cid, sender{uid, roleID, ..}, body{..}}}: kept and
     * pushed as {flag:1, id, date, scope, content} to the channel's other members.
     */
    JsonObject send(JsonObject msg) {
        JsonObject content = msg.has("content") && msg.get("content").isJsonObject()
                ? msg.getAsJsonObject("content") : null;
        JsonObject sender = content == null ? null : content.getAsJsonObject("sender");
        // The sender's uid must equal the connection's uid, and its role must belong to that uid
        // too (806), so a message cannot be sent as another user's role.
        if (sender == null || num(sender, "uid") != uid) {
            return code(403);
        }
        long senderRid = num(sender, "roleID");
        Role senderRole = store.role(senderRid);
        if (senderRole == null || senderRole.uid != uid) {
            return code(403);
        }
        String cid = str(content, "cid");
        int scope = (int) num(msg, "scope");
        List<Long> to = new ArrayList<Long>();
        // Scopes 1 and 5 are one to one: the cid itself names both roles and both uids, so no
        // channel record is needed.
        if (scope == 1 || scope == 5) {
            long[] p2p = p2p(cid);
            if (p2p == null || (p2p[0] != senderRid && p2p[1] != senderRid)) {
                return code(3005);
            }
            // The peer is the other rid of the pair. When both rids equal the sender's, the peer
            // is the sender itself: it passes the friend check at 821 and is not added as a
            // recipient at 824.
            Role peer = store.role(p2p[0] == senderRid ? p2p[1] : p2p[0]);
            // The peer role's owner must be one of the two uids written in the cid; otherwise the
            // cid is answered as no such channel.
            if (peer == null || (peer.uid != p2p[2] && peer.uid != p2p[3])) {
                return code(3005);
            }
            // Only scope 1 requires friendship; scope 5 passes without it.
            if (scope == 1 && peer.id != senderRid && !store.areFriends(senderRid, peer.id)) {
                return code(3009);
            }
            if (peer.uid != uid) {
                to.add(peer.uid);
            }
        } else if (scope == 2) {
            ChatStore.Group g = chat.group(cid);
            if (g == null) {
                return code(3005);
            }
            if (g.member(uid) == null) {
                return code(3007);
            }
            to.addAll(g.uids());
        } else if (scope == 3) {
            ChatStore.Club c = chat.clubOfChannel(cid);
            if (c == null) {
                return code(3005);
            }
            // Circle membership is keyed by role id, not uid, so the sender's role must be the
            // member.
            if (!c.members.containsKey(senderRid) || silenced(c, senderRid)) {
                return code(3007);
            }
            to.addAll(chat.memberUids(c));
        } else {
            return code(3005);
        }
        // Long.valueOf makes this remove the value; with a bare long, List.remove(int) would
        // remove by index instead. This drops the sender, who is in the lists for scopes 2 and 3.
        to.remove(Long.valueOf(uid));
        JsonObject push = new JsonObject();
        push.addProperty("flag", 1);
        // The reply carries the same id and date that the other members receive in the push.
        push.addProperty("id", chat.nextMessageId());
        push.addProperty("date", System.currentTimeMillis());
        push.addProperty("scope", scope);
        push.add("content", content);
        chat.push(push, to);
        JsonObject o = code(200);
        o.addProperty("id", push.get("id").getAsLong());
        o.addProperty("date", push.get("date").getAsLong());
        return o;
    }

    /** A member of the circle may not speak while all are silenced (managers may) or while silenced alone. */
    private static boolean silenced(ChatStore.Club c, long rid) {
        ChatStore.Member m = c.members.get(rid);
        // m is not null here because send checks containsKey before calling. Muting everyone
        // affects only members whose clubRole is 3.
        if (c.allShutup && m.clubRole == 3) {
            return true;
        }
        Long[] t = c.silenced.get(rid);
        // The entry holds two numbers whose sum is the end time in milliseconds. For example,
        // {1000, 500} silences the member while the clock reads below 1500.
        return t != null && t[0] + t[1] > System.currentTimeMillis();
    }

    /** "CHANNEL_P2P_<rid>-<rid>_<uid>_<uid>" -> {rid, rid, uid, uid}, or null. */
    static long[] p2p(String cid) {
        if (cid == null || !cid.startsWith("CHANNEL_P2P_")) {
            return null;
        }
        // "CHANNEL_P2P_12-34_5_6" splits into CHANNEL, P2P, 12-34, 5, 6: five parts, giving {12,
        // 34, 5, 6}.
        String[] parts = cid.split("_");
        if (parts.length != 5) {
            return null;
        }
        String[] rids = parts[2].split("-");
        if (rids.length != 2) {
            return null;
        }
        try {
            return new long[]{Long.parseLong(rids[0]), Long.parseLong(rids[1]),
                    Long.parseLong(parts[3]), Long.parseLong(parts[4])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Group: {code, id, channel_name, logo, master, members}; circle: {code, channel_name, logo}. */
    JsonObject channelInfo(String cid) {
        ChatStore.Group g = chat.group(cid);
        if (g != null) {
            // A group is shown only to its members. A circle found at 902 is answered without a
            // membership check.
            if (g.member(uid) == null) {
                return code(3007);
            }
            return groupJson(g);
        }
        ChatStore.Club c = chat.clubOfChannel(cid);
        if (c != null) {
            JsonObject o = code(200);
            o.addProperty("channel_name", c.name);
            o.addProperty("logo", c.imgPath);
            return o;
        }
        return code(3005);
    }

    private static JsonObject groupJson(ChatStore.Group g) {
        JsonObject o = code(200);
        o.addProperty("id", g.id);
        o.addProperty("channel_name", g.name);
        o.addProperty("logo", g.logo);
        o.addProperty("master", g.master);
        o.add("members", g.membersJson());
        return o;
    }

    /** A member as the server knows the role: {uid, rid, nick_name, avatar, addTime}, or null. */
    private JsonObject member(JsonElement e) {
        if (e == null || !e.isJsonObject()) {
            return null;
        }
        // The entry is rebuilt from the server's role: the rid must exist and belong to the uid
        // given. Nickname and avatar come from the role, not the request, and addTime is the
        // current time.
        Role r = store.role(num(e.getAsJsonObject(), "rid"));
        if (r == null || r.uid != num(e.getAsJsonObject(), "uid")) {
            return null;
        }
        JsonObject m = new JsonObject();
        m.addProperty("uid", r.uid);
        m.addProperty("rid", r.id);
        m.addProperty("nick_name", r.nickname);
        m.addProperty("avatar", r.imgPath);
        m.addProperty("addTime", System.currentTimeMillis());
        return m;
    }

    /** {members:[{uid, rid, ..}], iid, uid, rid}: a new group of the caller (master) and the members. */
    JsonObject createGroup(JsonObject body) {
        Role me = store.role(num(body, "rid"));
        if (me == null || me.uid != uid) {
            return code(403);
        }
        ChatStore.Group g = chat.createGroup(uid, num(body, "iid"));
        JsonArray members = body.has("members") ? body.getAsJsonArray("members") : new JsonArray();
        for (JsonElement e : members) {
            JsonObject m = member(e);
            // Members are deduplicated by uid, so a second role of the same user (or of the
            // caller) is dropped and the first one kept.
            if (m != null && g.member(m.get("uid").getAsLong()) == null) {
                g.members.add(m);
            }
        }
        if (g.member(uid) == null) {
            JsonObject self = new JsonObject();
            self.addProperty("uid", uid);
            self.addProperty("rid", me.id);
            // member(self) cannot be null here, because me exists and belongs to uid.
            g.members.add(member(self));
        }
        // The logo must be set before invite, because the event carries it.
        g.logo = me.imgPath == null ? "" : me.imgPath;
        JsonArray invited = new JsonArray();
        // toUsers lists everyone but the caller, as deep copies of the stored entries.
        for (JsonObject m : g.members) {
            if (m.get("uid").getAsLong() != uid) {
                invited.add(m.deepCopy());
            }
        }
        // g.member(uid) is not null, because the caller was added above when missing.
        invite(g, invited, g.member(uid));
        return groupJson(g);
    }

    /** 10001 to every member: fromUser invited toUsers. */
    private void invite(ChatStore.Group g, JsonArray toUsers, JsonObject from) {
        JsonObject a = new JsonObject();
        a.addProperty("cid", g.id);
        a.add("toUsers", toUsers);
        a.add("fromUser", from.deepCopy());
        a.addProperty("iid", g.iid);
        a.addProperty("logo", g.logo);
        // Goes to every member, the caller and the invited included.
        chat.event(10001, a, g.uids());
    }

    /** {cid, members, iid, uid, rid} -> {code, append_members}. */
    JsonObject addMembers(JsonObject body) {
        ChatStore.Group g = chat.group(str(body, "cid"));
        if (g == null) {
            return code(3005);
        }
        if (g.member(uid) == null) {
            return code(403);
        }
        JsonArray added = new JsonArray();
        JsonArray members = body.has("members") ? body.getAsJsonArray("members") : new JsonArray();
        for (JsonElement e : members) {
            JsonObject m = member(e);
            if (m != null && g.member(m.get("uid").getAsLong()) == null) {
                g.members.add(m);
                added.add(m.deepCopy());
            }
        }
        // When no valid new member is found, the answer is 3007 and no event is sent.
        if (added.size() == 0) {
            return code(3007);
        }
        // Only the newly added members are in toUsers, but the event reaches old and new members
        // alike.
        invite(g, added, g.member(uid));
        JsonObject o = code(200);
        o.add("append_members", added);
        return o;
    }

    /** {cid, uid, rid, iid}: the caller leaves (10002), or the master removes a member (10004). */
    JsonObject kick(JsonObject body) {
        ChatStore.Group g = chat.group(str(body, "cid"));
        if (g == null) {
            return code(3005);
        }
        long target = num(body, "uid");
        JsonObject gone = g.member(target);
        if (gone == null) {
            return code(3007);
        }
        JsonObject a = new JsonObject();
        a.addProperty("cid", g.id);
        a.addProperty("iid", g.iid);
        if (target == uid) {
            // The leaver is removed first, so the 10002 event goes only to those who remain.
            g.remove(uid);
            a.add("user", gone);
            a.addProperty("logo", g.logo);
            chat.event(10002, a, g.uids());
        } else {
            // Only the master may remove someone else.
            if (g.master != uid) {
                return code(403);
            }
            // Recipients are taken before the removal, so the removed member also receives 10004.
            List<Long> to = g.uids();
            g.remove(target);
            a.add("toUser", gone);
            a.add("fromUser", g.member(uid).deepCopy());
            a.addProperty("logo", g.logo);
            chat.event(10004, a, to);
        }
        return code(200);
    }

    /** {cid, upsert:{channel_name}}: renames the group (10003 to every member). */
    JsonObject updateChannel(JsonObject body) {
        ChatStore.Group g = chat.group(str(body, "cid"));
        if (g == null) {
            return code(3005);
        }
        if (g.member(uid) == null) {
            return code(403);
        }
        JsonObject upsert = body.has("upsert") ? body.getAsJsonObject("upsert") : new JsonObject();
        String name = str(upsert, "channel_name");
        // A blank name is refused with 403, the same code as a non-member gets.
        if (name == null || name.trim().isEmpty()) {
            return code(403);
        }
        g.name = name;
        JsonObject a = new JsonObject();
        a.addProperty("cid", g.id);
        a.add("fromUser", g.member(uid).deepCopy());
        a.addProperty("name", name);
        a.addProperty("iid", g.iid);
        // Sent to every member, the one who renamed the group included.
        chat.event(10003, a, g.uids());
        return code(200);
    }
}
