package com.zenvolio.stub.server.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Posts (feeds), their comments and cheers, topics, uploaded files (the OSS stand-in), live rooms
 * and news articles. The router runs each route under the shared store's
 * lock, so these methods need no lock of their own.
 */
public class FeedStore {

    /** One post. content is the JSON of the content of its type, as the app reads feedContent. */
    public static class Post {
        public final long id;
        public final long senderRoleId;
        public final int type;
        public final long time;
        public String content;
        public String text;
        public long belongId;
        public boolean belongClub;
        public String phoneType;
        public String source;
        public String location;
        public int reward;
        public int open;
        public long forwardOf;
        public String notifyRoleIds;
        public boolean deleted;
        public final List<Comment> comments = new ArrayList<Comment>();
        /** role id to time, in cheer order. */
        public final Map<Long, Long> cheers = new LinkedHashMap<Long, Long>();
        public int forwardNum;

        Post(long id, long senderRoleId, int type, long time) {
            this.id = id;
            this.senderRoleId = senderRoleId;
            this.type = type;
            this.time = time;
        }
    }

    public static class Comment {
        public final long id;
        public final long senderRoleId;
        public final String content;
        public final long time;
        public final long replyRoleId;
        public boolean deleted;

        Comment(long id, long senderRoleId, String content, long time, long replyRoleId) {
            this.id = id;
            this.senderRoleId = senderRoleId;
            this.content = content;
            this.time = time;
            this.replyRoleId = replyRoleId;
        }
    }

    private static final Pattern TOPIC = Pattern.compile("#([^#\\s]{1,30})#");

    private final SecureRandom random = new SecureRandom();
    private long nextPostId = 1000;
    private long nextCommentId = 1;
    private long lastTime;
    private final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
    private final List<String> seedTopics = new ArrayList<String>();

    /** Reads its seeds (topics offered before any post names one) from feed.json. */
    FeedStore() {
        InputStream in = FeedStore.class.getResourceAsStream("/com/zenvolio/stub/server/feed.json");
        if (in == null) {
            throw new IllegalStateException("missing data file feed.json");
        }
        JsonObject o = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : o.getAsJsonArray("topics")) {
            seedTopics.add(e.getAsString());
        }
        lectureTypes = o.getAsJsonArray("lectureTypes");
        news = o.getAsJsonArray("news");
    }

    /** The news of the modules of type 14 (Information), from feed.json, newest first. */
    private final JsonArray news;

    /** The news of a module whose title or tags hold key and whose tags hold tag (null: any). */
    public List<JsonObject> news(long moduleId, String key, String tag) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : news) {
            JsonObject n = e.getAsJsonObject();
            String tags = n.get("tags").getAsString();
            if (n.get("moduleId").getAsLong() == moduleId
                    && (key == null || n.get("title").getAsString().contains(key) || tags.contains(key))
                    && (tag == null || tags.contains(tag))) {
                out.add(n.deepCopy());
            }
        }
        return out;
    }

    /** The kinds of lectures a live room is filed under (JZType {id, name}), from feed.json. */
    private final JsonArray lectureTypes;

    public JsonArray lectureTypes() {
        return lectureTypes.deepCopy();
    }

    // ------------------------------------------------------------------ shares and live rooms

    /** role id to the posts it shared out (ProductService.shareGainIntegral). */
    private final Map<Long, Integer> shares = new HashMap<Long, Integer>();

    public int recordShare(long roleId) {
        int n = shares.containsKey(roleId) ? shares.get(roleId) + 1 : 1;
        shares.put(roleId, n);
        return n;
    }

    public int shares(long roleId) {
        return shares.containsKey(roleId) ? shares.get(roleId) : 0;
    }

    /** A live room as /online/create makes it (video/bean/Video). */
    public static class Room {
        public String roomNo;
        public long rid;
        public long iid;
        public String title;
        public String cover;
        public String area;
        public String vsize;
        public int lectureType;
        public int status;
        public long createTime;
        /** "1" a sitting (meditation) room, "2" a talk (CreateRoomParam type). */
        public String type;
        public int reward;
        public double longitude;
        public double latitude;
        public long endTime;
        public int playTimes;
        /** The uploaded parts of the stream, in index order. */
        public final List<Segment> segments = new ArrayList<Segment>();
        /** role id to the time of its last visit, in first-visit order. */
        public final Map<Long, Long> visitors = new LinkedHashMap<Long, Long>();
        /** Gifts and other actions shown to the room (Video.OnlineAction). */
        public final List<JsonObject> actions = new ArrayList<JsonObject>();
    }

    /** One uploaded part (/online/uploadIndex): its index, address and length in seconds. */
    public static class Segment {
        public final int index;
        public final String url;
        public final double seconds;

        Segment(int index, String url, double seconds) {
            this.index = index;
            this.url = url;
            this.seconds = seconds;
        }
    }

    public final List<Room> rooms = new ArrayList<Room>();
    private long nextRoomNo = 100000;

    /** A new room; its number is the one given (a room recorded offline) or a new one. */
    public Room addRoom(String roomNo, long rid, long iid) {
        Room r = new Room();
        r.roomNo = roomNo != null ? roomNo : String.valueOf(nextRoomNo++);
        r.rid = rid;
        r.iid = iid;
        r.createTime = now();
        rooms.add(r);
        return r;
    }

    public Room room(String roomNo) {
        for (Room r : rooms) {
            if (r.roomNo.equals(roomNo)) {
                return r;
            }
        }
        return null;
    }

    /** Keeps the part under its index (a part sent again replaces the earlier one). */
    public void addSegment(Room room, int index, String url, double seconds) {
        for (int i = 0; i < room.segments.size(); i++) {
            if (room.segments.get(i).index == index) {
                room.segments.set(i, new Segment(index, url, seconds));
                return;
            }
        }
        int at = 0;
        while (at < room.segments.size() && room.segments.get(at).index < index) {
            at++;
        }
        room.segments.add(at, new Segment(index, url, seconds));
    }

    /** A time in ms, strictly after every earlier one, so paging by time never skips a post. */
    public long now() {
        long t = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = t;
        return t;
    }

    // ------------------------------------------------------------------ posts

    public Post addPost(long senderRoleId, int type, String content, String text) {
        Post p = new Post(nextPostId++, senderRoleId, type, now());
        p.content = content;
        p.text = text;
        posts.put(p.id, p);
        return p;
    }

    public Post post(long id) {
        Post p = posts.get(id);
        return p == null || p.deleted ? null : p;
    }

    /** Removes the post; false when it is not there or not the role's. */
    public boolean deletePost(long id, long roleId) {
        Post p = post(id);
        if (p == null || p.senderRoleId != roleId) {
            return false;
        }
        p.deleted = true;
        return true;
    }

    /** Posts, newest first, that pass the filter and are older than before (0: the newest). */
    public List<Post> page(PostFilter filter, long before, int number) {
        List<Post> list = new ArrayList<Post>();
        List<Post> all = new ArrayList<Post>(posts.values());
        Collections.reverse(all);
        for (Post p : all) {
            if (p.deleted || (before > 0 && p.time >= before) || !filter.accept(p)) {
                continue;
            }
            list.add(p);
            if (list.size() >= number) {
                break;
            }
        }
        return list;
    }

    public interface PostFilter {
        boolean accept(Post p);
    }

    public int countBySender(long roleId) {
        int n = 0;
        for (Post p : posts.values()) {
            if (!p.deleted && p.senderRoleId == roleId) {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ comments and cheers

    public Comment addComment(Post post, long senderRoleId, String content, long replyRoleId) {
        Comment c = new Comment(nextCommentId++, senderRoleId, content, now(), replyRoleId);
        post.comments.add(c);
        return c;
    }

    public List<Comment> comments(Post post) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : post.comments) {
            if (!c.deleted) {
                list.add(c);
            }
        }
        return list;
    }

    /** Removes the comment if the role wrote it or owns the post; false otherwise. */
    public boolean deleteComment(Post post, long commentId, long roleId) {
        for (Comment c : post.comments) {
            if (c.id == commentId && !c.deleted && (c.senderRoleId == roleId || post.senderRoleId == roleId)) {
                c.deleted = true;
                return true;
            }
        }
        return false;
    }

    /** Cheers the post once per role; false if the role already had. */
    public boolean cheer(Post post, long roleId) {
        if (post.cheers.containsKey(roleId)) {
            return false;
        }
        post.cheers.put(roleId, now());
        return true;
    }

    // ------------------------------------------------------------------ topics

    public static List<String> topicsOf(String text) {
        List<String> list = new ArrayList<String>();
        if (text != null) {
            Matcher m = TOPIC.matcher(text);
            while (m.find()) {
                list.add(m.group(1));
            }
        }
        return list;
    }

    /** Topics used in the posts of the roles the filter accepts, most used first, then the seeds. */
    public List<String> hotTopics(PostFilter filter, int max) {
        final Map<String, Integer> counts = new HashMap<String, Integer>();
        for (Post p : posts.values()) {
            if (!p.deleted && filter.accept(p)) {
                for (String t : new LinkedHashSet<String>(topicsOf(p.text))) {
                    counts.put(t, counts.containsKey(t) ? counts.get(t) + 1 : 1);
                }
            }
        }
        List<String> used = new ArrayList<String>(counts.keySet());
        Collections.sort(used, new Comparator<String>() {
            public int compare(String a, String b) {
                return counts.get(b) - counts.get(a);
            }
        });
        Set<String> out = new LinkedHashSet<String>(used);
        out.addAll(seedTopics);
        List<String> list = new ArrayList<String>(out);
        return list.size() > max ? list.subList(0, max) : list;
    }

    // ------------------------------------------------------------------ uploads (OSS stand-in)

    /** Temporary keys issued by /cloud/key/get/app: key id to {secret, token, uid}. */
    private final Map<String, String[]> ossKeys = new HashMap<String, String[]>();
    private final Map<String, byte[]> objects = new HashMap<String, byte[]>();
    private final Map<String, String> objectTypes = new HashMap<String, String>();

    public String[] issueOssKey(long uid) {
        String[] key = {"STS." + hex(8), hex(16), hex(24), String.valueOf(uid)};
        ossKeys.put(key[0], key);
        return key;
    }

    /** The key issued under this id with this security token, or null. */
    public String[] ossKey(String keyId, String securityToken) {
        String[] key = keyId == null ? null : ossKeys.get(keyId);
        return key != null && key[2].equals(securityToken) ? key : null;
    }

    public void putObject(String path, byte[] data, String contentType) {
        objects.put(path, data);
        objectTypes.put(path, contentType);
    }

    public byte[] object(String path) {
        return objects.get(path);
    }

    public String objectType(String path) {
        return objectTypes.get(path);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
