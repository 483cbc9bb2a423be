package com.zenvolio.stub.server.routes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvolio.stub.server.ApiError;
import com.zenvolio.stub.server.Call;
import com.zenvolio.stub.server.Handler;
import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.ShellStore;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

/**
 * Routes of the app shell: profile, follows, search, recommendations (issue 7). Volley routes on
 * the api host (Url.HEAD_SERVER_URL, MallApiUrls), Retrofit routes (ProductService) on the mall
 * host. Reply keys are those of the app's Response classes named at each route.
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
        // core.bean.RolesProfileResponse {roles, dynamic, haveShop}
        router.retrofit(MALL, "/v1/roles/profile", new Handler() {
            public JsonElement handle(Call call) {
                return ownProfile(call);
            }
        });
        // ProfileFragment.followUser (rid) -> FriendshipsCreateResponse {isFriend}
        router.volley(API, "/v1/friendships/create", new Handler() {
            public JsonElement handle(Call call) {
                return follow(call);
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
}
