package com.zenvolio.stub.server.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What the core screens keep on the server apart from the shop (CoreShopRoutes): the
 * favourites of each role (/v1/collect/*), the feedback sent from 意见反馈 (/v1/app/report) and
 * the users banned by a role (/v1/users/ban). One per Store (of); callers hold the store's lock.
 */
public class CoreUiStore {

    private static final Map<Store, CoreUiStore> BY_STORE = new WeakHashMap<Store, CoreUiStore>();

    public static CoreUiStore of(Store store) {
        synchronized (BY_STORE) {
            CoreUiStore s = BY_STORE.get(store);
            if (s == null) {
                s = new CoreUiStore();
                BY_STORE.put(store, s);
            }
            return s;
        }
    }

    /** A favourite: what was collected (the app's JSON), by whom, of whose making. */
    public static final class Collect {
        public long collectId;
        public long roleId;
        public long creatorRoleId;
        public int type;
        public String uniqKey;
        public String content;
        public long collectTime;
    }

    public static final class Feedback {
        public final long uid;
        public final long roleId;
        public final String content;
        public final long time;

        Feedback(long uid, long roleId, String content, long time) {
            this.uid = uid;
            this.roleId = roleId;
            this.content = content;
            this.time = time;
        }
    }

    private final Map<Long, Collect> collects = new LinkedHashMap<Long, Collect>();
    private final List<Feedback> feedback = new ArrayList<Feedback>();
    /** role id -> the role ids it banned -> how (3 muted, 5 blacklisted). */
    private final Map<Long, Map<Long, Integer>> bans = new LinkedHashMap<Long, Map<Long, Integer>>();
    private long nextCollectId = 1;
    private long lastCollectTime;

    public Collect collectByKey(long roleId, String uniqKey) {
        for (Collect c : collects.values()) {
            if (c.roleId == roleId && uniqKey.equals(c.uniqKey)) {
                return c;
            }
        }
        return null;
    }

    public Collect addCollect(long roleId, long creatorRoleId, int type, String uniqKey, String content) {
        Collect c = new Collect();
        c.collectId = nextCollectId++;
        c.roleId = roleId;
        c.creatorRoleId = creatorRoleId;
        c.type = type;
        c.uniqKey = uniqKey;
        c.content = content;
        // Times order the pages ("collected before"), so no two share one.
        c.collectTime = Math.max(System.currentTimeMillis(), lastCollectTime + 1);
        lastCollectTime = c.collectTime;
        collects.put(c.collectId, c);
        return c;
    }

    public Collect collect(long id) {
        return collects.get(id);
    }

    public void removeCollect(Collect c) {
        collects.remove(c.collectId);
    }

    /** The role's favourites collected before the time (of the type, 0 = any), newest first. */
    public List<Collect> collectsOf(long roleId, long before, int type, int max) {
        List<Collect> list = new ArrayList<Collect>();
        for (Collect c : collects.values()) {
            if (c.roleId == roleId && c.collectTime < before && (type == 0 || c.type == type)) {
                list.add(c);
            }
        }
        Collections.reverse(list);
        return list.size() > max ? new ArrayList<Collect>(list.subList(0, max)) : list;
    }

    public Feedback addFeedback(long uid, long roleId, String content) {
        Feedback f = new Feedback(uid, roleId, content, System.currentTimeMillis());
        feedback.add(f);
        return f;
    }

    public List<Feedback> feedback() {
        return new ArrayList<Feedback>(feedback);
    }

    /** Records the ban (status 3 muted, 5 blacklisted); false when the role had banned that one so already. */
    public boolean ban(long roleId, long bannedRoleId, int status) {
        Map<Long, Integer> banned = bans.get(roleId);
        if (banned == null) {
            banned = new LinkedHashMap<Long, Integer>();
            bans.put(roleId, banned);
        }
        Integer before = banned.put(bannedRoleId, status);
        return before == null || before != status;
    }

    /** How the role banned that one (3, 5), or 0. */
    public int banOf(long roleId, long bannedRoleId) {
        Map<Long, Integer> banned = bans.get(roleId);
        Integer status = banned == null ? null : banned.get(bannedRoleId);
        return status == null ? 0 : status;
    }
}
