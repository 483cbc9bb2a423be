package com.zenvolio.stub.server.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * What the server holds for OutdoorsRoutes: official activities (read from
 * outdoors.json, with the banners of the outdoor modules), the simple activities and meet-ups
 * ("mates") roles publish, travel notes, the contacts a user signs people up with, the sign-ups
 * (joins) and the praises. One per Store (of); callers hold the store's lock (the router runs
 * each route under it).
 */
public class OutdoorsStore {

    private static final Map<Store, OutdoorsStore> BY_STORE = new WeakHashMap<Store, OutdoorsStore>();

    public static OutdoorsStore of(Store store) {
        synchronized (BY_STORE) {
            OutdoorsStore s = BY_STORE.get(store);
            if (s == null) {
                s = new OutdoorsStore();
                BY_STORE.put(store, s);
            }
            return s;
        }
    }

    public static final long DAY_MS = 24L * 3600 * 1000;

    /** activityType as the app reads it: an official activity, a meet-up, a simple activity. */
    public static final int OFFICIAL = 2, MATE = 3, SIMPLE = 4;
    /** Note states: online, under review, rejected. */
    public static final int NOTE_ONLINE = 1, NOTE_REVIEW = 3, NOTE_REJECTED = 4;

    /**
     * An official activity, a simple activity or a meet-up. info holds the fields of the app's
     * ActivityInfo / MateInfo (as Gson reads them); the rest is what the server needs besides.
     */
    public static final class Act {
        public long id;
        public int type;
        public long iid;
        public long moduleId;
        /** Difficulty 1..5 (the event filter's second group). */
        public int level;
        public long leaderRid;
        public long leaderUid;
        public long createTime;
        public boolean deleted;
        public final JsonObject info = new JsonObject();

        public String str(String key) {
            JsonElement e = info.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        public long num(String key) {
            JsonElement e = info.get(key);
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        }

        public double price() {
            JsonElement e = info.get("cost");
            return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
        }
    }

    public static final class Note {
        public String noteId;
        public long rid;
        public long uid;
        public long iid;
        public String title;
        public String desc;
        public String image;
        public String content;
        public String tags;
        public int tripDur;
        public int status = NOTE_ONLINE;
        public long createTime;
        public int readNum;
        public boolean deleted;
    }

    /** Someone a user signs up with (the app's ActivityContact). */
    public static final class Contact {
        public long id;
        public long uid;
        public String nickName;
        public String mobile;
        public int sex;
        public String identifyId;
        public String address;
        public String groupName;
    }

    /** One person signed up for an activity or meet-up. */
    public static final class Join {
        public long id;
        public int activityType;
        public long targetId;
        public long uid;
        public long rid;
        public String name;
        public String phone;
        public int sex;
        public String groupName;
        /** The chosen date of a weekly activity (0 when the date is fixed). */
        public long period;
        public String remark;
        public double price;
        /** 1 = the whole fee, 2 = a deposit (the app's JoinActivity.payType). */
        public int payType = 1;
        public boolean paid;
        public boolean cancelled;
        public boolean checkedIn;
        /** The keys of the order that pays for this sign-up, or null when it costs nothing. */
        public String keys;
        public long time;
    }

    private final JsonObject seed;
    private final Map<Long, Act> acts = new LinkedHashMap<Long, Act>();
    private final Map<String, Note> notes = new LinkedHashMap<String, Note>();
    private final Map<Long, Contact> contacts = new LinkedHashMap<Long, Contact>();
    private final List<Join> joins = new ArrayList<Join>();
    /** keyPoint ("mate_5", "note_7001", ...) -> the roles that praised it, in order. */
    private final Map<String, Set<Long>> praises = new LinkedHashMap<String, Set<Long>>();
    private long nextActId = 5001;
    private long nextNoteId = 7001;
    private long nextContactId = 1;
    private long nextJoinId = 1;

    private OutdoorsStore() {
        seed = read("outdoors.json");
        long today = System.currentTimeMillis() / DAY_MS * DAY_MS;
        for (JsonElement e : seed.getAsJsonArray("activities")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            Act a = new Act();
            a.id = o.get("id").getAsLong();
            a.type = OFFICIAL;
            a.iid = o.get("iid").getAsLong();
            a.moduleId = o.remove("moduleId").getAsLong();
            a.level = o.remove("level").getAsInt();
            // dates are days from the server's start, so the catalogue stays in the future
            long start = today + o.remove("startInDays").getAsLong() * DAY_MS + 8 * 3600 * 1000L;
            o.addProperty("startTime", start);
            o.addProperty("endTime", start + Math.max(1, o.get("tripDur").getAsInt()) * DAY_MS - 3600 * 1000L);
            o.addProperty("activityType", OFFICIAL);
            o.addProperty("activityStatus", 1);
            a.createTime = System.currentTimeMillis();
            for (Map.Entry<String, JsonElement> f : o.entrySet()) {
                a.info.add(f.getKey(), f.getValue());
            }
            acts.put(a.id, a);
        }
    }

    private static JsonObject read(String name) {
        InputStream in = OutdoorsStore.class.getResourceAsStream("/com/zenvolio/stub/server/" + name);
        if (in == null) {
            throw new IllegalStateException("missing data file " + name);
        }
        try {
            Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
            try {
                return new JsonParser().parse(r).getAsJsonObject();
            } finally {
                r.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + name, e);
        }
    }

    /** The banners of a module (ArticleBanner: id, moduleid, bannername, bannerimage, bannerclick). */
    public JsonArray banners(long moduleId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            if (e.getAsJsonObject().get("moduleid").getAsLong() == moduleId) {
                out.add(e.deepCopy());
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ activities and mates

    public Act act(long id) {
        Act a = acts.get(id);
        return a == null || a.deleted ? null : a;
    }

    public Act act(long id, int type) {
        Act a = act(id);
        return a == null || a.type != type ? null : a;
    }

    /** Live activities of a type, newest first (official ones by start time). */
    public List<Act> acts(int type) {
        List<Act> list = new ArrayList<Act>();
        for (Act a : acts.values()) {
            if (a.type == type && !a.deleted) {
                list.add(0, a);
            }
        }
        return list;
    }

    public Act newAct(int type, Role leader) {
        Act a = new Act();
        a.id = nextActId++;
        a.type = type;
        a.iid = leader.interestId;
        a.leaderRid = leader.id;
        a.leaderUid = leader.uid;
        a.createTime = System.currentTimeMillis();
        acts.put(a.id, a);
        return a;
    }

    // ------------------------------------------------------------------ notes

    public Note note(String id) {
        Note n = id == null ? null : notes.get(id);
        return n == null || n.deleted ? null : n;
    }

    /** Live notes, newest first. */
    public List<Note> notes() {
        List<Note> list = new ArrayList<Note>();
        for (Note n : notes.values()) {
            if (!n.deleted) {
                list.add(0, n);
            }
        }
        return list;
    }

    public Note newNote(Role role) {
        Note n = new Note();
        n.noteId = String.valueOf(nextNoteId++);
        n.rid = role.id;
        n.uid = role.uid;
        n.iid = role.interestId;
        n.createTime = System.currentTimeMillis();
        notes.put(n.noteId, n);
        return n;
    }

    // ------------------------------------------------------------------ contacts and joins

    public List<Contact> contactsOf(long uid) {
        List<Contact> list = new ArrayList<Contact>();
        for (Contact c : contacts.values()) {
            if (c.uid == uid) {
                list.add(c);
            }
        }
        return list;
    }

    public Contact contact(long id) {
        return contacts.get(id);
    }

    public Contact newContact(long uid) {
        Contact c = new Contact();
        c.id = nextContactId++;
        c.uid = uid;
        contacts.put(c.id, c);
        return c;
    }

    public Join newJoin(int activityType, long targetId, Role role) {
        Join j = new Join();
        j.id = nextJoinId++;
        j.activityType = activityType;
        j.targetId = targetId;
        j.uid = role.uid;
        j.rid = role.id;
        j.time = System.currentTimeMillis();
        joins.add(j);
        return j;
    }

    /** The sign-ups of an activity that are not cancelled, oldest first. */
    public List<Join> joinsOf(int activityType, long targetId) {
        List<Join> list = new ArrayList<Join>();
        for (Join j : joins) {
            if (j.activityType == activityType && j.targetId == targetId && !j.cancelled) {
                list.add(j);
            }
        }
        return list;
    }

    /** The user's sign-ups that are not cancelled, newest first. */
    public List<Join> joinsOfUser(long uid) {
        List<Join> list = new ArrayList<Join>();
        for (Join j : joins) {
            if (j.uid == uid && !j.cancelled) {
                list.add(0, j);
            }
        }
        return list;
    }

    public List<Join> joinsByKeys(String keys) {
        List<Join> list = new ArrayList<Join>();
        for (Join j : joins) {
            if (keys != null && keys.equals(j.keys)) {
                list.add(j);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ praises

    /** Records the role's praise; false when it had praised already. */
    public boolean praise(String keyPoint, long rid) {
        Set<Long> s = praises.get(keyPoint);
        if (s == null) {
            s = new LinkedHashSet<Long>();
            praises.put(keyPoint, s);
        }
        return s.add(rid);
    }

    /** The roles that praised it, last first. */
    public List<Long> praisesOf(String keyPoint) {
        List<Long> list = new ArrayList<Long>();
        Set<Long> s = praises.get(keyPoint);
        if (s != null) {
            for (Long rid : s) {
                list.add(0, rid);
            }
        }
        return list;
    }
}
