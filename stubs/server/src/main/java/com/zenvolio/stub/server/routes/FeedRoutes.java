/*
 * Binds request paths on the api, yun, mall and oss hosts to handlers, so register must run first:
 * it also sets the store and feeds fields that every handler reads. Each handler reads the call's
 * parameters, usually resolves the calling role through Call.ownRole, and reads or changes the
 * shared Store and its FeedStore. It builds its JSON reply with the feed, comment and video
 * shapers. playlist and ossObject write their bytes through Call.raw and return null. Live rooms
 * follow an order: createRoom makes the room, uploadIndex adds its parts, updateRoom with an empty
 * status closes it, and playlist lists the parts. An upload PUT on the oss host is accepted only
 * with a key that ossKey issued.
 */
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
 * Routes of posts, video, live, news, sharing. Feeds on the api host (the app's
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
        // Url.INFORMATION_LIST (InformationListFragment: moduleId, pageNumber from 1, pageSize,
        // queryKey, tag) -> InformationListResponse {banners, news}
        router.volley(API, "/v1/information/list", new Handler() {
            public JsonElement handle(Call call) {
                return news(call);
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
        // Url.GET_PLAY_OUT_URL (FeedAdapter/FeedListAdapter, a post's sender: baseRoleId, "" = the
        // sender's role) -> PlayOutInfoResponse {t1: already friends (paid), t2: {coin, needCoin}}
        router.volley(API, "/v1/user/zen/playout/get", new Handler() {
            public JsonElement handle(Call call) {
                return playOut(call);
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
        // ProductService.queryJxCount (VideoPlayNewVersionActivity: roomNo, baseRoleId) -> JXBeanData
        // {viewReports}: the room's visits, the latest first
        router.plain(MALL, "/online/reportList", new Handler() {
            public JsonElement handle(Call call) {
                return viewReports(call);
            }
        });
        router.volley(YUN, "/online/list", new Handler() {
            public JsonElement handle(Call call) {
                return liveList(call);
            }
        });
        // MyPublishVideoActivity (LiveVideoListFragment type 3): the role's own rooms
        router.volley(YUN, "/online/getByRid", new Handler() {
            public JsonElement handle(Call call) {
                return liveListByRid(call);
            }
        });
        // LiveRecorderActivity / LiveUploadActivity: CreateRoomParam -> CreateRoomResponse
        router.volley(YUN, "/online/create", new Handler() {
            public JsonElement handle(Call call) {
                return createRoom(call);
            }
        });
        // UpdateLiveParam (status 4: deleted) and UploadQueueThread (the cover's address; the end
        // of the upload: "status" sent empty)
        router.volley(YUN, "/online/update", new Handler() {
            public JsonElement handle(Call call) {
                return updateRoom(call);
            }
        });
        // UploadQueueThread: a part of the stream is in the object store
        router.volley(YUN, "/online/uploadIndex", new Handler() {
            public JsonElement handle(Call call) {
                return uploadIndex(call);
            }
        });
        // the playlists LiveVideoPlayFragment plays: <room>_index.m3u8 (live) and <room>_vod.m3u8
        router.plain(YUN, "/m3u8/{file}", new Handler() {
            public JsonElement handle(Call call) {
                return playlist(call);
            }
        });
        // VideoPlayNewVersionActivity: VideoDetailParam -> VideoDetailResponse; then its polling
        router.volley(YUN, "/online/enter", new Handler() {
            public JsonElement handle(Call call) {
                return enterRoom(call);
            }
        });
        router.volley(YUN, "/online/getLastInfo", new Handler() {
            public JsonElement handle(Call call) {
                return lastInfo(call);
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
        // Feed.roles: the roles that cheered, the latest first
        List<Role> likers = new ArrayList<Role>();
        for (Long id : p.cheers.keySet()) {
            Role liker = store.role(id);
            if (liker != null) {
                likers.add(0, liker);
            }
        }
        o.add("roles", Shapes.avatars(likers));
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

    private JsonElement playOut(Call call) {
        Role viewer = viewer(call);
        Role sender = store.role(call.longParam("", 0));
        if (sender == null) {
            throw ApiError.notFound("角色不存在");
        }
        Long need = com.zenvolio.stub.server.store.BaseStore.of(store).account(sender.uid).needCoin.get(sender.id);
        JsonObject t2 = new JsonObject();
        t2.addProperty("coin", store.user(viewer.uid).rechargeCoin);
        t2.addProperty("needCoin", need == null ? 0 : need);
        JsonObject o = new JsonObject();
        o.addProperty("t1", store.areFriends(viewer.id, sender.id));
        o.add("t2", t2);
        return o;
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
        following.addAll(store.shell.followingOf(viewer.id));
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

    private JsonElement news(Call call) {
        List<JsonObject> all = feeds.news(call.longParam("moduleId", 0), call.param("queryKey"), call.param("tag"));
        int size = Math.max(1, call.intParam("pageSize", 10));
        int page = Math.max(1, call.intParam("pageNumber", 1));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            JsonObject n = all.get(i);
            n.addProperty("commentNum", store.shell.comments("news_" + n.get("newsId").getAsString(), null, 0).size());
            a.add(n);
        }
        JsonObject o = new JsonObject();
        o.add("banners", new JsonArray());
        o.add("news", a);
        return o;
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

    /**
     * LiveVideoParam -> VideoListResponse {banners, videos}: the shown rooms of the interest,
     * newest first; type 1 the sittings, 2 the talks (0: all), with their lecture type.
     */
    private JsonElement liveList(Call call) {
        long iid = call.longParam("iid", 0);
        String lecture = call.param("lectureType");
        String key = call.param("queryKey");
        int type = call.intParam("type", 0);
        int pageNo = Math.max(1, call.intParam("pageNo", 1));
        List<FeedStore.Room> match = new ArrayList<FeedStore.Room>();
        for (int i = feeds.rooms.size() - 1; i >= 0; i--) {
            FeedStore.Room r = feeds.rooms.get(i);
            if ((iid == 0 || r.iid == iid) && (lecture == null || String.valueOf(r.lectureType).equals(lecture))
                    && (key == null || (r.title != null && r.title.contains(key)))
                    && (type != 1 && type != 2 || String.valueOf(type).equals(r.type))
                    && (r.status == 1 || r.status == 2)) {
                match.add(r);
            }
        }
        return videos(match, pageNo, store.role(call.longParam("rid", call.baseRoleId())));
    }

    private JsonElement liveListByRid(Call call) {
        User user = call.user();
        final Role owner = call.ownRole(user, "rid");
        int pageNo = Math.max(1, call.intParam("pageNo", 1));
        List<FeedStore.Room> match = new ArrayList<FeedStore.Room>();
        for (int i = feeds.rooms.size() - 1; i >= 0; i--) {
            FeedStore.Room r = feeds.rooms.get(i);
            if (r.rid == owner.id && r.status != 4) {
                match.add(r);
            }
        }
        return videos(match, pageNo, owner);
    }

    private JsonObject videos(List<FeedStore.Room> match, int pageNo, Role viewer) {
        JsonArray videos = new JsonArray();
        for (int i = (pageNo - 1) * PAGE; i < match.size() && i < pageNo * PAGE; i++) {
            videos.add(video(match.get(i), viewer));
        }
        JsonObject o = new JsonObject();
        o.add("banners", new JsonArray());
        o.add("videos", videos);
        return o;
    }

    /** core/video/bean/Video as the viewer sees the room. */
    private JsonObject video(FeedStore.Room r, Role viewer) {
        JsonObject v = new JsonObject();
        v.addProperty("roomNo", r.roomNo);
        v.addProperty("rid", r.rid);
        v.addProperty("title", r.title);
        v.addProperty("cover", r.cover);
        v.addProperty("area", r.area);
        v.addProperty("vsize", r.vsize);
        v.addProperty("status", r.status);
        v.addProperty("createTime", r.createTime);
        v.addProperty("finishTime", r.endTime);
        v.addProperty("reward", r.reward);
        v.addProperty("playTimes", r.playTimes);
        v.addProperty("longitude", r.longitude);
        v.addProperty("latitude", r.latitude);
        double seconds = 0;
        for (FeedStore.Segment seg : r.segments) {
            seconds += seg.seconds;
        }
        v.addProperty("dur", Math.round(seconds * 1000));
        v.addProperty("liveNum", r.status == 1 ? r.visitors.size() : 0);
        List<Long> praises = com.zenvolio.stub.server.store.OutdoorsStore.of(store).praisesOf("onlineVideo_" + r.roomNo);
        v.addProperty("praiseNum", praises.size());
        v.addProperty("isPraise", viewer != null && praises.contains(viewer.id));
        v.addProperty("commentNum", store.shell.comments("onlineVideo_" + r.roomNo, null, 0).size());
        Role owner = store.role(r.rid);
        if (owner != null) {
            v.addProperty("nickname", owner.nickname);
            v.addProperty("imgPath", owner.imgPath);
            v.addProperty("sex", owner.sex);
            v.addProperty("label", owner.label);
            v.addProperty("signature", owner.signature);
            v.addProperty("followerNum", followers(owner.id));
            v.addProperty("followNum", store.friendsOf(owner.id).size());
        }
        v.addProperty("isFollow", viewer != null && store.areFriends(viewer.id, r.rid));
        return v;
    }

    private int followers(long rid) {
        int n = 0;
        for (Role other : store.roles()) {
            if (other.id != rid && store.areFriends(other.id, rid)) {
                n++;
            }
        }
        return n;
    }

    /** The room, which must be the caller's (the roomNo of the request). */
    private FeedStore.Room ownRoom(Call call, User user) {
        FeedStore.Room r = feeds.room(call.require("roomNo", "房间号为空"));
        if (r == null || r.status == 4) {
            throw ApiError.notFound("直播不存在");
        }
        Role owner = store.role(r.rid);
        if (owner == null || owner.uid != user.id) {
            throw ApiError.forbidden("不是你的直播");
        }
        return r;
    }

    private JsonElement createRoom(Call call) {
        User user = call.user();
        Role owner = call.ownRole(user, "rid");
        String roomNo = call.param("roomNo");
        FeedStore.Room r = roomNo == null ? null : feeds.room(roomNo);
        if (r != null && r.rid != owner.id) {
            throw ApiError.forbidden("房间号已被使用");
        }
        if (r == null) {
            r = feeds.addRoom(roomNo, owner.id, call.longParam("iid", owner.interestId));
            // a room recorded offline is published before its parts are sent: it shows once they are
            r.status = roomNo == null ? 1 : 0;
        }
        r.title = call.param("title", owner.nickname);
        r.cover = call.param("cover", r.cover);
        r.area = call.param("area", r.area);
        r.vsize = call.param("vsize", r.vsize);
        r.type = call.param("type", r.type == null ? "2" : r.type);
        r.lectureType = call.intParam("lectureType", r.lectureType);
        r.reward = call.intParam("reward", r.reward);
        r.longitude = Double.parseDouble(call.param("longitude", String.valueOf(r.longitude)));
        r.latitude = Double.parseDouble(call.param("latitude", String.valueOf(r.latitude)));
        JsonObject v = new JsonObject();
        v.addProperty("roomNo", r.roomNo);
        v.addProperty("rid", r.rid);
        v.addProperty("iid", r.iid);
        v.addProperty("title", r.title);
        v.addProperty("cover", r.cover);
        v.addProperty("status", r.status);
        v.addProperty("live", r.status == 1);
        v.addProperty("nickname", owner.nickname);
        v.addProperty("imgPath", owner.imgPath);
        v.addProperty("indexM3u8", "http://" + call.header("Host") + "/m3u8/" + r.roomNo + "_index.m3u8");
        v.addProperty("vodM3u8", "http://" + call.header("Host") + "/m3u8/" + r.roomNo + "_vod.m3u8");
        v.addProperty("timestamp", r.createTime);
        JsonObject o = new JsonObject();
        o.add("video", v);
        return o;
    }

    private JsonElement updateRoom(Call call) {
        User user = call.user();
        FeedStore.Room r = ownRoom(call, user);
        if (call.param("cover") != null) {
            r.cover = call.param("cover");
        }
        if (call.params().containsKey("status")) {
            String status = call.param("status");
            if (status == null) {
                // UploadQueueThread: every part is sent, the recording can be played back
                r.status = 2;
                r.endTime = feeds.now();
            } else if ("4".equals(status)) {
                r.status = 4;
            } else {
                throw ApiError.business("invalid_status", "状态错误");
            }
        }
        return new JsonObject();
    }

    private JsonElement uploadIndex(Call call) {
        User user = call.user();
        FeedStore.Room r = ownRoom(call, user);
        int index = call.intParam("index", -1);
        if (index < 0) {
            throw ApiError.business("missing_index", "分片序号错误");
        }
        String url = call.require("url", "分片地址为空");
        // the part's length in seconds is the last field the app sends without a name
        double seconds = 0;
        try {
            seconds = Double.parseDouble(call.params().containsKey("") ? call.params().get("") : "0");
        } catch (NumberFormatException e) {
            throw ApiError.business("invalid_duration", "分片时长错误");
        }
        feeds.addSegment(r, index, url, seconds);
        return new JsonObject();
    }

    /** HLS playlist of the room's parts; the live one has no end mark yet. */
    private JsonElement playlist(Call call) {
        String file = call.param("file", "");
        boolean live = file.endsWith("_index.m3u8");
        if (!live && !file.endsWith("_vod.m3u8")) {
            throw ApiError.notFound("no playlist");
        }
        FeedStore.Room r = feeds.room(file.substring(0, file.lastIndexOf('_')));
        if (r == null || r.status == 4) {
            call.raw(404, new byte[0], "application/vnd.apple.mpegurl");
            return null;
        }
        double target = 1;
        for (FeedStore.Segment seg : r.segments) {
            target = Math.max(target, Math.ceil(seg.seconds));
        }
        StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append((int) target).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (FeedStore.Segment seg : r.segments) {
            m.append("#EXTINF:").append(seg.seconds).append(",\n").append(seg.url).append('\n');
        }
        if (!live || r.status != 1) {
            m.append("#EXT-X-ENDLIST\n");
        }
        call.raw(200, m.toString().getBytes(StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
        return null;
    }

    private JsonElement viewReports(Call call) {
        FeedStore.Room r = room(call);
        JsonArray a = new JsonArray();
        List<Long> ids = new ArrayList<Long>(r.visitors.keySet());
        for (int i = ids.size() - 1; i >= 0; i--) {
            Role role = store.role(ids.get(i));
            JsonObject o = new JsonObject();
            o.addProperty("baseRoleId", ids.get(i));
            o.addProperty("nickname", role != null ? role.nickname : "");
            o.addProperty("viewTime", r.visitors.get(ids.get(i)));
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("viewReports", a);
        return o;
    }

    private FeedStore.Room room(Call call) {
        FeedStore.Room r = feeds.room(call.require("roomNo", "房间号为空"));
        if (r == null) {
            throw ApiError.notFound("直播不存在");
        }
        return r;
    }

    private JsonElement enterRoom(Call call) {
        User user = call.user();
        Role viewer = call.ownRole(user, "rid");
        FeedStore.Room r = room(call);
        if (r.status != 4 && viewer.id != r.rid) {
            r.visitors.remove(viewer.id);
            r.visitors.put(viewer.id, feeds.now());
            r.playTimes++;
        }
        JsonObject v = video(r, viewer);
        addOnline(v, r, 0);
        JsonObject o = new JsonObject();
        o.add("video", v);
        o.addProperty("is_follow", store.areFriends(viewer.id, r.rid));
        return o;
    }

    /** The room's latest visitors and the actions after the given time. */
    private void addOnline(JsonObject v, FeedStore.Room r, long after) {
        List<Role> visitors = new ArrayList<Role>();
        List<Long> ids = new ArrayList<Long>(r.visitors.keySet());
        for (int i = ids.size() - 1; i >= 0 && visitors.size() < 20; i--) {
            Role role = store.role(ids.get(i));
            if (role != null) {
                visitors.add(role);
            }
        }
        v.add("visitRoles", Shapes.avatars(visitors));
        JsonArray actions = new JsonArray();
        for (JsonObject a : r.actions) {
            if (a.get("time").getAsLong() > after) {
                actions.add(a.deepCopy());
            }
        }
        v.add("actions", actions);
    }

    private JsonElement lastInfo(Call call) {
        call.user();
        FeedStore.Room r = room(call);
        JsonObject v = new JsonObject();
        v.addProperty("roomNo", r.roomNo);
        v.addProperty("status", r.status);
        v.addProperty("liveNum", r.status == 1 ? r.visitors.size() : 0);
        v.addProperty("praiseNum",
                com.zenvolio.stub.server.store.OutdoorsStore.of(store).praisesOf("onlineVideo_" + r.roomNo).size());
        addOnline(v, r, call.longParam("timeStamp", 0));
        JsonObject o = new JsonObject();
        o.add("video", v);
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
        // The expiry is a fixed value far ahead. Real OSS temporary (STS) credentials carry an
        // expiry a limited time away, and a client that renews its key as that time nears would
        // never ask this stub for a new one.
        o.addProperty("expiration", "2099-01-01T00:00:00Z");
        return o;
    }

    /**
     * The object store: PUT keeps the file under its path (with a key issued above: the
     * Authorization "OSS <keyId>:<signature>" and the security token header), GET returns it.
     */
    private JsonElement ossObject(Call call) {
        // Only PUT is checked and stored. Every other method falls through to the read below, so a
        // DELETE returns the object instead of removing it as OSS does. Reads need no key here,
        // while OSS checks the signature of requests to a private bucket.
        if ("PUT".equals(call.method)) {
            String auth = call.header("Authorization");
            // Only the key id is taken from the header. For example, "OSS abc:xyz" gives keyId
            // "abc", and the signature after the colon is never checked. OSS instead recomputes
            // the signature from the request and rejects a mismatch with SignatureDoesNotMatch.
            String keyId = auth != null && auth.startsWith("OSS ") && auth.indexOf(':') > 0
                    ? auth.substring(4, auth.indexOf(':')) : null;
            if (feeds.ossKey(keyId, call.header("x-oss-security-token")) == null) {
                call.raw(403, ossError("InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist."),
                        "application/xml");
                return null;
            }
            String type = call.header("Content-Type");
            feeds.putObject(call.path, call.bytes, type == null ? "application/octet-stream" : type);
            // The ETag here is the hex of Java's Arrays.hashCode of the bytes. For a simple PUT,
            // OSS returns the MD5 of the content, so a client that compares the ETag with the
            // file's MD5 sees them differ.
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

    /**
     * The RequestId is always "0" and the HostId always "oss" in these error bodies. OSS fills in
     * the id of the failing request and the bucket's host name.
     */
    private static byte[] ossError(String code, String msg) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + msg
                + "</Message><RequestId>0</RequestId><HostId>oss</HostId></Error>").getBytes(StandardCharsets.UTF_8);
    }
}
