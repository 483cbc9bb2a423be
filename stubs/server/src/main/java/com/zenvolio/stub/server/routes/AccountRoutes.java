package com.zenvolio.stub.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvolio.stub.server.ApiError;
import com.zenvolio.stub.server.Call;
import com.zenvolio.stub.server.Handler;
import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.Friendship;
import com.zenvolio.stub.server.store.Interest;
import com.zenvolio.stub.server.store.Remark;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts: guest login, registration (with or without an SMS code), login by name and
 * password, roles, friends of a role, interest tags of a role, remarks. All on the api host
 * (Url.HEAD_SERVER_URL, MallApiUrls). Reply keys are those of the app's Response classes named
 * at each route.
 */
public class AccountRoutes implements Routes {

    static final String API = "api";

    /** Nickname the server gives the roles of the shared guest account. */
    static final String GUEST_NICKNAME = "游客";

    private Store store;

    @Override
    public void register(Router router, Store store) {
        this.store = store;
        // IntroductionActivity, LoginActivity.cancelLogin -> RegisterV2LoginGuestResponse
        router.volley(API, "/v1/registerV2/login/guest", new Handler() {
            public JsonElement handle(Call call) {
                return loginGuest(call);
            }
        });
        // RegisterActivity.register -> ApiResponse
        router.volley(API, "/v1/registerV2/check_login_name", new Handler() {
            public JsonElement handle(Call call) {
                return checkLoginName(call);
            }
        });
        // BusinessRegisterActivity, BuyerRegisterActivity, ShopKeeperRegisterActivity
        // (RegisterV2SendCodeParam) -> ApiResponse / RegisterV2SendCodeResponse
        router.volley(API, "/v1/registerV2/send_code", new Handler() {
            public JsonElement handle(Call call) {
                return sendCode(call);
            }
        });
        // NoVerifyCodeRegisterActivity, LoginActivity.doRegister, BusinessRegisterActivity,
        // BuyerRegisterActivity (RegisterV2CreateUserParam) -> RegisterV2CreateUserResponse
        router.volley(API, "/v1/registerV2/create_user", new Handler() {
            public JsonElement handle(Call call) {
                return createUser(call, false);
            }
        });
        // ShopKeeperRegisterActivity (RegisterV2CreateUserShopParam) -> RegisterV2CreateUserShopResponse
        router.volley(API, "/v1/registerV2/create_user/shop", new Handler() {
            public JsonElement handle(Call call) {
                return createUser(call, true);
            }
        });
        // LoginActivity.Login, ShopKeeperLoginActivity (RegisterV2LoginParam) -> RegisterV2LoginResponse
        router.volley(API, "/v1/registerV2/login", new Handler() {
            public JsonElement handle(Call call) {
                return login(call);
            }
        });
        // CreateRoleActivity.createRole, ScanInterestInfoActivity, ScanRoleInfoActivity -> RolesV2CreateResponse
        router.volley(API, "/v1/rolesV2/create", new Handler() {
            public JsonElement handle(Call call) {
                return createRoles(call);
            }
        });
        // RoleCreator.createRole -> RolesV2CreateSimpleResponse
        router.volley(API, "/v1/rolesV2/create_simple", new Handler() {
            public JsonElement handle(Call call) {
                return createRoleSimple(call);
            }
        });
        // LoginFlow.loadFriends, LeftMenuFragment, ShopKeeperRegisterActivity (FriendsAllParam) -> FriendsAllResponse
        router.volley(API, "/v1/friends/all", new Handler() {
            public JsonElement handle(Call call) {
                return friendsAll(call);
            }
        });
        // LoginFlow.checkInterestTags, CreateRoleActivity.fetchTagsOrFinish, TagsChooseActivity.loadTags
        // -> InterestInterestGetTagsWithRoleResponse
        router.volley(API, "/v1/interest/interest/get/tags/with/role", new Handler() {
            public JsonElement handle(Call call) {
                return tagsWithRole(call);
            }
        });
        // TagsChooseActivity.submitTags (UsersRoleAddtagParam) -> ApiResponse
        router.volley(API, "/v1/users/role/addtag", new Handler() {
            public JsonElement handle(Call call) {
                return addTags(call);
            }
        });
        // RemarksFetcher.fetchRemarks (after every login) -> RemarksGetResponse
        router.volley(API, "/v1/remarks/all", new Handler() {
            public JsonElement handle(Call call) {
                return remarksAll(call);
            }
        });
        // RemarkActivity.submitRemark -> ApiResponse
        router.volley(API, "/v1/remarks/add", new Handler() {
            public JsonElement handle(Call call) {
                return remarkAdd(call);
            }
        });
    }

    // ------------------------------------------------------------------ sign-in and sign-up

    /**
     * The shared guest account (user 1, the app's default user) with one role in every interest
     * the server offers. RegisterV2LoginGuestResponse: access_token, uid, last_used_role,
     * avatars, roles, discoverType.
     */
    private JsonObject loginGuest(Call call) {
        User guest = store.guest();
        for (Interest interest : store.interests()) {
            if (store.roleOf(guest.id, interest.iid) == null) {
                store.createRole(guest, interest.iid, GUEST_NICKNAME, 0, null);
            }
        }
        List<Role> roles = store.rolesOf(guest.id);
        Role last = store.role(guest.lastUsedRoleId);
        long lastUsed = last != null && last.uid == guest.id ? last.id : roles.isEmpty() ? 0 : roles.get(0).id;
        JsonObject o = new JsonObject();
        o.addProperty("access_token", store.issueToken(guest));
        o.addProperty("uid", guest.id);
        o.addProperty("last_used_role", lastUsed);
        o.add("avatars", Shapes.avatars(roles));
        o.add("roles", Shapes.roles(store, roles, null));
        o.addProperty("discoverType", 0);
        return o;
    }

    private JsonObject checkLoginName(Call call) {
        String loginName = call.require("loginName", "请输入帐号");
        if (store.userByLoginName(loginName) != null) {
            throw nameTaken();
        }
        return new JsonObject();
    }

    private static ApiError nameTaken() {
        return ApiError.business("login_name_not_unique", "帐号已存在");
    }

    /** Issues a code for a name not yet registered; the test gateway is this server's log. */
    private JsonObject sendCode(Call call) {
        String loginName = call.require("loginName", "请输入手机号或邮箱");
        if (store.userByLoginName(loginName) != null) {
            throw nameTaken();
        }
        String code = store.issueCode(loginName);
        System.out.println("[stub-server] [sms] verification code for " + loginName + ": " + code);
        System.out.flush();
        return new JsonObject();
    }

    /**
     * Creates the account. A verifyCode, when sent, must be the one issued for the name
     * (NoVerifyCodeRegisterActivity and LoginActivity's one-tap registration send none).
     * RegisterV2CreateUserResponse: uid, iid, interest_name, login_name, token, discoverType;
     * the shop form (RegisterV2CreateUserShopResponse): uid, access_token, loginName, iid, iname,
     * last_used_role, discoverType, avatars, roles.
     */
    private JsonObject createUser(Call call, boolean shop) {
        String loginName = call.require("loginName", "请输入帐号");
        String password = call.require("password", "请输入密码");
        if (store.userByLoginName(loginName) != null) {
            throw nameTaken();
        }
        String code = call.param("verifyCode");
        if (code != null && !store.useCode(loginName, code)) {
            throw ApiError.business("verify_code_error", "验证码错误");
        }
        User user = store.createUser(loginName, password);
        user.deviceInfo = call.param("deviceInfo");
        user.registImei = call.param("registImei");
        user.type = call.intParam("type", 0);
        user.source = call.intParam("source", 0);
        user.inviteCode = call.param("inviteCode");
        user.sellerCode = call.param("sellerCode");
        String token = store.issueToken(user);
        JsonObject o = new JsonObject();
        o.addProperty("uid", user.id);
        o.addProperty("iid", 0);
        o.addProperty("discoverType", 0);
        if (shop) {
            o.addProperty("access_token", token);
            o.addProperty("loginName", loginName);
            o.addProperty("last_used_role", 0);
            o.add("avatars", new JsonArray());
            o.add("roles", new JsonArray());
        } else {
            o.addProperty("token", token);
            o.addProperty("login_name", loginName);
        }
        return o;
    }

    /**
     * RegisterV2LoginResponse: access_token, avatars, roles, uid, loginName, discoverType. An
     * unknown name answers subCode "5" with subMsg "帐号不存在" (LoginActivity offers to register
     * then).
     */
    private JsonObject login(Call call) {
        String loginName = call.require("loginName", "请输入帐号");
        String password = call.param("passWord", call.param("password"));
        User user = store.userByLoginName(loginName);
        if (user == null) {
            throw new ApiError(ApiError.BUSINESS, "5", "帐号不存在");
        }
        if (!Passwords.matches(loginName, user.password, password)) {
            throw ApiError.business("password_error", "密码错误");
        }
        List<Role> roles = store.rolesOf(user.id);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", store.issueToken(user));
        o.addProperty("uid", user.id);
        o.addProperty("loginName", user.loginName);
        o.add("avatars", Shapes.avatars(roles));
        o.add("roles", Shapes.roles(store, roles, null));
        o.addProperty("discoverType", 0);
        return o;
    }

    // ------------------------------------------------------------------ roles

    /** The token's user; a "uid" parameter, when sent (not 0), must name the same user. */
    private User caller(Call call) {
        User user = call.user();
        long uid = call.longParam("uid", 0);
        if (uid != 0 && uid != user.id) {
            throw ApiError.forbidden("用户不符");
        }
        return user;
    }

    private Role newRole(Call call, User user, long iid) {
        if (store.interest(iid) == null) {
            throw ApiError.business("interest_not_found", "兴趣不存在");
        }
        if (store.roleOf(user.id, iid) != null) {
            throw ApiError.business("role_exists", "该兴趣下已有角色");
        }
        String nickname = call.require("nickname", "请填写昵称");
        Role role = store.createRole(user, iid, nickname, call.intParam("sex", 0), call.param("imgPath"));
        role.rolePublic = call.boolParam("rolePublic", true);
        role.inviteCode = call.param("inviteCode");
        return role;
    }

    /**
     * One role for each of interestIds (comma separated). RolesV2CreateResponse: roles (the new
     * ones; the caller appends them and makes the first current), avatars (all of the user's).
     */
    private JsonObject createRoles(Call call) {
        User user = caller(call);
        String ids = call.require("interestIds", "请选择兴趣");
        List<Long> iids = new ArrayList<Long>();
        for (String s : ids.split(",")) {
            if (!s.trim().isEmpty()) {
                try {
                    iids.add(Long.parseLong(s.trim()));
                } catch (NumberFormatException e) {
                    throw ApiError.business("interest_not_found", "兴趣不存在");
                }
            }
        }
        // Checked before any is made, so a refused request makes none.
        for (Long iid : iids) {
            if (store.interest(iid) == null) {
                throw ApiError.business("interest_not_found", "兴趣不存在");
            }
            if (store.roleOf(user.id, iid) != null) {
                throw ApiError.business("role_exists", "该兴趣下已有角色");
            }
        }
        call.require("nickname", "请填写昵称");
        List<Role> created = new ArrayList<Role>();
        for (Long iid : iids) {
            created.add(newRole(call, user, iid));
        }
        JsonObject o = new JsonObject();
        o.add("roles", Shapes.roles(store, created, null));
        o.add("avatars", Shapes.avatars(store.rolesOf(user.id)));
        return o;
    }

    /**
     * RolesV2CreateSimpleResponse: roles_list (the new role; RoleCreator appends it to the roles
     * the app holds), avatars (all of the user's).
     */
    private JsonObject createRoleSimple(Call call) {
        User user = caller(call);
        long iid = call.longParam("interestId", 0);
        List<Role> created = new ArrayList<Role>();
        created.add(newRole(call, user, iid));
        List<Role> roles = store.rolesOf(user.id);
        JsonObject o = new JsonObject();
        o.add("roles_list", Shapes.roles(store, created, null));
        o.add("avatars", Shapes.avatars(roles));
        return o;
    }

    // ------------------------------------------------------------------ friends, tags, remarks

    /** FriendsAllResponse: friends [{addTime, source, role}] of the caller's role rid. */
    private JsonObject friendsAll(Call call) {
        User user = call.user();
        Role role = call.ownRole(user, "rid");
        JsonArray friends = new JsonArray();
        for (Friendship f : store.friendsOf(role.id)) {
            friends.add(Shapes.friend(store, f));
        }
        JsonObject o = new JsonObject();
        o.add("friends", friends);
        return o;
    }

    /**
     * InterestInterestGetTagsWithRoleResponse: t1, the tag groups of the interest; t2, the tags
     * the role has chosen.
     */
    private JsonObject tagsWithRole(Call call) {
        User user = call.user();
        Role role = call.ownRole(user, "rid");
        Interest interest = store.interest(call.longParam("iid", role.interestId));
        if (interest == null) {
            throw ApiError.business("interest_not_found", "兴趣不存在");
        }
        JsonObject o = new JsonObject();
        o.add("t1", interest.tagGroups());
        o.add("t2", splitTags(role.tags));
        return o;
    }

    private static JsonArray splitTags(String tags) {
        JsonArray a = new JsonArray();
        if (tags != null) {
            for (String t : tags.split(",")) {
                if (!t.trim().isEmpty()) {
                    a.add(t.trim());
                }
            }
        }
        return a;
    }

    private JsonObject addTags(Call call) {
        User user = call.user();
        Role role = call.ownRole(user, "rid");
        role.tags = call.param("tags", "");
        return new JsonObject();
    }

    /** RemarksGetResponse: remarks [{key, remark, rid, uid, type, time}] of the caller's role. */
    private JsonObject remarksAll(Call call) {
        User user = caller(call);
        Role role = call.ownRole(user, "rid");
        JsonArray list = new JsonArray();
        for (Remark r : store.remarksOf(user.id, role.id)) {
            list.add(Shapes.remark(r));
        }
        JsonObject o = new JsonObject();
        o.add("remarks", list);
        return o;
    }

    private JsonObject remarkAdd(Call call) {
        User user = caller(call);
        Role role = call.ownRole(user, "rid");
        String key = call.require("key", "参数错误: key");
        store.putRemark(user.id, role.id, call.intParam("type", 0), key, call.param("remark", ""));
        return new JsonObject();
    }
}
