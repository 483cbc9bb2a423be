/*
 * Answers the circle routes of a chat server from in-memory circle data: handle matches the path
 * and builds one Circles per call, holding the store, the chat store, the call and the caller's
 * role. The lookups club, membership and managed throw an ApiError before any state changes, so
 * each mutating route edits the Club's fields and maps only after its rights check passes. Changes
 * are then pushed as server events to member user ids. For remove, the recipients are gathered
 * before the member is dropped, so the removed member gets the event too. For leave, the
 * recipients are gathered after, so the leaver does not.
 */
package com.zenvolio.stub.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvolio.stub.server.ApiError;
import com.zenvolio.stub.server.Call;
import com.zenvolio.stub.server.store.ChatStore;
import com.zenvolio.stub.server.store.ChatStore.Club;
import com.zenvolio.stub.server.store.ChatStore.Member;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The circle ("club") routes of ChatRoutes. Club roles: 1 master, 2 manager, 3 member; a viewer
 * outside the circle sees use_role_club_role 4. Join modes (into_type): 1 anyone joins at once, 2
 * a manager consents, 3 nobody joins. What members must learn goes out as server events (30002
 * join request, 30004 joined, 30005 removed, 30007 left, 30009 invitation, 30010 renamed, 30021
 * announcement, 30022 manager set, 30023 all silenced, 30024 one silenced).
 */
final class Circles {

    private final Store store;
    private final ChatStore chat;
    private final ChatRoutes routes;
    private final Call call;
    private final Role me;

    private Circles(ChatRoutes routes, Call call, Role me) {
        this.routes = routes;
        this.store = routes.store();
        this.chat = routes.chat();
        this.call = call;
        this.me = me;
    }

    static JsonObject handle(ChatRoutes routes, String path, Call call, User user, Role me) {
        Circles c = new Circles(routes, call, me);
        if ("/v1/users/create_club/verify".equals(path)) {
            JsonObject o = new JsonObject();
            o.addProperty("flag", true);
            o.add("role", Shapes.role(c.store, me, null));
            return o;
        } else if ("/v1/roles/club/list".equals(path)) {
            return c.list();
        } else if ("/v1/clubs/create".equals(path)) {
            return c.create();
        } else if ("/v1/clubs/profile".equals(path)) {
            return c.profile();
        } else if ("/v1/clubs/members".equals(path)) {
            return c.members();
        } else if ("/v1/clubs/members/apply".equals(path)) {
            return c.apply();
        } else if ("/v1/clubs/members/accept".equals(path)) {
            return c.accept();
        } else if ("/v1/clubs/members/remove".equals(path)) {
            return c.remove();
        } else if ("/v1/clubs/members/leave".equals(path)) {
            return c.leave();
        } else if ("/v1/clubMemberInvite".equals(path)) {
            return c.invite();
        } else if ("/v1/clubMemberAgreeInvite".equals(path)) {
            return c.agreeInvite();
        } else if ("/v1/club/members/update".equals(path)) {
            return c.setManager();
        } else if ("/v1/clubs/type/get".equals(path)) {
            JsonObject o = new JsonObject();
            o.addProperty("data", c.club().type);
            return o;
        } else if ("/v1/clubs/update_type".equals(path)) {
            Club club = c.managed();
            int type = call.intParam("intoType", 0);
            if (type < 1 || type > 3) {
                throw ApiError.business("invalid_param", "参数错误: intoType");
            }
            club.type = type;
            return new JsonObject();
        } else if (path.startsWith("/v1/clubs/update/")) {
            return c.update(path.substring("/v1/clubs/update/".length()));
        } else if ("/v1/clubs/notice/get".equals(path)) {
            Club club = c.club();
            JsonObject o = new JsonObject();
            o.addProperty("announcement", club.announcement);
            o.addProperty("noticeImg", club.noticeImg);
            o.addProperty("noticeTime", club.noticeTime);
            return o;
        } else if ("/v1/clubs/silence/get".equals(path)) {
            return c.silences();
        } else if ("/v1/clubs/silence/add".equals(path)) {
            return c.silence(true);
        } else if ("/v1/clubs/silence/delete".equals(path)) {
            return c.silence(false);
        } else if ("/v1/club_name/search".equals(path) || "/v1/clubs/recommend/list".equals(path)
                || "/v1/lbs/nearby_clubs/list".equals(path)) {
            return c.find(path);
        }
        throw ApiError.notFound(path);
    }

    // ------------------------------------------------------------------ shapes

    /** core/network/restful/api/request/circle/Club, as the viewer sees it. */
    JsonObject clubJson(Club c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("club_code", String.valueOf(c.id));
        o.addProperty("club_name", c.name);
        o.addProperty("club_desc", c.desc);
        o.addProperty("img_path", c.imgPath);
        o.addProperty("announcement", c.announcement);
        o.addProperty("notice_img", c.noticeImg);
        o.addProperty("notice_time", c.noticeTime);
        o.addProperty("latitude", c.lat);
        o.addProperty("longitude", c.lng);
        o.addProperty("loc", c.loc);
        o.addProperty("member_num", c.members.size());
        o.addProperty("create_date", c.createTime);
        o.addProperty("into_type", c.type);
        o.addProperty("status", 0);
        Member m = c.members.get(me.id);
        o.addProperty("use_role_club_role", m == null ? 4 : m.clubRole);
        return o;
    }

    /** core/network/restful/api/request/circle/ClubMember. */
    JsonObject memberJson(Member m) {
        JsonObject o = new JsonObject();
        o.add("role", Shapes.role(store, store.role(m.rid), me));
        o.addProperty("add_time", m.addTime);
        o.addProperty("club_role", m.clubRole);
        return o;
    }

    /** The members, master first, then managers, then the others, each by joining time. */
    static List<Member> ordered(Club c) {
        List<Member> l = new ArrayList<Member>();
        for (int role = 1; role <= 3; role++) {
            for (Member m : c.members.values()) {
                if (m.clubRole == role) {
                    l.add(m);
                }
            }
        }
        return l;
    }

    // ------------------------------------------------------------------ lookups and rights

    Club club() {
        Club c = chat.club(call.longParam("cid", 0));
        if (c == null) {
            throw ApiError.notFound("圈子不存在");
        }
        return c;
    }

    Member membership(Club c) {
        Member m = c.members.get(me.id);
        if (m == null) {
            throw ApiError.forbidden("你不是圈子成员");
        }
        return m;
    }

    /** The circle, which the caller must manage (master or manager). */
    Club managed() {
        Club c = club();
        if (membership(c).clubRole > 2) {
            throw ApiError.forbidden("只有圈主和管理员可以操作");
        }
        return c;
    }

    private JsonObject args(Club c) {
        JsonObject a = new JsonObject();
        a.addProperty("cid", c.id);
        a.addProperty("iid", c.iid);
        return a;
    }

    private void event(int syscode, String key, JsonObject value, List<Long> uids) {
        JsonObject arguments = new JsonObject();
        arguments.addProperty("cid", value.get("cid").getAsLong());
        arguments.add(key, value);
        chat.event(syscode, arguments, uids);
    }

    /** 30004: the role joined the circle (to every member, the new one included). */
    private void joined(Club c, Role r) {
        JsonObject a = args(c);
        a.addProperty("clubName", c.name);
        a.addProperty("headImg", c.imgPath);
        a.addProperty("memberNum", c.members.size());
        a.addProperty("clubLoc", c.loc);
        a.addProperty("rid", r.id);
        a.addProperty("imgPath", r.imgPath);
        a.addProperty("nickname", r.nickname);
        event(30004, "acceptJoinClub", a, chat.memberUids(c));
    }

    // ------------------------------------------------------------------ routes

    /** RolesClubListResponse {rolesClubs [{addTime, club, clubRole}], createClubMessage} of role rid. */
    private JsonObject list() {
        Role of = routes.role(call.longParam("rid", me.id));
        JsonArray a = new JsonArray();
        int number = call.intParam("number", Integer.MAX_VALUE);
        for (Club c : chat.clubsOf(of.id)) {
            if (a.size() >= number) {
                break;
            }
            Member m = c.members.get(of.id);
            JsonObject o = new JsonObject();
            o.addProperty("addTime", m.addTime);
            o.add("club", clubJson(c));
            o.addProperty("clubRole", m.clubRole);
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("rolesClubs", a);
        o.addProperty("createClubMessage", "");
        return o;
    }

    private JsonObject create() {
        String name = call.require("clubName", "请输入圈子名称");
        if (name.length() > 10) {
            throw ApiError.business("club_name_too_long", "圈子名称不能超过10个字");
        }
        Club c = chat.createClub(me, name);
        c.imgPath = call.param("imgPath");
        c.lat = (float) Double.parseDouble(call.param("lat", "0"));
        c.lng = (float) Double.parseDouble(call.param("lng", "0"));
        c.loc = call.param("loc");
        return new JsonObject();
    }

    /** ClubsProfileResponse {club, members (master first), memberIds, feeds}. */
    private JsonObject profile() {
        Club c = club();
        JsonArray members = new JsonArray();
        JsonArray ids = new JsonArray();
        for (Member m : ordered(c)) {
            members.add(memberJson(m));
            ids.add(m.rid);
        }
        JsonObject o = new JsonObject();
        o.add("club", clubJson(c));
        o.add("members", members);
        o.add("memberIds", ids);
        o.add("feeds", new JsonArray());
        return o;
    }

    /** ClubsMembersResponse {members}: clubRole 0 all, else that role; roleNickname filters by name. */
    private JsonObject members() {
        Club c = club();
        int clubRole = call.intParam("clubRole", 0);
        String name = call.param("roleNickname");
        int number = call.intParam("number", Integer.MAX_VALUE);
        JsonArray a = new JsonArray();
        for (Member m : ordered(c)) {
            Role r = store.role(m.rid);
            if ((clubRole == 0 || m.clubRole == clubRole)
                    && (name == null || (r.nickname != null && r.nickname.contains(name))) && a.size() < number) {
                a.add(memberJson(m));
            }
        }
        JsonObject o = new JsonObject();
        o.add("members", a);
        return o;
    }

    /** Joins at once (into_type 1) or asks the managers (30002 applyJoinClub with a verify code). */
    private JsonObject apply() {
        Club c = club();
        if (c.members.containsKey(me.id)) {
            throw ApiError.business("already_member", "你已是圈子成员");
        }
        if (c.type == 3) {
            throw ApiError.business("club_closed", "此圈子不允许任何人加入");
        }
        if (c.type == 1) {
            chat.addMember(c, me, 3);
            joined(c, me);
            return new JsonObject();
        }
        String code = UUID.randomUUID().toString().substring(0, 8);
        c.applications.put(me.id, code);
        for (Member m : ordered(c)) {
            if (m.clubRole <= 2) {
                JsonObject a = args(c);
                a.addProperty("uid", me.uid);
                a.addProperty("rid", me.id);
                a.addProperty("nickname", me.nickname);
                a.addProperty("headImg", me.imgPath);
                a.addProperty("sex", me.sex);
                a.addProperty("level", me.level);
                a.addProperty("label", me.label);
                a.addProperty("clubName", c.name);
                a.addProperty("verifyCode", code);
                a.addProperty("toRid", m.rid);
                event(30002, "applyJoinClub", a, ChatRoutes.uids(m.uid));
            }
        }
        return new JsonObject();
    }

    /** A manager lets the applicant rid in; the verify code must be that of the request. */
    private JsonObject accept() {
        Club c = managed();
        Role r = routes.role(call.longParam("rid", 0));
        String code = c.applications.get(r.id);
        if (!c.members.containsKey(r.id)) {
            if (code == null || !code.equals(call.param("verifyCode"))) {
                throw ApiError.business("no_apply", "申请不存在或已处理");
            }
            chat.addMember(c, r, 3);
            joined(c, r);
        }
        return new JsonObject();
    }

    /** A manager removes removeRid (a master anyone, a manager only members): 30005 to all. */
    private JsonObject remove() {
        Club c = managed();
        Member gone = c.members.get(call.longParam("removeRid", 0));
        if (gone == null) {
            throw ApiError.business("not_member", "该成员不在圈子中");
        }
        if (gone.clubRole <= membership(c).clubRole) {
            throw ApiError.forbidden("没有权限移除该成员");
        }
        List<Long> to = chat.memberUids(c);
        c.members.remove(gone.rid);
        c.silenced.remove(gone.rid);
        JsonObject a = args(c);
        a.addProperty("rid", gone.rid);
        a.addProperty("nickname", store.role(gone.rid).nickname);
        event(30005, "kickClubMember", a, to);
        return new JsonObject();
    }

    /** The caller leaves (the master cannot): 30007 to the others. */
    private JsonObject leave() {
        Club c = club();
        if (membership(c).clubRole == 1) {
            throw ApiError.business("master_cannot_leave", "圈主不能退出圈子");
        }
        c.members.remove(me.id);
        c.silenced.remove(me.id);
        JsonObject a = args(c);
        a.addProperty("rid", me.id);
        a.addProperty("nickname", me.nickname);
        event(30007, "removeClubMember", a, chat.memberUids(c));
        return new JsonObject();
    }

    /** toRidString: the roles invited (30009 inviteClub, with a verify code each). */
    private JsonObject invite() {
        Club c = managed();
        for (String s : call.param("toRidString", "").split(",")) {
            if (s.trim().isEmpty()) {
                continue;
            }
            Role r = routes.role(Long.parseLong(s.trim()));
            if (c.members.containsKey(r.id)) {
                continue;
            }
            String code = UUID.randomUUID().toString().substring(0, 8);
            c.invitations.put(r.id, code);
            JsonObject a = args(c);
            a.addProperty("uid", me.uid);
            a.addProperty("rid", me.id);
            a.addProperty("nickname", me.nickname);
            a.addProperty("headImg", me.imgPath);
            a.addProperty("sex", me.sex);
            a.addProperty("level", me.level);
            a.addProperty("label", me.label);
            a.addProperty("message", me.nickname + "邀请你加入圈子" + c.name);
            a.addProperty("verifyCode", code);
            a.addProperty("toRid", r.id);
            event(30009, "inviteClub", a, ChatRoutes.uids(r.uid));
        }
        return new JsonObject();
    }

    /** The invited role (rid, the caller's) joins with the code of the invitation from toRid. */
    private JsonObject agreeInvite() {
        Club c = club();
        String code = c.invitations.get(me.id);
        if (!c.members.containsKey(me.id)) {
            if (code == null || !code.equals(call.param("verifyCode"))) {
                throw ApiError.business("no_invite", "邀请不存在或已失效");
            }
            chat.addMember(c, me, 3);
            joined(c, me);
        }
        return new JsonObject();
    }

    /** The master makes modifyRid a manager (clubRole 2) or a member again (3): 30022 to all. */
    private JsonObject setManager() {
        Club c = club();
        if (membership(c).clubRole != 1) {
            throw ApiError.forbidden("只有圈主可以设置管理员");
        }
        Member m = c.members.get(call.longParam("modifyRid", 0));
        int role = call.intParam("clubRole", 0);
        if (m == null || m.clubRole == 1 || (role != 2 && role != 3)) {
            throw ApiError.business("invalid_param", "参数错误");
        }
        m.clubRole = role;
        JsonObject a = args(c);
        a.addProperty("rid", m.rid);
        a.addProperty("nickname", store.role(m.rid).nickname);
        a.addProperty("action", role == 2 ? "set" : "unset");
        event(30022, "assignMaster", a, chat.memberUids(c));
        return new JsonObject();
    }

    private JsonObject update(String what) {
        Club c = managed();
        if ("name".equals(what)) {
            String name = call.require("clubName", "请输入圈子名称");
            if (name.length() > 10) {
                throw ApiError.business("club_name_too_long", "圈子名称不能超过10个字");
            }
            c.name = name;
        } else if ("img".equals(what)) {
            c.imgPath = call.require("imgPath", "请设置圈子头像");
        } else if ("location".equals(what)) {
            c.lat = (float) Double.parseDouble(call.param("lat", "0"));
            c.lng = (float) Double.parseDouble(call.param("lng", "0"));
            c.loc = call.param("loc");
        } else if ("desc".equals(what)) {
            c.desc = call.boolParam("isCleanClubDesc", false) ? null : call.param("clubDesc");
        } else if ("announcement".equals(what)) {
            if (call.boolParam("isCleanCement", false)) {
                c.announcement = null;
            } else if (call.param("announcement") != null) {
                c.announcement = call.param("announcement");
            }
            if (call.boolParam("isCleanNoticeImg", false)) {
                c.noticeImg = null;
            } else if (call.param("noticeImg") != null) {
                c.noticeImg = call.param("noticeImg");
            }
            c.noticeTime = System.currentTimeMillis();
            JsonObject a = args(c);
            a.addProperty("notice", c.announcement);
            a.addProperty("noticeImg", c.noticeImg);
            a.addProperty("noticeTime", c.noticeTime);
            event(30021, "updateClub", a, chat.memberUids(c));
            return new JsonObject();
        } else {
            throw ApiError.notFound(what);
        }
        if ("name".equals(what) || "img".equals(what)) {
            JsonObject a = args(c);
            a.addProperty("clubName", c.name);
            a.addProperty("headImg", c.imgPath);
            event(30010, "updateClub", a, chat.memberUids(c));
        }
        return new JsonObject();
    }

    /**
     * SilenceGetResponse {list, clubRole}: an entry with rid 0 while all are silenced, then the
     * members silenced now (modifyRid: only that one), with openTime, waitTime, remainTime (ms).
     */
    private JsonObject silences() {
        Club c = club();
        long only = call.longParam("modifyRid", 0);
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        if (c.allShutup && only == 0) {
            JsonObject all = new JsonObject();
            all.addProperty("rid", 0);
            list.add(all);
        }
        for (java.util.Map.Entry<Long, Long[]> e : c.silenceTimes().entrySet()) {
            long rid = e.getKey();
            long end = e.getValue()[0] + e.getValue()[1];
            if (end > now && (only == 0 || only == rid) && c.members.containsKey(rid)) {
                JsonObject o = new JsonObject();
                o.addProperty("rid", rid);
                o.add("role", Shapes.role(store, store.role(rid), me));
                o.addProperty("clubRole", c.members.get(rid).clubRole);
                o.addProperty("openTime", e.getValue()[0]);
                o.addProperty("waitTime", e.getValue()[1]);
                o.addProperty("remainTime", end - now);
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        Member m = c.members.get(me.id);
        o.addProperty("clubRole", m == null ? 4 : m.clubRole);
        return o;
    }

    /**
     * Without modifyRid: all members silenced (30023 allShutup, managers listed by user id); with
     * it: that member for waitTime ms (30024 oneShutup). delete lifts it ("close").
     */
    private JsonObject silence(boolean on) {
        Club c = managed();
        long rid = call.longParam("modifyRid", 0);
        JsonObject a = args(c);
        a.addProperty("action", on ? "open" : "close");
        if (rid == 0) {
            c.allShutup = on;
            StringBuilder managers = new StringBuilder();
            for (Member m : ordered(c)) {
                if (m.clubRole <= 2) {
                    managers.append(managers.length() == 0 ? "" : ",").append(m.uid);
                }
            }
            a.addProperty("managers", managers.toString());
            event(30023, "allShutup", a, chat.memberUids(c));
            return new JsonObject();
        }
        Member m = c.members.get(rid);
        if (m == null) {
            throw ApiError.business("not_member", "该成员不在圈子中");
        }
        if (m.clubRole <= membership(c).clubRole) {
            throw ApiError.forbidden("没有权限禁言该成员");
        }
        long now = System.currentTimeMillis();
        long wait = call.longParam("waitTime", 0);
        if (on) {
            if (wait <= 0) {
                throw ApiError.business("invalid_param", "参数错误: waitTime");
            }
            c.silence(rid, now, wait);
        } else {
            c.silenced.remove(rid);
        }
        a.addProperty("toRid", rid);
        a.addProperty("toNickname", store.role(rid).nickname);
        a.addProperty("open-time", now);
        a.addProperty("wait-time", wait);
        event(30024, "oneShutup", a, chat.memberUids(c));
        return new JsonObject();
    }

    /**
     * Circles of the interest, a page of pageSize: by name (clubName, pageNo from 0), recommended
     * (the newest first, pageNumber from 1) or nearby (LocationClub, the nearest first, pageNo
     * from 0).
     */
    private JsonObject find(String path) {
        final boolean nearby = "/v1/lbs/nearby_clubs/list".equals(path);
        long iid = call.longParam("interestId", call.longParam("iid", me.interestId));
        String name = call.param("clubName");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (Club c : chat.clubs()) {
            if (c.iid == iid && (name == null || c.name.contains(name))) {
                if (nearby) {
                    JsonObject o = new JsonObject();
                    o.add("club", clubJson(c));
                    o.addProperty("city", c.loc);
                    o.addProperty("distance", distance(c));
                    found.add(o);
                } else {
                    found.add(0, clubJson(c));
                }
            }
        }
        if (nearby) {
            java.util.Collections.sort(found, new java.util.Comparator<JsonObject>() {
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble());
                }
            });
        }
        int size = call.intParam("pageSize", 20);
        int page = call.param("pageNumber") != null ? call.intParam("pageNumber", 1) - 1 : call.intParam("pageNo", 0);
        JsonArray clubs = new JsonArray();
        for (int i = page * size; i >= 0 && i < found.size() && i < (page + 1) * size; i++) {
            clubs.add(found.get(i));
        }
        JsonObject o = new JsonObject();
        o.add(nearby ? "locations" : "clubs", clubs);
        return o;
    }

    /** Metres from the caller's lat/lng to the circle. */
    private double distance(Club c) {
        double lat = Double.parseDouble(call.param("lat", "0"));
        double lng = Double.parseDouble(call.param("lng", "0"));
        double dLat = Math.toRadians(c.lat - lat);
        double dLng = Math.toRadians(c.lng - lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(c.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
