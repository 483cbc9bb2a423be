package com.zenvolio.stub.server.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data of the app shell (issue 7): who follows whom (/v1/friendships/create|destroy, read by the
 * profile counters and by the fans/followers lists) and the words searched (the hot words).
 * Reached as Store.shell; the router runs each route under the store's lock.
 */
public class ShellStore {

    /** follower role id -> (followed role id -> time). */
    private final Map<Long, Map<Long, Long>> following = new LinkedHashMap<Long, Map<Long, Long>>();
    /** interest id -> (word -> times searched). */
    private final Map<Long, Map<String, Integer>> searched = new LinkedHashMap<Long, Map<String, Integer>>();

    ShellStore() {
    }

    // ------------------------------------------------------------------ follows

    /** roleId follows otherRoleId from now on; false if it already did. */
    public synchronized boolean follow(long roleId, long otherRoleId) {
        Map<Long, Long> m = following.get(roleId);
        if (m == null) {
            m = new LinkedHashMap<Long, Long>();
            following.put(roleId, m);
        }
        if (m.containsKey(otherRoleId)) {
            return false;
        }
        m.put(otherRoleId, System.currentTimeMillis());
        return true;
    }

    /** false if roleId did not follow otherRoleId. */
    public synchronized boolean unfollow(long roleId, long otherRoleId) {
        Map<Long, Long> m = following.get(roleId);
        return m != null && m.remove(otherRoleId) != null;
    }

    public synchronized boolean follows(long roleId, long otherRoleId) {
        Map<Long, Long> m = following.get(roleId);
        return m != null && m.containsKey(otherRoleId);
    }

    /** The roles roleId follows, oldest first. */
    public synchronized List<Long> followingOf(long roleId) {
        Map<Long, Long> m = following.get(roleId);
        return m == null ? Collections.<Long>emptyList() : new ArrayList<Long>(m.keySet());
    }

    /** The roles that follow roleId, in the order they started. */
    public synchronized List<Long> followersOf(long roleId) {
        List<Long> list = new ArrayList<Long>();
        for (Map.Entry<Long, Map<Long, Long>> e : following.entrySet()) {
            if (e.getValue().containsKey(roleId)) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ searches

    public synchronized void searched(long iid, String word) {
        Map<String, Integer> m = searched.get(iid);
        if (m == null) {
            m = new LinkedHashMap<String, Integer>();
            searched.put(iid, m);
        }
        Integer n = m.get(word);
        m.put(word, n == null ? 1 : n + 1);
    }

    /** The words searched most often in the interest, most first (ties: searched first), at most max. */
    public synchronized List<String> hotWords(long iid, int max) {
        Map<String, Integer> m = searched.get(iid);
        if (m == null) {
            return Collections.emptyList();
        }
        final List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(m.entrySet());
        List<String> words = new ArrayList<String>();
        while (!entries.isEmpty() && words.size() < max) {
            Map.Entry<String, Integer> best = entries.get(0);
            for (Map.Entry<String, Integer> e : entries) {
                if (e.getValue() > best.getValue()) {
                    best = e;
                }
            }
            entries.remove(best);
            words.add(best.getKey());
        }
        return words;
    }
}
