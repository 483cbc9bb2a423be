package com.zenvolio.stub.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvolio.stub.server.ApiError;
import com.zenvolio.stub.server.Call;
import com.zenvolio.stub.server.Handler;
import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.ChatStore;
import com.zenvolio.stub.server.store.FeedStore;
import com.zenvolio.stub.server.store.FeedStore.Comment;
import com.zenvolio.stub.server.store.FeedStore.Post;
import com.zenvolio.stub.server.store.FeedStore.PostFilter;
import com.zenvolio.stub.server.store.Friendship;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Routes of posts, video, live, news, sharing (issue 9). Feeds on the api host (the app's
 * request/feed Params), the upload keys on the yun host (OSSManager), and the uploaded files on
 * the "oss" host: the stand-in of the object store that OSSManager reaches when its endpoint
 * setting (zenvolio.oss.endpoint) names this server.
 */
public class FeedRoutes implements Routes {

    static final String API = "api";
    static final String YUN = "yun";
    static final String OSS = "oss";
    static final String MALL = "mall";

    /** Page size of the timelines (the app asks for 10 and takes fewer as the end). */
    static final int PAGE = 10;

    private Store store;
    private FeedStore feeds;

    @Override
    public void register(Router router, final Store store) {
        this.store = store;
        this.feeds = store.feeds;

        // ---- publishing: FeedTextCreateParam, FeedImageCreateParam, FeedCardCreateParam,
        // FeedVideoCreateParam (FeedVideoPublishTask), FeedsForwardParam -> FeedCreateResponse
        router.volley(API, "/v1/feed_text/create", new Handler() {
            public JsonElement handle(Call call) {
                return create(call, 1);
            }
        });
        router.volley(API, "/v1/feed_image/create", new Handler() {
            public JsonElement handle(Call call) {
                return create(call, 2);
            }
        });
        router.volley(API, "/v1/feed_video/create", new Handler() {
            public JsonElement handle(Call call) {
                return create(call, 3);
            }
        });
        router.volley(API, "/v1/feeds/forward", new Handler() {
            public JsonElement handle(Call call) {
                return create(call, 5);
            }
        });
        router.volley(API, "/v1/feed_card/create", new Handler() {
            public JsonElement handle(Call call) {
                return create(call, 8);
            }
        });
        // ---- timelines -> FeedsTimelineResponse
        router.volley(API, "/v1/feeds/home_timeline", new Handler() {
            public JsonElement handle(Call call) {
                return homeTimeline(call);
            }
        });
        router.volley(API, "/v1/feeds/user_timeline", new Handler() {
            public JsonElement handle(Call call) {
                return userTimeline(call);
            }
        });
        router.volley(API, "/v1/feeds/club_timeline", new Handler() {
            public JsonElement handle(Call call) {
                return clubTimeline(call);
            }
        });
        router.volley(API, "/v1/feeds/square_timeline", new Handler() {
            public JsonElement handle(Call call) {
                return squareTimeline(call);
            }
        });
        // Url.FEED_LIST_BY_SUBJECT (FeedListFragment type 4: source = the topic, "" = the club)
        router.volley(API, "/v1/feeds/subject/list", new Handler() {
            public JsonElement handle(Call call) {
                return subjectTimeline(call);
            }
        });
        // Url.HOT_FEED_SUBJECT -> FeedSubjectListResponse {data: [topic]}
        router.volley(API, "/v1/feeds/subject/hot", new Handler() {
            public JsonElement handle(Call call) {
                return hotSubjects(call);
            }
        });
        // ---- one post: FeedsProfileParam -> FeedsProfileResponse; FeedsUserDestroyParam and
        // Url.FEEDS_USER_DESTROY_URL -> ApiResponse
        router.volley(API, "/v1/feeds/profile", new Handler() {
            public JsonElement handle(Call call) {
                return profile(call);
            }
        });
        router.volley(API, "/v1/feeds/user_destroy", new Handler() {
            public JsonElement handle(Call call) {
                return destroy(call);
            }
        });
        // ---- comments: FeedsCommentsListParam, FeedsCommentParam, FeedsCommentsDestroyParam
        router.volley(API, "/v1/feeds/comments/list", new Handler() {
            public JsonElement handle(Call call) {
                return comments(call);
            }
        });
        router.volley(API, "/v1/feeds/comment", new Handler() {
            public JsonElement handle(Call call) {
                return comment(call);
            }
        });
        router.volley(API, "/v1/feeds/comments/destroy", new Handler() {
            public JsonElement handle(Call call) {
                return destroyComment(call);
            }
        });
        // ---- cheers (praise): FeedsCheerParam -> FeedsCheerResponse; FeedsCheersListParam
        router.volley(API, "/v1/feeds/cheer", new Handler() {
            public JsonElement handle(Call call) {
                return cheer(call);
            }
        });
        router.volley(API, "/v1/feeds/cheers/list", new Handler() {
            public JsonElement handle(Call call) {
                return cheers(call);
            }
        });
        // ---- sharing: FeedShareDialog / CardShareDialog (ProductService.shareGainIntegral)
        router.retrofit(MALL, "/v1/coin/shareFeed", new Handler() {
            public JsonElement handle(Call call) {
                User user = call.user();
                feeds.recordShare(call.ownRole(user, "rid").id); // Retrofit calls name the role "rid"
                return null;
            }
        });
        // ---- live rooms: LiveVideoListFragment (ProductService.queryJZType, LiveVideoParam)
        router.plain(MALL, "/online/lectureType", new Handler() {
            public JsonElement handle(Call call) {
                return feeds.lectureTypes();
            }
        });
        router.volley(YUN, "/online/list", new Handler() {
            public JsonElement handle(Call call) {
                return liveList(call);
            }
        });
        // ---- uploads: OSSManager asks the yun host for a temporary key, then puts the file
        router.plain(YUN, "/cloud/key/get/app", new Handler() {
            public JsonElement handle(Call call) {
                return ossKey(call);
            }
        });
        router.plain(OSS, "*", new Handler() {
            public JsonElement handle(Call call) {
                return ossObject(call);
            }
        });
    }

    // ------------------------------------------------------------------ shapes

    /** core/network/restful/api/request/feed/Feed as the viewer sees it. */
    private JsonObject feed(Post p, Role viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("feedId", p.id);
        o.addProperty("feedType", p.type);
        o.addProperty("feedContent", p.content);
        o.addProperty("feedTime", p.time);
        o.addProperty("feedBelongId", p.belongId);
        o.addProperty("belongClub", p.belongClub);
        o.addProperty("phoneType", p.phoneType);
        o.addProperty("source", p.source);
        o.addProperty("location", p.location);
        o.addProperty("forwardNum", p.forwardNum);
        o.addProperty("praiseNum", p.cheers.size());
        o.addProperty("relpyNum", feeds.comments(p).size());
        o.addProperty("praiseByMe", viewer != null && p.cheers.containsKey(viewer.id));
        o.addProperty("reward", p.reward);
        Role sender = store.role(p.senderRoleId);
        o.addProperty("senderId", p.senderRoleId);
        if (sender != null) {
            o.addProperty("senderUid", sender.uid);
            o.addProperty("senderImg", sender.imgPath);
            o.addProperty("senderLabel", sender.label);
            o.addProperty("senderName", sender.nickname);
            o.addProperty("senderSex", sender.sex);
            o.addProperty("senderLevel", sender.level);
        }
        return o;
    }

    private JsonObject timeline(List<Post> list, Role viewer) {
        JsonArray a = new JsonArray();
        for (Post p : list) {
            a.add(feed(p, viewer));
        }
        JsonObject o = new JsonObject();
        o.add("feeds", a);
        return o;
    }

    private Role viewer(Call call) {
        User user = call.user();
        return call.ownRole(user, "baseRoleId");
    }

    private Post post(Call call, String name) {
        Post p = feeds.post(call.longParam(name, 0));
        if (p == null) {
            throw ApiError.notFound("动态不存在");
        }
        return p;
    }

    // ------------------------------------------------------------------ publishing

    private JsonElement create(Call call, int type) {
        Role sender = viewer(call);
        String text = call.param("feedContent", "");
        JsonObject content = new JsonObject();
        content.addProperty("text", text);
        Post forwarded = null;
        switch (type) {
            case 2: {
                JsonElement images = new JsonParser().parse(call.require("images", "至少选择一张图片"));
                if (!images.isJsonArray() || images.getAsJsonArray().size() == 0) {
                    throw ApiError.business("missing_images", "至少选择一张图片");
                }
                content.add("images", images);
                break;
            }
            case 3:
                content.addProperty("videoUrl", call.require("videoUrl", "视频地址为空"));
                content.addProperty("videoImage", call.param("videoImage"));
                content.addProperty("duration", call.longParam("duration", 0));
                break;
            case 5: {
                forwarded = post(call, "forwardFeedId");
                // a repost of a repost forwards the first post
                Post root = forwarded.forwardOf != 0 && feeds.post(forwarded.forwardOf) != null
                        ? feeds.post(forwarded.forwardOf) : forwarded;
                content.add("feed", feed(root, sender));
                forwarded = root;
                break;
            }
            case 8:
                content.addProperty("type", call.intParam("type", 0));
                content.addProperty("title", call.param("title"));
                content.addProperty("descr", call.param("descr"));
                content.addProperty("image", call.param("image"));
                content.addProperty("url", call.param("url"));
                content.addProperty("click", call.param("click"));
                break;
            default:
                if (text.trim().isEmpty()) {
                    throw ApiError.business("empty_content", "动态不能为空");
                }
        }
        long belongId = call.longParam("belongId", sender.id);
        boolean belongClub = call.boolParam("isBelongClub", false);
        if (belongClub) {
            // only a member posts in a circle (FeedListActivity offers no publishing to others)
            ChatStore.Club club = ChatStore.of(store).club(belongId);
            if (club == null || !club.members.containsKey(sender.id)) {
                throw ApiError.business("not_member", "你不是该圈子的成员");
            }
        }
        Post p = feeds.addPost(sender.id, type, content.toString(), text);
        p.belongId = belongId;
        p.belongClub = belongClub;
        p.phoneType = call.param("phoneType");
        p.source = call.param("source");
        p.reward = call.intParam("reward", 0);
        p.open = call.intParam("open", 0);
        p.notifyRoleIds = call.param("notifyRoleIds");
        String loc = call.param("loc");
        if (loc != null) {
            JsonObject l = new JsonObject();
            l.addProperty("latitude", Double.parseDouble(call.param("lat", "0")));
            l.addProperty("longitude", Double.parseDouble(call.param("lng", "0")));
            l.addProperty("address", loc);
            p.location = l.toString();
        }
        // 1: the roles named with @ are told of the post
        if (p.notifyRoleIds != null) {
            for (String id : p.notifyRoleIds.split(",")) {
                if (id.trim().matches("[0-9]+")) {
                    notifyRole(Long.parseLong(id.trim()), sender, 1, text, p);
                }
            }
        }
        if (forwarded != null) {
            p.forwardOf = forwarded.id;
            forwarded.forwardNum++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("feedId", p.id);
        return o;
    }

    /** Sends the role's user a feed notice over the chat server (held until read). */
    private void notifyRole(long toRid, Role sender, int type, String content, Post p) {
        Role to = store.role(toRid);
        if (to == null || toRid == sender.id) {
            return;
        }
        JsonObject n = new JsonObject();
        n.addProperty("type", type);
        n.addProperty("content", content);
        n.addProperty("senderId", sender.id);
        n.addProperty("senderImg", sender.imgPath);
        n.addProperty("senderName", sender.nickname);
        n.addProperty("notifyDesc", "");
        n.addProperty("toRid", toRid);
        n.addProperty("feedId", p.id);
        n.addProperty("feedType", p.type);
        ChatStore.of(store).event(40002, "feedNotify", n, to.uid);
    }

    // ------------------------------------------------------------------ timelines

    private JsonElement homeTimeline(Call call) {
        final Role viewer = viewer(call);
        final Set<Long> following = new HashSet<Long>();
        following.add(viewer.id);
        for (Friendship f : store.friendsOf(viewer.id)) {
            following.add(f.friendRoleId);
        }
        List<Post> list = feeds.page(new PostFilter() {
            public boolean accept(Post p) {
                return following.contains(p.senderRoleId) && !p.belongClub;
            }
        }, call.longParam("queryTimestamp", 0), call.intParam("number", PAGE));
        return timeline(list, viewer);
    }

    private JsonElement userTimeline(Call call) {
        Role viewer = viewer(call);
        final long rid = call.longParam("rid", viewer.id);
        List<Post> list = feeds.page(new PostFilter() {
            public boolean accept(Post p) {
                return p.senderRoleId == rid && !p.belongClub;
            }
        }, call.longParam("queryTimestamp", 0), call.intParam("number", PAGE));
        return timeline(list, viewer);
    }

    private JsonElement clubTimeline(Call call) {
        Role viewer = viewer(call);
        final long cid = call.longParam("cid", 0);
        List<Post> list = feeds.page(new PostFilter() {
            public boolean accept(Post p) {
                return p.belongClub && p.belongId == cid;
            }
        }, call.longParam("queryTimestamp", 0), call.intParam("number", PAGE));
        return timeline(list, viewer);
    }

    private PostFilter inInterest(final long iid) {
        return new PostFilter() {
            public boolean accept(Post p) {
                Role sender = store.role(p.senderRoleId);
                return sender != null && sender.interestId == iid && !p.belongClub;
            }
        };
    }

    private JsonElement squareTimeline(Call call) {
        Role viewer = viewer(call);
        long iid = call.longParam("iid", viewer.interestId);
        // afterTime is the time of the last post shown: the next page is older
        return timeline(feeds.page(inInterest(iid), call.longParam("afterTime", 0), PAGE), viewer);
    }

    private JsonElement subjectTimeline(Call call) {
        final Role viewer = viewer(call);
        final String topic = call.require("source", "话题为空");
        final long cid = call.longParam("", 0);
        List<Post> list = feeds.page(new PostFilter() {
            public boolean accept(Post p) {
                Role sender = store.role(p.senderRoleId);
                boolean inPlace = cid != 0 ? p.belongClub && p.belongId == cid
                        : sender != null && sender.interestId == viewer.interestId;
                return inPlace && (topic.equals(p.source) || FeedStore.topicsOf(p.text).contains(topic));
            }
        }, call.longParam("queryTimestamp", 0), PAGE);
        return timeline(list, viewer);
    }

    private JsonElement hotSubjects(Call call) {
        Role viewer = viewer(call);
        long iid = call.longParam("iid", call.longParam("", viewer.interestId));
        String search = call.param("subject");
        List<String> topics = feeds.hotTopics(inInterest(iid), 50);
        JsonArray a = new JsonArray();
        for (String t : topics) {
            if (search == null || t.contains(search)) {
                a.add(t);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", a);
        return o;
    }

    // ------------------------------------------------------------------ one post

    private JsonElement profile(Call call) {
        Role viewer = viewer(call);
        JsonObject o = new JsonObject();
        o.add("feed", feed(post(call, "fid"), viewer));
        return o;
    }

    private JsonElement destroy(Call call) {
        Role viewer = viewer(call);
        Post p = post(call, "feedId");
        if (!feeds.deletePost(p.id, viewer.id)) {
            throw ApiError.forbidden("只能删除自己的动态");
        }
        return new JsonObject();
    }

    private JsonElement comments(Call call) {
        viewer(call);
        Post p = post(call, "feedId");
        int pageNo = call.intParam("pageNo", 0);
        int size = Math.max(1, call.intParam("pageSize", 20));
        List<Comment> all = feeds.comments(p);
        JsonArray a = new JsonArray();
        for (int i = pageNo * size; i < all.size() && i < (pageNo + 1) * size; i++) {
            a.add(comment(all.get(i)));
        }
        JsonObject o = new JsonObject();
        o.addProperty("has_next", all.size() > (pageNo + 1) * size);
        o.add("comments", a);
        return o;
    }

    /** core/network/restful/api/request/feed/FeedComment. */
    private JsonObject comment(Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("commentId", c.id);
        o.addProperty("content", c.content);
        o.addProperty("actionTime", c.time);
        o.addProperty("senderId", c.senderRoleId);
        Role sender = store.role(c.senderRoleId);
        if (sender != null) {
            o.addProperty("senderImg", sender.imgPath);
            o.addProperty("senderName", sender.nickname);
        }
        // 0 marks a comment that replies to no one (FeedDetailAdapter)
        o.addProperty("replyId", c.replyRoleId);
        if (c.replyRoleId != 0) {
            Role reply = store.role(c.replyRoleId);
            if (reply != null) {
                o.addProperty("replyName", reply.nickname);
            }
        }
        return o;
    }

    private JsonElement comment(Call call) {
        Role viewer = viewer(call);
        Post p = post(call, "feedId");
        String text = call.param("comment", "").trim();
        if (text.isEmpty()) {
            throw ApiError.business("empty_comment", "评论内容不能为空");
        }
        Comment c = feeds.addComment(p, viewer.id, text, call.longParam("replayUserId", 0));
        // the chat server's notice (ChatService 40002): 2 a comment on your post, 3 a reply to you
        notifyRole(p.senderRoleId, viewer, 2, text, p);
        if (c.replyRoleId != 0 && c.replyRoleId != p.senderRoleId) {
            notifyRole(c.replyRoleId, viewer, 3, text, p);
        }
        if (call.boolParam("isForward", false)) {
            // "also repost": a repost of the post with the comment as its text
            Post root = p.forwardOf != 0 && feeds.post(p.forwardOf) != null ? feeds.post(p.forwardOf) : p;
            JsonObject content = new JsonObject();
            content.addProperty("text", text);
            content.add("feed", feed(root, viewer));
            Post repost = feeds.addPost(viewer.id, 5, content.toString(), text);
            repost.belongId = viewer.id;
            repost.forwardOf = root.id;
            root.forwardNum++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("comment_id", c.id);
        o.addProperty("count", feeds.comments(p).size());
        return o;
    }

    private JsonElement destroyComment(Call call) {
        Role viewer = viewer(call);
        Post p = post(call, "feedId");
        if (!feeds.deleteComment(p, call.longParam("commentId", 0), viewer.id)) {
            throw ApiError.forbidden("不能删除这条评论");
        }
        return new JsonObject();
    }

    private JsonElement cheer(Call call) {
        Role viewer = viewer(call);
        Post p = post(call, "feedId");
        if (!feeds.cheer(p, viewer.id)) {
            throw ApiError.business("already_cheered", "已经赞过了");
        }
        JsonObject o = new JsonObject();
        o.addProperty("cheer_id", p.id * 100000 + p.cheers.size());
        o.addProperty("count", p.cheers.size());
        return o;
    }

    private JsonElement cheers(Call call) {
        viewer(call);
        Post p = post(call, "feedId");
        int pageNo = call.intParam("pageNo", 0);
        List<Long> ids = new ArrayList<Long>(p.cheers.keySet());
        JsonArray a = new JsonArray();
        for (int i = pageNo * 20; i < ids.size() && i < (pageNo + 1) * 20; i++) {
            Role r = store.role(ids.get(i));
            JsonObject o = new JsonObject();
            o.addProperty("actionTime", p.cheers.get(ids.get(i)));
            o.addProperty("senderId", ids.get(i));
            if (r != null) {
                o.addProperty("senderImg", r.imgPath);
                o.addProperty("senderName", r.nickname);
                o.addProperty("senderSex", r.sex);
                o.addProperty("senderSignature", r.signature);
            }
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("has_next", ids.size() > (pageNo + 1) * 20);
        o.add("actions", a);
        return o;
    }

    // ------------------------------------------------------------------ live rooms

    /** LiveVideoParam -> VideoListResponse {banners, videos}: the rooms of the interest, newest first. */
    private JsonElement liveList(Call call) {
        long iid = call.longParam("iid", 0);
        String lecture = call.param("lectureType");
        String key = call.param("queryKey");
        int pageNo = Math.max(1, call.intParam("pageNo", 1));
        List<FeedStore.Room> match = new ArrayList<FeedStore.Room>();
        for (int i = feeds.rooms.size() - 1; i >= 0; i--) {
            FeedStore.Room r = feeds.rooms.get(i);
            if ((iid == 0 || r.iid == iid) && (lecture == null || String.valueOf(r.lectureType).equals(lecture))
                    && (key == null || (r.title != null && r.title.contains(key)))) {
                match.add(r);
            }
        }
        JsonArray videos = new JsonArray();
        for (int i = (pageNo - 1) * PAGE; i < match.size() && i < pageNo * PAGE; i++) {
            FeedStore.Room r = match.get(i);
            JsonObject v = new JsonObject();
            v.addProperty("roomNo", r.roomNo);
            v.addProperty("rid", r.rid);
            v.addProperty("title", r.title);
            v.addProperty("cover", r.cover);
            v.addProperty("area", r.area);
            v.addProperty("vsize", r.vsize);
            v.addProperty("status", r.status);
            v.addProperty("createTime", r.createTime);
            Role owner = store.role(r.rid);
            if (owner != null) {
                v.addProperty("nickname", owner.nickname);
                v.addProperty("imgPath", owner.imgPath);
                v.addProperty("sex", owner.sex);
            }
            videos.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("banners", new JsonArray());
        o.add("videos", videos);
        return o;
    }

    // ------------------------------------------------------------------ uploads

    /** OSSManager.initClient: the temporary key of the uploads of a signed-in user. */
    private JsonElement ossKey(Call call) {
        User user = call.user();
        String[] key = feeds.issueOssKey(user.id);
        JsonObject o = new JsonObject();
        o.addProperty("accessKeyId", key[0]);
        o.addProperty("accessKeySecret", key[1]);
        o.addProperty("securityToken", key[2]);
        o.addProperty("expiration", "2099-01-01T00:00:00Z");
        return o;
    }

    /**
     * The object store: PUT keeps the file under its path (with a key issued above: the
     * Authorization "OSS <keyId>:<signature>" and the security token header), GET returns it.
     */
    private JsonElement ossObject(Call call) {
        if ("PUT".equals(call.method)) {
            String auth = call.header("Authorization");
            String keyId = auth != null && auth.startsWith("OSS ") && auth.indexOf(':') > 0
                    ? auth.substring(4, auth.indexOf(':')) : null;
            if (feeds.ossKey(keyId, call.header("x-oss-security-token")) == null) {
                call.raw(403, ossError("InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist."),
                        "application/xml");
                return null;
            }
            String type = call.header("Content-Type");
            feeds.putObject(call.path, call.bytes, type == null ? "application/octet-stream" : type);
            call.replyHeader("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(call.bytes)).toUpperCase() + "\"");
            call.replyHeader("x-oss-request-id", Long.toHexString(feeds.now()));
            call.raw(200, new byte[0], "application/xml");
            return null;
        }
        byte[] data = feeds.object(call.path);
        if (data == null) {
            call.raw(404, ossError("NoSuchKey", "The specified key does not exist."), "application/xml");
            return null;
        }
        call.raw(200, data, feeds.objectType(call.path));
        return null;
    }

    private static byte[] ossError(String code, String msg) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + msg
                + "</Message><RequestId>0</RequestId><HostId>oss</HostId></Error>").getBytes(StandardCharsets.UTF_8);
    }
}
