package com.zenvolio.stub.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvolio.stub.server.ApiError;
import com.zenvolio.stub.server.Call;
import com.zenvolio.stub.server.Handler;
import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.FeedStore;
import com.zenvolio.stub.server.store.Interest;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.ShellStore;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes of the app shell: profile, follows, search, comments, recommendations. Volley
 * routes on the api host (Url.HEAD_SERVER_URL, MallApiUrls), Retrofit routes (ProductService) on
 * the mall host. Reply keys are those of the app's Response classes named at each route.
 */
public class ShellRoutes implements Routes {

    static final String API = "api";
    static final String MALL = "mall";

    private Store store;
    private ShellStore shell;

    @Override
    public void register(Router router, final Store store) {
        this.store = store;
        this.shell = store.shell;
        // ProfileFragment.loadProfile (RolesProfileParam: rid or nickname, iid) -> app's
        // network.restful.api.request.profile.RolesProfileResponse {roles, dynamic}
        router.volley(API, "/v1/roles/profile", new Handler() {
            public JsonElement handle(Call call) {
                return profile(call);
            }
        });
        // RecommendFragment (ProductService.queryRecommendUser): the caller's own profile as
        // core.bean.RolesProfileResponse {roles, dynamic, haveShop}, which the app parses from the
        // whole body (no {code, data} wrapper)
        router.plain(MALL, "/v1/roles/profile", new Handler() {
            public JsonElement handle(Call call) {
                return ownProfile(call);
            }
        });
        // RecommendFragment (ProductService.queryRecommend, after the profile) -> RecommendDataV2
        // {labels}, the whole body: the configured sections
        router.plain(MALL, "/v1/recommend/get", new Handler() {
            public JsonElement handle(Call call) {
                call.user();
                JsonObject o = new JsonObject();
                o.add("labels", shell.recommendLabels());
                return o;
            }
        });
        // UserInfoFragment, a profile's content tabs (ProductService; whole-body replies):
        // queryWZ -> MyFeedS {feeds}: othRid's posts older than queryTimestamp (0: the newest);
        // queryChanXiu -> Videos {videos}: othRid's rooms, type 1 禅修 (no lecture type) or
        // 2 讲座 (a lecture type), pageNo of 20
        router.plain(MALL, "/v1/feeds/other_timeline", new Handler() {
            public JsonElement handle(Call call) {
                return otherTimeline(call);
            }
        });
        router.plain(MALL, "/online/getOtherByRid", new Handler() {
            public JsonElement handle(Call call) {
                return otherRooms(call);
            }
        });
        // ProfileFragment.followUser (rid) -> FriendshipsCreateResponse {isFriend}
        router.volley(API, "/v1/friendships/create", new Handler() {
            public JsonElement handle(Call call) {
                return follow(call);
            }
        });
        // GlobalSearchFragment.loadHotWords (iid, searchType) -> SearchWordsHotResponse {ret}: the
        // words searched most in the interest (OutdoorsRoutes' search records them)
        router.volley(API, "/v1/search/words/hot", new Handler() {
            public JsonElement handle(Call call) {
                return hotWords(call);
            }
        });
        // Comments on content by key point ("note_<id>", "mate_<id>", "onlineVideo_<room>",
        // "article_<id>", "news_<id>"). ComCommentActivity, OutdoorsDetailActivity,
        // InformationDetailActivity, EmojiCommentFragment (ComponentCommentAddParam) ->
        // ComponentCommentAddResponse {id, timestamp}
        router.volley(API, "/v1/component/comment/add", new Handler() {
            public JsonElement handle(Call call) {
                return commentAdd(call);
            }
        });
        // ComCommentActivity.loadComments (iid, keyPoint, subKeyPoint, ctime, isLt) and
        // VideoCommentListFragment (ComponentCommentNewestParam: iid, keyPoint, subKeyPoint,
        // ctime) -> {comments, num}
        router.volley(API, "/v1/component/comment/get", new Handler() {
            public JsonElement handle(Call call) {
                return commentGet(call, call.boolParam("isLt", false));
            }
        });
        router.volley(API, "/v1/component/comment/newest", new Handler() {
            public JsonElement handle(Call call) {
                return commentGet(call, true);
            }
        });
        // ComCommentActivity.deleteComment (id, iid, keyPoint, roleId, ctime) -> ApiResponse
        router.volley(API, "/v1/component/comment/del", new Handler() {
            public JsonElement handle(Call call) {
                return commentDel(call);
            }
        });
        // FeedCommentListActivity ("my comments": rid, ctime) -> ComponentCommentGetbyRidResponse {comments}
        router.volley(API, "/v1/component/comment/getbyrid", new Handler() {
            public JsonElement handle(Call call) {
                return commentsByRid(call);
            }
        });
        // ProfileFragment.unfollowUser (rid) -> ApiResponse
        router.volley(API, "/v1/friendships/destroy", new Handler() {
            public JsonElement handle(Call call) {
                return unfollow(call);
            }
        });
    }

    private Role me(Call call) {
        User user = call.user();
        return call.ownRole(user, "baseRoleId");
    }

    private Role role(long rid) {
        Role r = store.role(rid);
        if (r == null) {
            throw ApiError.notFound("角色不存在");
        }
        return r;
    }

    // ------------------------------------------------------------------ profile

    /**
     * The role named by rid, or else by nickname within the interest iid, as the caller's role
     * sees it: is_follow (the caller follows it), is_follower (it follows the caller), is_friend.
     */
    private JsonObject profile(Call call) {
        Role me = me(call);
        Role target;
        long rid = call.longParam("rid", 0);
        if (rid > 0) {
            target = role(rid);
        } else {
            String nickname = call.require("nickname", "参数错误: rid");
            long iid = call.longParam("iid", me.interestId);
            target = null;
            for (Role r : store.rolesOfInterest(iid)) {
                if (nickname.equals(r.nickname)) {
                    target = r;
                    break;
                }
            }
            if (target == null) {
                throw ApiError.notFound("角色不存在");
            }
        }
        JsonObject roles = Shapes.role(store, target, me);
        if (target.id != me.id) {
            roles.addProperty("is_follow", shell.follows(me.id, target.id));
            roles.addProperty("is_follower", shell.follows(target.id, me.id));
            roles.addProperty("is_friend", store.areFriends(me.id, target.id));
        }
        JsonObject o = new JsonObject();
        o.add("roles", roles);
        o.add("dynamic", dynamic(target));
        return o;
    }

    /** The counters both profile replies carry (RolesProfileResponse.Dynamic / DynamicBean). */
    private JsonObject dynamic(Role r) {
        JsonObject d = new JsonObject();
        d.addProperty("follow_num", shell.followingOf(r.id).size());
        d.addProperty("fans_num", shell.followersOf(r.id).size());
        d.addProperty("feed_num", store.feeds.countBySender(r.id));
        d.addProperty("friend_num", store.friendsOf(r.id).size());
        return d;
    }

    /** ProductService.queryRecommendUser: the role of the request's rid, which must be the caller's. */
    private JsonObject ownProfile(Call call) {
        User user = call.user();
        Role me = call.ownRole(user, "rid");
        JsonObject d = dynamic(me);
        d.addProperty("coinNum", user.rechargeCoin);
        d.addProperty("interest_num", store.rolesOf(user.id).size());
        JsonObject o = new JsonObject();
        o.add("roles", Shapes.role(store, me, null));
        o.add("dynamic", d);
        return o;
    }

    // ------------------------------------------------------------------ follows

    /**
     * The caller's role follows rid. When rid already follows back, the two become friends:
     * FriendshipsCreateResponse.isFriend.
     */
    private JsonObject follow(Call call) {
        Role me = me(call);
        Role target = role(call.longParam("rid", 0));
        if (target.id == me.id) {
            throw ApiError.business("follow_self", "不能关注自己");
        }
        shell.follow(me.id, target.id);
        if (shell.follows(target.id, me.id)) {
            store.befriend(me.id, target.id, 2);
        }
        JsonObject o = new JsonObject();
        o.addProperty("isFriend", store.areFriends(me.id, target.id));
        return o;
    }

    private JsonObject unfollow(Call call) {
        Role me = me(call);
        Role target = role(call.longParam("rid", 0));
        if (!shell.unfollow(me.id, target.id)) {
            throw ApiError.business("not_following", "尚未关注");
        }
        return new JsonObject();
    }

    // ------------------------------------------------------------------ search

    /** At most HOT_WORDS words, most searched first. */
    static final int HOT_WORDS = 10;

    private JsonObject hotWords(Call call) {
        Role me = me(call);
        long iid = call.longParam("iid", me.interestId);
        JsonArray ret = new JsonArray();
        for (String w : shell.hotWords(iid, HOT_WORDS)) {
            ret.add(w);
        }
        JsonObject o = new JsonObject();
        o.add("ret", ret);
        return o;
    }

    // ------------------------------------------------------------------ comments by key point

    /** A page of comments. */
    static final int COMMENTS_PAGE = 20;

    private JsonObject commentAdd(Call call) {
        User user = call.user();
        Role me = call.ownRole(user, "roleId");
        String keyPoint = call.require("keyPoint", "参数错误: keyPoint");
        String text = call.require("comment", "请输入评论内容");
        ShellStore.Comment c = shell.addComment(me.id, call.longParam("iid", me.interestId), keyPoint);
        c.subKeyPoint = call.param("subKeyPoint");
        c.comment = text;
        c.ext = call.param("ext");
        c.replyRoleId = call.longParam("replyroleid", 0);
        c.replyname = call.param("replyname");
        c.replyCommentId = call.longParam("replyCommentId", 0);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("timestamp", c.ctime);
        return o;
    }

    /**
     * The content's comments, newest first: from the newest when ctime is 0; else those older
     * than ctime, or with newer true (isLt, or /newest) those newer than it. num: all of them.
     */
    private JsonObject commentGet(Call call, boolean newer) {
        call.user();
        String keyPoint = call.require("keyPoint", "参数错误: keyPoint");
        List<ShellStore.Comment> all = shell.comments(keyPoint, call.param("subKeyPoint"), 0);
        return commentPage(all, call.longParam("ctime", 0), newer, true);
    }

    private JsonObject commentPage(List<ShellStore.Comment> all, long ctime, boolean newer, boolean withNum) {
        JsonArray list = new JsonArray();
        for (ShellStore.Comment c : all) {
            if (list.size() >= COMMENTS_PAGE) {
                break;
            }
            if (ctime <= 0 || (newer ? c.ctime > ctime : c.ctime < ctime)) {
                list.add(comment(c));
            }
        }
        JsonObject o = new JsonObject();
        o.add("comments", list);
        if (withNum) {
            o.addProperty("num", all.size());
        }
        return o;
    }

    /** Only the comment's author deletes it. */
    private JsonObject commentDel(Call call) {
        User user = call.user();
        Role me = call.ownRole(user, "roleId");
        ShellStore.Comment c = shell.comment(call.longParam("id", 0));
        if (c == null) {
            throw ApiError.notFound("评论不存在");
        }
        if (c.roleId != me.id) {
            throw ApiError.forbidden("不能删除别人的评论");
        }
        c.deleted = true;
        return new JsonObject();
    }

    /** The comments the caller's role rid has written, newest first, older than ctime when set. */
    private JsonObject commentsByRid(Call call) {
        User user = call.user();
        Role me = call.ownRole(user, "rid");
        return commentPage(shell.comments(null, null, me.id), call.longParam("ctime", 0), false, false);
    }

    /** core/network/restful/api/request/feed/Comment. */
    private JsonObject comment(ShellStore.Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("comment", c.comment);
        o.addProperty("ctime", c.ctime);
        o.addProperty("ext", c.ext);
        o.addProperty("iid", c.iid);
        o.addProperty("keyPoint", c.keyPoint);
        o.addProperty("replyId", c.replyRoleId);
        o.addProperty("replyname", c.replyname);
        o.addProperty("roleId", c.roleId);
        Role r = store.role(c.roleId);
        if (r != null) {
            o.addProperty("nickName", r.nickname);
            o.addProperty("imgPath", r.imgPath);
            o.addProperty("sex", r.sex);
            o.addProperty("label", r.label);
        }
        Interest interest = store.interest(c.iid);
        if (interest != null) {
            o.addProperty("iname", interest.iname);
        }
        return o;
    }

    // ------------------------------------------------------------------ a profile's content

    /** A page of a profile's videos. */
    static final int VIDEOS_PAGE = 20;

    private JsonObject otherTimeline(Call call) {
        User user = call.user();
        final Role viewer = call.ownRole(user, "rid");
        final Role other = role(call.longParam("othRid", 0));
        int number = Math.max(1, call.intParam("number", 20));
        JsonArray feeds = new JsonArray();
        for (FeedStore.Post p : store.feeds.page(new FeedStore.PostFilter() {
            public boolean accept(FeedStore.Post p) {
                return p.senderRoleId == other.id && !p.belongClub;
            }
        }, call.longParam("queryTimestamp", 0), number)) {
            feeds.add(feed(p, other, viewer));
        }
        JsonObject o = new JsonObject();
        o.add("feeds", feeds);
        return o;
    }

    /** core/network/restful/api/request/feed/Feed (MyFeed) of sender as viewer sees it. */
    private JsonObject feed(FeedStore.Post p, Role sender, Role viewer) {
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
        o.addProperty("relpyNum", store.feeds.comments(p).size());
        o.addProperty("praiseByMe", p.cheers.containsKey(viewer.id));
        o.addProperty("reward", p.reward);
        o.addProperty("senderId", sender.id);
        o.addProperty("senderUid", sender.uid);
        o.addProperty("senderImg", sender.imgPath);
        o.addProperty("senderLabel", sender.label);
        o.addProperty("senderName", sender.nickname);
        o.addProperty("senderSex", sender.sex);
        o.addProperty("senderLevel", sender.level);
        return o;
    }

    private JsonObject otherRooms(Call call) {
        call.user();
        Role other = role(call.longParam("othRid", 0));
        boolean lectures = call.intParam("type", 1) == 2;
        int pageNo = Math.max(1, call.intParam("pageNo", 1));
        List<FeedStore.Room> match = new ArrayList<FeedStore.Room>();
        for (int i = store.feeds.rooms.size() - 1; i >= 0; i--) {
            FeedStore.Room r = store.feeds.rooms.get(i);
            if (r.rid == other.id && (r.lectureType > 0) == lectures) {
                match.add(r);
            }
        }
        JsonArray videos = new JsonArray();
        for (int i = (pageNo - 1) * VIDEOS_PAGE; i < match.size() && i < pageNo * VIDEOS_PAGE; i++) {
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
            v.addProperty("nickname", other.nickname);
            v.addProperty("imgPath", other.imgPath);
            v.addProperty("sex", other.sex);
            v.addProperty("label", other.label);
            v.addProperty("commentNum", shell.comments("onlineVideo_" + r.roomNo, null, 0).size());
            videos.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("videos", videos);
        return o;
    }
}
