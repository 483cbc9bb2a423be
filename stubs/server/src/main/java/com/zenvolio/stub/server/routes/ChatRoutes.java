package com.zenvolio.stub.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvolio.stub.server.ApiError;
import com.zenvolio.stub.server.Call;
import com.zenvolio.stub.server.Handler;
import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.ChatStore;
import com.zenvolio.stub.server.store.Friendship;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Routes of chat, contacts and circles over REST, all on the api host. What they
 * change that other users must learn is pushed to them over the chat socket as a server event
 * (ChatStore.event; syscodes of the app's ChatService.handleServerEvent).
 */
public class ChatRoutes implements Routes {

    static final String API = "api";

    private Store store;
    private ChatStore chat;

    @Override
    public void register(Router router, final Store store) {
        this.store = store;
        this.chat = ChatStore.of(store);
        String[] paths = {
                // FriendApplyVerifyActivity (FriendsApplyParam) -> FriendsApplyResponse
                "/v1/friends/apply",
                // FreshFriendAdapter (FriendsAcceptParam) -> FriendsAcceptResponse
                "/v1/friends/accept",
                // BaseContactSendFragment delete friend (FriendsDestroyParam) -> ApiResponse
                "/v1/friends/destroy",
                // ChatGroupSettingActivity "save to contacts" (RoleGroupCreate/Destroy/SelectParam),
                // ChatGroupListActivity (RoleGroupQueryParam)
                "/v1/role/group/create",
                "/v1/role/group/destroy",
                "/v1/role/group/query",
                "/v1/role/group/select",
                // FriendAddActivity (RolesNicknameSearchParam) -> RolesNicknameSearchResponse
                "/v1/roles_nickname/search",
                // FollowerListActivity, FansListActivity, RecommendUsersActivity, NearbyUsersActivity,
                // RadarActivity, UserInfoEditActivity, PhoneContactsAddActivity,
                // PhoneContactInviteActivity / InvitingByPhoneActivity
                "/v1/friendships/follow/list",
                "/v1/friendships/followers/list",
                "/v1/users/recommend/list",
                "/v1/lbs/nearby_users/list",
                "/v1/lbs/nearby_users/destroy",
                "/v1/lbs/radar_users/list",
                "/v1/roles/info/update",
                "/v1/users/contacts/upload",
                "/v1/users/contacts/list",
                "/v1/roles/mobile_invite",
                // circles: CircleListActivity, CircleCreateActivity, CircleInfoActivity and the
                // circle settings, members, silence and announcement screens
                "/v1/users/create_club/verify",
                "/v1/roles/club/list",
                "/v1/clubs/create",
                "/v1/clubs/profile",
                "/v1/clubs/members",
                "/v1/clubs/members/apply",
                "/v1/clubs/members/accept",
                "/v1/clubs/members/remove",
                "/v1/clubs/members/leave",
                "/v1/clubMemberInvite",
                "/v1/clubMemberAgreeInvite",
                "/v1/club/members/update",
                "/v1/clubs/type/get",
                "/v1/clubs/update_type",
                "/v1/clubs/update/name",
                "/v1/clubs/update/img",
                "/v1/clubs/update/location",
                "/v1/clubs/update/desc",
                "/v1/clubs/update/announcement",
                "/v1/clubs/notice/get",
                "/v1/clubs/silence/get",
                "/v1/clubs/silence/add",
                "/v1/clubs/silence/delete",
                "/v1/club_name/search",
                "/v1/clubs/recommend/list",
                "/v1/lbs/nearby_clubs/list",
        };
        for (final String path : paths) {
            router.volley(API, path, new Handler() {
                public JsonElement handle(Call call) {
                    return ChatRoutes.this.handle(path, call);
                }
            });
        }
        // lotus gifts in chat (Gifts): GiftEditTextDialog; ChatActivity's ProductService calls
        router.volley(API, "/v1/user/zen/exchange", new Handler() {
            public JsonElement handle(Call call) {
                return Gifts.exchange(store, chat, call);
            }
        });
        router.plain("mall", "/v1/coin/give2group", new Handler() {
            public JsonElement handle(Call call) {
                return Gifts.giveToGroup(chat, call);
            }
        });
        router.plain("mall", "/v1/coin/checkCoinExchangeGroup", new Handler() {
            public JsonElement handle(Call call) {
                return Gifts.check(chat, call);
            }
        });
        router.plain("mall", "/v1/coin/giveCoinByGroup", new Handler() {
            public JsonElement handle(Call call) {
                return Gifts.take(chat, call);
            }
        });
    }

    private JsonObject handle(String path, Call call) {
        User user = call.user();
        Role me = call.ownRole(user, "baseRoleId");
        if ("/v1/friends/apply".equals(path)) {
            return friendApply(call, me);
        } else if ("/v1/friends/accept".equals(path)) {
            return friendAccept(call, me);
        } else if ("/v1/friends/destroy".equals(path)) {
            return friendDestroy(call, me);
        }
        if ("/v1/role/group/create".equals(path)) {
            ChatStore.Group g = memberGroup(call, user);
            chat.saveGroup(me.id, g.id);
            return new JsonObject();
        } else if ("/v1/role/group/destroy".equals(path)) {
            chat.savedGroups(me.id).remove(call.param("cid", ""));
            return new JsonObject();
        } else if ("/v1/role/group/query".equals(path)) {
            JsonArray list = new JsonArray();
            for (java.util.Map.Entry<String, Long> e : chat.savedGroups(me.id).entrySet()) {
                list.add(roleGroup(me, chat.group(e.getKey()), e.getValue()));
            }
            JsonObject o = new JsonObject();
            o.add("groups", list);
            return o;
        } else if ("/v1/role/group/select".equals(path)) {
            Long id = chat.savedGroups(me.id).get(call.param("cid", ""));
            JsonObject o = new JsonObject();
            if (id != null) {
                o.add("group", roleGroup(me, chat.group(call.param("cid")), id));
            }
            return o;
        }
        if ("/v1/roles_nickname/search".equals(path)) {
            return searchRoles(call, me);
        }
        if (path.startsWith("/v1/friendships/") || path.startsWith("/v1/users/") && !path.contains("create_club")
                || path.startsWith("/v1/lbs/nearby_users") || path.startsWith("/v1/lbs/radar")
                || path.startsWith("/v1/roles/info") || path.startsWith("/v1/roles/mobile")) {
            return People.handle(this, path, call, user, me);
        }
        if (path.startsWith("/v1/club") || path.startsWith("/v1/roles/club") || path.startsWith("/v1/users/create_club")
                || path.startsWith("/v1/lbs/nearby_clubs")) {
            return Circles.handle(this, path, call, user, me);
        }
        throw ApiError.notFound(path);
    }

    Store store() {
        return store;
    }

    ChatStore chat() {
        return chat;
    }

    /**
     * RolesNicknameSearchResponse {roles}: the roles of the interest whose nickname holds the
     * text (the guest account's excepted), pageSize a page from pageNo 0.
     */
    private JsonObject searchRoles(Call call, Role me) {
        String name = call.require("nickname", "请输入查询内容");
        long iid = call.longParam("interestId", me.interestId);
        int size = call.intParam("pageSize", 20);
        int skip = call.intParam("pageNo", 0) * size;
        JsonArray roles = new JsonArray();
        for (Role r : store.roles()) {
            if (r.interestId == iid && r.id != me.id && r.uid != Store.GUEST_UID
                    && r.nickname != null && r.nickname.contains(name) && skip-- <= 0 && roles.size() < size) {
                roles.add(Shapes.role(store, r, me));
            }
        }
        JsonObject o = new JsonObject();
        o.add("roles", roles);
        return o;
    }

    /** The group channel "cid", of which the user must be a member. */
    private ChatStore.Group memberGroup(Call call, User user) {
        ChatStore.Group g = chat.group(call.param("cid"));
        if (g == null) {
            throw ApiError.notFound("群聊不存在");
        }
        if (g.member(user.id) == null) {
            throw ApiError.forbidden("你不在该群聊中");
        }
        return g;
    }

    /** RoleGroup {id, cid, rid, groupName, groupDefaultName (the members' names), groupImgPath}. */
    private static JsonObject roleGroup(Role me, ChatStore.Group g, long id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("cid", g.id);
        o.addProperty("rid", me.id);
        o.addProperty("groupName", g.name);
        StringBuilder names = new StringBuilder();
        for (JsonObject m : g.members) {
            names.append(names.length() == 0 ? "" : "、").append(m.get("nick_name").getAsString());
        }
        o.addProperty("groupDefaultName", names.toString());
        o.addProperty("groupImgPath", g.logo);
        return o;
    }

    Role role(long rid) {
        Role r = store.role(rid);
        if (r == null) {
            throw ApiError.notFound("角色不存在");
        }
        return r;
    }

    static List<Long> uids(long uid) {
        return new ArrayList<Long>(Collections.singletonList(uid));
    }

    // ------------------------------------------------------------------ friends

    /**
     * applyId: the role asked, which the asker follows from then on. FriendsApplyResponse
     * {isFriend, roleFriend}; a new request reaches the role as event 30001 applyFriend {uid,
     * rid, nickname, headImg, sex, level, label, message, verifyCode, toRid}.
     */
    private JsonObject friendApply(Call call, Role me) {
        Role to = role(call.longParam("applyId", 0));
        if (to.id == me.id) {
            throw ApiError.business("apply_self", "不能添加自己为好友");
        }
        JsonObject o = new JsonObject();
        if (store.areFriends(me.id, to.id)) {
            o.addProperty("isFriend", true);
            o.add("roleFriend", Shapes.friend(store, friendship(me.id, to.id)));
            return o;
        }
        // Asking is following too (ProfileFragment then offers to unfollow).
        store.shell.follow(me.id, to.id);
        String code = chat.apply(me.id, to.id, call.param("message", ""));
        JsonObject a = new JsonObject();
        a.addProperty("uid", me.uid);
        a.addProperty("rid", me.id);
        a.addProperty("nickname", me.nickname);
        a.addProperty("headImg", me.imgPath);
        a.addProperty("sex", me.sex);
        a.addProperty("level", me.level);
        a.addProperty("label", me.label);
        a.addProperty("message", call.param("message", ""));
        a.addProperty("verifyCode", code);
        a.addProperty("toRid", to.id);
        chat.event(30001, "applyFriend", a, to.uid);
        o.addProperty("isFriend", false);
        return o;
    }

    private Friendship friendship(long rid, long friendRid) {
        for (Friendship f : store.friendsOf(rid)) {
            if (f.friendRoleId == friendRid) {
                return f;
            }
        }
        return null;
    }

    /**
     * friendsId: the role that asked; verifyCode: the one of its request. FriendsAcceptResponse
     * {isFriend, roleFriend}; the asker learns it as event 30003 acceptFriendApply.
     */
    private JsonObject friendAccept(Call call, Role me) {
        Role from = role(call.longParam("friendsId", 0));
        if (!store.areFriends(me.id, from.id)) {
            if (!chat.takeApplication(from.id, me.id, call.param("verifyCode"))) {
                throw ApiError.business("no_apply", "好友申请不存在或已失效");
            }
            store.befriend(me.id, from.id, 1);
            store.shell.follow(me.id, from.id);
            JsonObject a = new JsonObject();
            a.addProperty("isSucceed", 1);
            a.addProperty("uid", me.uid);
            a.addProperty("rid", me.id);
            a.addProperty("iid", me.interestId);
            a.addProperty("nickname", me.nickname);
            a.addProperty("headImg", me.imgPath);
            a.addProperty("sex", me.sex);
            a.addProperty("level", me.level);
            a.addProperty("label", me.label);
            a.addProperty("toRid", from.id);
            chat.event(30003, "acceptFriendApply", a, from.uid);
        }
        JsonObject o = new JsonObject();
        o.addProperty("isFriend", true);
        o.add("roleFriend", Shapes.friend(store, friendship(me.id, from.id)));
        return o;
    }

    /** friendsId: the friend to drop; the friend's lists refresh on event 30012. */
    private JsonObject friendDestroy(Call call, Role me) {
        Role other = role(call.longParam("friendsId", 0));
        if (!store.areFriends(me.id, other.id)) {
            throw ApiError.business("not_friend", "你们还不是好友");
        }
        store.unfriend(me.id, other.id);
        store.shell.unfollow(me.id, other.id);
        store.shell.unfollow(other.id, me.id);
        JsonObject a = new JsonObject();
        a.addProperty("rid", other.id);
        chat.event(30012, "refreshFriendList", a, other.uid);
        return new JsonObject();
    }
}
