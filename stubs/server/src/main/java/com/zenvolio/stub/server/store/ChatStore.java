package com.zenvolio.stub.server.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What chat, contacts and circles hold: the pushes each user has not yet marked read
 * (chat messages and server events, in the order they were made), the group channels, friend
 * requests, circles with their members, requests and silences. One per Store (of), reached from
 * ChatRoutes and from the chat socket server; callers hold the store's lock.
 */
public class ChatStore {

    /** Delivers a push to the user's open connector sessions, if any. */
    public interface Delivery {
        void deliver(long uid, JsonObject push);
    }

    private static final Map<Store, ChatStore> BY_STORE = new WeakHashMap<Store, ChatStore>();

    public static ChatStore of(Store store) {
        synchronized (BY_STORE) {
            ChatStore c = BY_STORE.get(store);
            if (c == null) {
                c = new ChatStore(store);
                BY_STORE.put(store, c);
            }
            return c;
        }
    }

    public final Store store;
    private Delivery delivery;
    private long nextMessageId = 1;
    private long nextGroupId = 1;
    private long nextClubId = 1;

    /** uid -> (message id -> push), until the user marks it read. */
    private final Map<Long, Map<Long, JsonObject>> unread = new LinkedHashMap<Long, Map<Long, JsonObject>>();
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private final Map<Long, Club> clubs = new LinkedHashMap<Long, Club>();

    private ChatStore(Store store) {
        this.store = store;
    }

    public void setDelivery(Delivery delivery) {
        this.delivery = delivery;
    }

    // ------------------------------------------------------------------ pushes

    public long nextMessageId() {
        return nextMessageId++;
    }

    /** Keeps the push for each user until read and hands it to their open sessions. */
    public void push(JsonObject push, List<Long> uids) {
        long id = push.get("id").getAsLong();
        for (Long uid : uids) {
            Map<Long, JsonObject> m = unread.get(uid);
            if (m == null) {
                m = new LinkedHashMap<Long, JsonObject>();
                unread.put(uid, m);
            }
            m.put(id, push);
            if (delivery != null) {
                delivery.deliver(uid, push);
            }
        }
    }

    /** A server event {flag:2, id, date, content{syscode, arguments}} to the users. */
    public JsonObject event(int syscode, JsonObject arguments, List<Long> uids) {
        JsonObject push = new JsonObject();
        push.addProperty("flag", 2);
        push.addProperty("id", nextMessageId());
        push.addProperty("date", System.currentTimeMillis());
        JsonObject content = new JsonObject();
        content.addProperty("syscode", syscode);
        content.add("arguments", arguments);
        push.add("content", content);
        push(push, uids);
        return push;
    }

    public JsonObject event(int syscode, String key, JsonObject value, long uid) {
        JsonObject arguments = new JsonObject();
        arguments.add(key, value);
        List<Long> uids = new ArrayList<Long>();
        uids.add(uid);
        return event(syscode, arguments, uids);
    }

    public JsonArray unreadOf(long uid) {
        JsonArray a = new JsonArray();
        Map<Long, JsonObject> m = unread.get(uid);
        if (m != null) {
            for (JsonObject o : m.values()) {
                a.add(o);
            }
        }
        return a;
    }

    public void markRead(long uid, JsonArray ids) {
        Map<Long, JsonObject> m = unread.get(uid);
        if (m == null || ids == null) {
            return;
        }
        for (JsonElement e : ids) {
            m.remove(e.getAsLong());
        }
    }

    // ------------------------------------------------------------------ places, address books

    /** rid -> {lat, lng, time} the role last reported (nearby users, radar). */
    private final Map<Long, double[]> places = new LinkedHashMap<Long, double[]>();
    /** uid -> (mobile -> name) of the address book the user uploaded. */
    private final Map<Long, Map<String, String>> addressBooks = new LinkedHashMap<Long, Map<String, String>>();

    /** mobile -> rid of the roles that invited it by SMS (roles/mobile_invite), in order. */
    public final Map<String, List<Long>> smsInvites = new LinkedHashMap<String, List<Long>>();

    public Map<Long, double[]> places() {
        return places;
    }

    public Map<String, String> addressBook(long uid) {
        Map<String, String> m = addressBooks.get(uid);
        if (m == null) {
            m = new LinkedHashMap<String, String>();
            addressBooks.put(uid, m);
        }
        return m;
    }

    // ------------------------------------------------------------------ friend requests

    /** "fromRid>toRid" -> verify code of the pending request. */
    private final Map<String, String> applications = new LinkedHashMap<String, String>();

    /** Records (or renews) a friend request; returns the code the accepting side must send back. */
    public String apply(long fromRid, long toRid, String message) {
        String code = java.util.UUID.randomUUID().toString().substring(0, 8);
        applications.put(fromRid + ">" + toRid, code);
        return code;
    }

    /** True, and the request is used up, when fromRid asked toRid with this code. */
    public boolean takeApplication(long fromRid, long toRid, String code) {
        String key = fromRid + ">" + toRid;
        String issued = applications.get(key);
        if (issued == null || !issued.equals(code)) {
            return false;
        }
        applications.remove(key);
        return true;
    }

    // ------------------------------------------------------------------ group channels

    /** A group channel; members are GroupChatMember objects {uid, rid, nick_name, avatar, addTime}. */
    public static class Group {
        public final String id;
        public String name = "";
        public String logo = "";
        public final long master;
        public final long iid;
        public final List<JsonObject> members = new ArrayList<JsonObject>();

        Group(String id, long master, long iid) {
            this.id = id;
            this.master = master;
            this.iid = iid;
        }

        public JsonObject member(long uid) {
            for (JsonObject m : members) {
                if (m.get("uid").getAsLong() == uid) {
                    return m;
                }
            }
            return null;
        }

        public List<Long> uids() {
            List<Long> l = new ArrayList<Long>();
            for (JsonObject m : members) {
                l.add(m.get("uid").getAsLong());
            }
            return l;
        }

        public JsonArray membersJson() {
            JsonArray a = new JsonArray();
            for (JsonObject m : members) {
                a.add(m.deepCopy());
            }
            return a;
        }

        public void remove(long uid) {
            Iterator<JsonObject> it = members.iterator();
            while (it.hasNext()) {
                if (it.next().get("uid").getAsLong() == uid) {
                    it.remove();
                }
            }
        }
    }

    public Group createGroup(long master, long iid) {
        Group g = new Group("CHANNEL_GROUP_" + nextGroupId++, master, iid);
        groups.put(g.id, g);
        return g;
    }

    public Group group(String cid) {
        return cid == null ? null : groups.get(cid);
    }

    /** rid -> (cid -> id) of the groups the role saved to its contacts. */
    private final Map<Long, Map<String, Long>> savedGroups = new LinkedHashMap<Long, Map<String, Long>>();
    private long nextSavedGroupId = 1;

    public Map<String, Long> savedGroups(long rid) {
        Map<String, Long> m = savedGroups.get(rid);
        if (m == null) {
            m = new LinkedHashMap<String, Long>();
            savedGroups.put(rid, m);
        }
        return m;
    }

    public long saveGroup(long rid, String cid) {
        Map<String, Long> m = savedGroups(rid);
        if (!m.containsKey(cid)) {
            m.put(cid, nextSavedGroupId++);
        }
        return m.get(cid);
    }

    // ------------------------------------------------------------------ circles

    /** A circle ("club"); its chat channel is CHANNEL_CLUB_<id>. */
    public static class Club {
        public final long id;
        public final long iid;
        public final long createTime;
        public String name;
        public String imgPath;
        public String desc;
        public String announcement;
        public String noticeImg;
        public long noticeTime;
        public float lat;
        public float lng;
        public String loc;
        /** 1 anyone may join, 2 joining needs a manager's consent. */
        public int type = 2;
        public boolean allShutup;
        /** rid -> member; clubRole 1 master, 2 manager, 3 member. */
        public final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
        /** rid -> {time the silence began, its length in ms}. */
        public final Map<Long, Long[]> silenced = new LinkedHashMap<Long, Long[]>();
        /** Applicant rid -> verify code of the join request. */
        public final Map<Long, String> applications = new LinkedHashMap<Long, String>();
        /** Invited rid -> verify code of the invitation. */
        public final Map<Long, String> invitations = new LinkedHashMap<Long, String>();

        public void silence(long rid, long openTime, long waitTime) {
            silenced.put(rid, new Long[]{openTime, waitTime});
        }

        public Map<Long, Long[]> silenceTimes() {
            return silenced;
        }

        Club(long id, long iid, long createTime) {
            this.id = id;
            this.iid = iid;
            this.createTime = createTime;
        }

        public String channelId() {
            return "CHANNEL_CLUB_" + id;
        }
    }

    public static class Member {
        public final long rid;
        public final long uid;
        public int clubRole;
        public final long addTime;

        Member(long rid, long uid, int clubRole, long addTime) {
            this.rid = rid;
            this.uid = uid;
            this.clubRole = clubRole;
            this.addTime = addTime;
        }
    }

    public Club createClub(Role master, String name) {
        Club c = new Club(nextClubId++, master.interestId, System.currentTimeMillis());
        c.name = name;
        clubs.put(c.id, c);
        addMember(c, master, 1);
        return c;
    }

    public Member addMember(Club c, Role role, int clubRole) {
        Member m = new Member(role.id, role.uid, clubRole, System.currentTimeMillis());
        c.members.put(role.id, m);
        c.applications.remove(role.id);
        c.invitations.remove(role.id);
        return m;
    }

    public Club club(long id) {
        return clubs.get(id);
    }

    /** The club of a "CHANNEL_CLUB_<id>" channel id, or null. */
    public Club clubOfChannel(String cid) {
        if (cid == null || !cid.startsWith("CHANNEL_CLUB_")) {
            return null;
        }
        try {
            return clubs.get(Long.parseLong(cid.substring("CHANNEL_CLUB_".length())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public List<Club> clubs() {
        return new ArrayList<Club>(clubs.values());
    }

    public List<Club> clubsOf(long rid) {
        List<Club> l = new ArrayList<Club>();
        for (Club c : clubs.values()) {
            if (c.members.containsKey(rid)) {
                l.add(c);
            }
        }
        return l;
    }

    public List<Long> memberUids(Club c) {
        List<Long> l = new ArrayList<Long>();
        for (Member m : c.members.values()) {
            if (!l.contains(m.uid)) {
                l.add(m.uid);
            }
        }
        return l;
    }

    // ------------------------------------------------------------------ lotus given to a group

    /** Lotus a member gave to a group channel, to be shared out in "amount" parts. */
    public static class GroupGift {
        public final String key;
        public final String cid;
        public final long fromUid;
        public final long fromRid;
        public final long coinNum;
        public final int amount;
        /** uid -> what the member took. */
        public final Map<Long, Long> taken = new LinkedHashMap<Long, Long>();

        GroupGift(String key, String cid, long fromUid, long fromRid, long coinNum, int amount) {
            this.key = key;
            this.cid = cid;
            this.fromUid = fromUid;
            this.fromRid = fromRid;
            this.coinNum = coinNum;
            this.amount = amount;
        }

        /** The next part: an even share, the first (coinNum % amount) parts one more; 0 when all are taken. */
        public long nextShare() {
            int n = taken.size();
            return n >= amount ? 0 : coinNum / amount + (n < coinNum % amount ? 1 : 0);
        }
    }

    private final Map<String, GroupGift> gifts = new LinkedHashMap<String, GroupGift>();
    private long nextGiftId = 1;

    public GroupGift giveToGroup(String cid, long fromUid, long fromRid, long coinNum, int amount) {
        String key = "G" + (nextGiftId++) + "-" + Long.toHexString(System.nanoTime());
        GroupGift g = new GroupGift(key, cid, fromUid, fromRid, coinNum, amount);
        gifts.put(key, g);
        return g;
    }

    public GroupGift groupGift(String key) {
        return key == null ? null : gifts.get(key);
    }
}
