package com.zenvolio.stub.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvolio.stub.server.store.Friendship;
import com.zenvolio.stub.server.store.Interest;
import com.zenvolio.stub.server.store.Remark;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import java.util.List;

/**
 * The JSON of the app's shared beans, with the keys their Java classes parse (their
 * @SerializedName where they have one, else the field name). Used by every area.
 */
public final class Shapes {

    private Shapes() {
    }

    /**
     * core/network/restful/api/request/account/UserRole. viewer (may be null) is the role that
     * asks; is_friend tells whether the two are friends.
     */
    public static JsonObject role(Store store, Role r, Role viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("uid", r.uid);
        o.addProperty("nickname", r.nickname);
        o.addProperty("sex", r.sex);
        o.addProperty("img_path", r.imgPath);
        o.addProperty("background_img_path", r.backgroundImgPath);
        o.addProperty("birthdate", r.birthdate);
        o.addProperty("signature", r.signature);
        o.addProperty("label", r.label);
        o.addProperty("level", r.level);
        o.addProperty("point", r.point);
        o.addProperty("tags", r.tags);
        o.addProperty("type", r.type);
        o.addProperty("status", r.status);
        o.addProperty("role_public", r.rolePublic);
        o.addProperty("isSeller", r.seller);
        o.addProperty("interest_id", r.interestId);
        Interest interest = store.interest(r.interestId);
        if (interest != null) {
            o.addProperty("interest_name", interest.iname);
            o.add("interest", interest.toJson());
        }
        User user = store.user(r.uid);
        if (user != null && user.loginName != null) {
            o.addProperty("loginName", user.loginName);
        }
        // flag bit 0: the role has a store (its user signed up as a shopkeeper; MallStore);
        // other bits: what every role of the world may do (Interest.roleFlag)
        o.addProperty("flag", (user != null && user.sellerCode != null ? 1 : 0) | (interest != null ? interest.roleFlag : 0));
        if (viewer != null && viewer.id != r.id) {
            o.addProperty("is_friend", store.areFriends(viewer.id, r.id));
        }
        return o;
    }

    public static JsonArray roles(Store store, List<Role> roles, Role viewer) {
        JsonArray a = new JsonArray();
        for (Role r : roles) {
            a.add(role(store, r, viewer));
        }
        return a;
    }

    /** core/network/restful/api/request/account/Avatar. */
    public static JsonObject avatar(Role r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("interestId", r.interestId);
        o.addProperty("nickname", r.nickname);
        o.addProperty("uid", r.uid);
        o.addProperty("imgPath", r.imgPath);
        return o;
    }

    public static JsonArray avatars(List<Role> roles) {
        JsonArray a = new JsonArray();
        for (Role r : roles) {
            a.add(avatar(r));
        }
        return a;
    }

    /** core/network/restful/api/request/account/RoleFriend. */
    public static JsonObject friend(Store store, Friendship f) {
        JsonObject o = new JsonObject();
        o.addProperty("addTime", f.addTime);
        o.addProperty("source", f.source);
        Role friend = store.role(f.friendRoleId);
        if (friend != null) {
            o.add("role", role(store, friend, store.role(f.roleId)));
        }
        return o;
    }

    /** core/network/restful/api/request/profile/Remark. */
    public static JsonObject remark(Remark r) {
        JsonObject o = new JsonObject();
        o.addProperty("key", r.key);
        o.addProperty("remark", r.remark);
        o.addProperty("rid", r.rid);
        o.addProperty("uid", r.uid);
        o.addProperty("type", r.type);
        o.addProperty("time", r.time);
        return o;
    }
}
