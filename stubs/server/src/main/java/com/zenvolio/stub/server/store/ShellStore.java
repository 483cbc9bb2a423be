package com.zenvolio.stub.server.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data of the app shell: who follows whom (/v1/friendships/create|destroy, read by the
 * profile counters and by the fans/followers lists), the words searched (the hot words) and the
 * comments made on any content by its key point (/v1/component/comment/*: notes, mates, videos,
 * articles, news; a role's own comments for its "my comments" list); the sections of the
 * recommendations, read from shell.json.
 * Reached as Store.shell; the router runs each route under the store's lock.
 */
public class ShellStore {

    /** follower role id -> (followed role id -> time). */
    private final Map<Long, Map<Long, Long>> following = new LinkedHashMap<Long, Map<Long, Long>>();
    /** interest id -> (word -> times searched). */
    private final Map<Long, Map<String, Integer>> searched = new LinkedHashMap<Long, Map<String, Integer>>();

    /** A comment on the content named by keyPoint ("note_12", "onlineVideo_3" ...). */
    public static final class Comment {
        public final long id;
        public final long ctime;
        public final long roleId;
        public final long iid;
        public final String keyPoint;
        public String subKeyPoint;
        public String comment;
        public String ext;
        public long replyRoleId;
        public String replyname;
        public long replyCommentId;
        public boolean deleted;

        Comment(long id, long ctime, long roleId, long iid, String keyPoint) {
            this.id = id;
            this.ctime = ctime;
            this.roleId = roleId;
            this.iid = iid;
            this.keyPoint = keyPoint;
        }
    }

    private final List<Comment> comments = new ArrayList<Comment>();
    private long nextCommentId = 1;
    private long lastCommentTime;

    /** The sections of the recommendations (shell.json), as the app parses RecommendDataV2.Label. */
    private final JsonArray recommendLabels;

    ShellStore() {
        InputStream in = ShellStore.class.getResourceAsStream("/com/zenvolio/stub/server/shell.json");
        if (in == null) {
            throw new IllegalStateException("missing data file shell.json");
        }
        JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        recommendLabels = seed.getAsJsonArray("recommendLabels");
    }

    public synchronized JsonArray recommendLabels() {
        return recommendLabels.deepCopy();
    }

    // ------------------------------------------------------------------ comments by key point

    /** A new comment; ctime is strictly after every earlier one, so paging by time skips none. */
    public synchronized Comment addComment(long roleId, long iid, String keyPoint) {
        long now = Math.max(System.currentTimeMillis(), lastCommentTime + 1);
        lastCommentTime = now;
        Comment c = new Comment(nextCommentId++, now, roleId, iid, keyPoint);
        comments.add(c);
        return c;
    }

    public synchronized Comment comment(long id) {
        for (Comment c : comments) {
            if (c.id == id && !c.deleted) {
                return c;
            }
        }
        return null;
    }

    /**
     * Live comments, newest first, that match keyPoint (null: any), subKeyPoint (null: any) and
     * roleId (0: any).
     */
    public synchronized List<Comment> comments(String keyPoint, String subKeyPoint, long roleId) {
        List<Comment> list = new ArrayList<Comment>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if (!c.deleted && (keyPoint == null || keyPoint.equals(c.keyPoint))
                    && (subKeyPoint == null || subKeyPoint.equals(c.subKeyPoint))
                    && (roleId == 0 || c.roleId == roleId)) {
                list.add(c);
            }
        }
        return list;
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
