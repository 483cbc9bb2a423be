package com.zenvolio.stub.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvolio.stub.server.ApiError;
import com.zenvolio.stub.server.Call;
import com.zenvolio.stub.server.store.ChatStore;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The people routes of ChatRoutes: follow lists (the follows are the shell's, ShellStore),
 * recommended users, users near a place and the radar (the places roles report, ChatStore), own
 * role info, the address book matched to users, invitations by SMS (written to the server log,
 * the stand-in's SMS gateway).
 */
final class People {

    /** How long a radar sighting counts. */
    static final long RADAR_MS = 10 * 60 * 1000L;

    private final Store store;
    private final ChatStore chat;
    private final Call call;
    private final User user;
    private final Role me;

    private People(ChatRoutes routes, Call call, User user, Role me) {
        this.store = routes.store();
        this.chat = routes.chat();
        this.call = call;
        this.user = user;
        this.me = me;
    }

    static JsonObject handle(ChatRoutes routes, String path, Call call, User user, Role me) {
        People p = new People(routes, call, user, me);
        if ("/v1/friendships/follow/list".equals(path)) {
            return p.follows(true, "follows");
        } else if ("/v1/friendships/followers/list".equals(path)) {
            return p.follows(false, "followers");
        } else if ("/v1/users/recommend/list".equals(path)) {
            return p.recommend();
        } else if ("/v1/lbs/nearby_users/list".equals(path)) {
            return p.nearby();
        } else if ("/v1/lbs/nearby_users/destroy".equals(path)) {
            p.chat.places().remove(me.id);
            return new JsonObject();
        } else if ("/v1/lbs/radar_users/list".equals(path)) {
            return p.radar();
        } else if ("/v1/roles/info/update".equals(path)) {
            return p.updateInfo(routes);
        } else if ("/v1/users/contacts/upload".equals(path)) {
            return p.uploadContacts();
        } else if ("/v1/users/contacts/list".equals(path)) {
            return p.contacts();
        } else if ("/v1/roles/mobile_invite".equals(path)) {
            String mobiles = call.require("mobiles", "请选择要邀请的号码");
            System.out.println("[stub-server] [sms] " + me.nickname + " invites " + mobiles);
            System.out.flush();
            for (String m : mobiles.split(",")) {
                if (!p.chat.smsInvites.containsKey(m.trim())) {
                    p.chat.smsInvites.put(m.trim(), new java.util.ArrayList<Long>());
                }
                p.chat.smsInvites.get(m.trim()).add(me.id);
            }
            return new JsonObject();
        }
        throw ApiError.notFound(path);
    }

    /** RolesFollower {addTime, role, bilateralFollow} of the roles rid follows, or that follow rid. */
    private JsonObject follows(boolean following, String key) {
        long rid = call.longParam("rid", me.id);
        String name = call.param("nickname");
        int number = call.intParam("number", Integer.MAX_VALUE);
        List<Long> ids = following ? store.shell.followingOf(rid) : store.shell.followersOf(rid);
        JsonArray a = new JsonArray();
        for (Long id : ids) {
            Role r = store.role(id);
            if (r != null && (name == null || (r.nickname != null && r.nickname.contains(name))) && a.size() < number) {
                JsonObject o = new JsonObject();
                o.addProperty("addTime", 0);
                o.add("role", Shapes.role(store, r, me));
                o.addProperty("bilateralFollow", following ? store.shell.follows(id, rid) : store.shell.follows(rid, id));
                a.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add(key, a);
        return o;
    }

    /**
     * Roles of the interest the caller neither is, befriends nor follows (not the guest's), the
     * newest first; pageSize a page from pageNumber 1.
     */
    private JsonObject recommend() {
        long iid = call.longParam("iid", me.interestId);
        int size = call.intParam("pageSize", 10);
        int skip = (call.intParam("pageNumber", 1) - 1) * size;
        JsonArray a = new JsonArray();
        List<Role> roles = store.roles();
        Collections.reverse(roles);
        for (Role r : roles) {
            if (r.interestId == iid && r.uid != me.uid && r.uid != Store.GUEST_UID
                    && !store.areFriends(me.id, r.id) && !store.shell.follows(me.id, r.id)
                    && skip-- <= 0 && a.size() < size) {
                a.add(Shapes.role(store, r, me));
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", a);
        return o;
    }

    private double[] here() {
        double lat = Double.parseDouble(call.require("lat", "请先定位"));
        double lng = Double.parseDouble(call.require("lng", "请先定位"));
        return new double[]{lat, lng, System.currentTimeMillis()};
    }

    /** The other roles of the interest with a known place, nearest first: LocationRoles {distance, roles}. */
    private List<JsonObject> around(double[] p, long since, int sex) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Map.Entry<Long, double[]> e : chat.places().entrySet()) {
            Role r = store.role(e.getKey());
            if (r == null || r.id == me.id || r.interestId != me.interestId || e.getValue()[2] < since
                    || (sex != 0 && r.sex != sex)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("distance", metres(p, e.getValue()));
            o.add("roles", Shapes.role(store, r, me));
            list.add(o);
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble());
            }
        });
        return list;
    }

    /** Records the caller's place; LbsNearbyUsersListResponse {locations, hasNext}, pages from pageNo 0. */
    private JsonObject nearby() {
        double[] p = here();
        chat.places().put(me.id, p);
        List<JsonObject> all = around(p, 0, call.intParam("sex", 0));
        int size = call.intParam("pageSize", 20);
        int from = Math.min(all.size(), call.intParam("pageNo", 0) * size);
        int to = Math.min(all.size(), from + size);
        JsonArray a = new JsonArray();
        for (JsonObject o : all.subList(from, to)) {
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("locations", a);
        o.addProperty("hasNext", to < all.size());
        return o;
    }

    /** Records the caller's sighting; the roles sighted on the radar in the last minutes. */
    private JsonObject radar() {
        double[] p = here();
        chat.places().put(me.id, p);
        JsonArray a = new JsonArray();
        for (JsonObject o : around(p, System.currentTimeMillis() - RADAR_MS, 0)) {
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("locations", a);
        return o;
    }

    private JsonObject updateInfo(ChatRoutes routes) {
        Role r = routes.role(call.longParam("rid", me.id));
        if (r.uid != user.id) {
            throw ApiError.forbidden("不是你的角色");
        }
        if (call.param("nickname") != null) {
            r.nickname = call.param("nickname");
        }
        if (call.param("sex") != null) {
            r.sex = call.intParam("sex", r.sex);
        }
        if (call.param("imgPath") != null) {
            r.imgPath = call.param("imgPath");
        }
        if (call.boolParam("isClearSignature", false)) {
            r.signature = null;
        } else if (call.param("signature") != null) {
            r.signature = call.param("signature");
        }
        if (call.param("rolePublic") != null) {
            r.rolePublic = call.boolParam("rolePublic", r.rolePublic);
        }
        return new JsonObject();
    }

    /** mobiles and contactsNames, comma separated, pair up into the caller's address book. */
    private JsonObject uploadContacts() {
        String[] mobiles = call.param("mobiles", "").split(",");
        String[] names = call.param("contactsNames", "").split(",");
        Map<String, String> book = chat.addressBook(user.id);
        for (int i = 0; i < mobiles.length; i++) {
            if (!mobiles[i].trim().isEmpty()) {
                book.put(mobiles[i].trim(), i < names.length ? names[i] : "");
            }
        }
        return new JsonObject();
    }

    /** UserContacts of the address book numbers that are users, with their role in this interest. */
    private JsonObject contacts() {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, String> e : chat.addressBook(user.id).entrySet()) {
            User u = store.userByLoginName(e.getKey());
            Role r = u == null ? null : store.roleOf(u.id, me.interestId);
            if (r == null || u.id == user.id) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("contacts_name", e.getValue());
            o.addProperty("mobile", e.getKey());
            o.addProperty("login_mobile", u.loginName);
            o.addProperty("uid", u.id);
            o.addProperty("rid", r.id);
            o.addProperty("nickname", r.nickname);
            o.addProperty("head_img", r.imgPath);
            o.addProperty("isFriend", store.areFriends(me.id, r.id));
            o.addProperty("is_follower", store.shell.follows(r.id, me.id));
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("contacts", a);
        return o;
    }

    static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
