/*
 * Answers the app's outdoor routes from the in-memory OutdoorsStore and BaseStore. paySession
 * builds its Alipay and WeChat payment sessions locally instead of asking those services for them.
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
import com.zenvolio.stub.server.store.BaseStore;
import com.zenvolio.stub.server.store.OutdoorsStore;
import com.zenvolio.stub.server.store.OutdoorsStore.Act;
import com.zenvolio.stub.server.store.OutdoorsStore.Contact;
import com.zenvolio.stub.server.store.OutdoorsStore.Join;
import com.zenvolio.stub.server.store.OutdoorsStore.Note;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Routes of outdoor activities, events, mates, notes, outdoor orders. On the api host
 * (MallApiUrls.HEAD_SERVER_URL) unless a route says otherwise; the paths are those of the app's
 * Param classes and MallApiUrls. Reply keys are the field names of the app's Response classes
 * named at each route; data is kept in OutdoorsStore, orders in BaseStore.
 */
public class OutdoorsRoutes implements Routes {

    static final String API = "api";
    static final String ORDER = "order";

    private Store store;
    private OutdoorsStore out;

    private interface Fn {
        JsonObject run(Call call);
    }

    private static void volley(Router router, String host, String path, final Fn fn) {
        router.volley(host, path, new Handler() {
            public JsonElement handle(Call call) {
                return fn.run(call);
            }
        });
    }

    @Override
    public void register(Router router, final Store store) {
        this.store = store;
        this.out = OutdoorsStore.of(store);
        // ---- lists of the outdoor modules
        // EventListFragment (iid, moduleId, multiTag, pageNum, pageSize, queryKey) -> ActivityGetGfActListResponse
        volley(router, API, "/v1/activity/getGfActList", new Fn() {
            public JsonObject run(Call call) {
                return actList(call, OutdoorsStore.OFFICIAL);
            }
        });
        // ActivityListFragment (+rid) -> ActivityGetGfActListResponse
        volley(router, API, "/v1/simpleAct/getList", new Fn() {
            public JsonObject run(Call call) {
                return actList(call, OutdoorsStore.SIMPLE);
            }
        });
        // MateListFragment (+rid, tag) -> MateGetListResponse
        volley(router, API, "/v1/mate/getList", new Fn() {
            public JsonObject run(Call call) {
                return actList(call, OutdoorsStore.MATE);
            }
        });
        // NoteListFragment (iid, moduleId, pageNum, pageSize, queryKey, rid, tag) -> ActivityNoteListAppResponse
        volley(router, API, "/v1/activity/note/list", new Fn() {
            public JsonObject run(Call call) {
                return noteList(call);
            }
        });
        // ---- meet-ups and simple activities a role publishes
        // TogetherPublishActivity -> MateCreateResponse
        volley(router, API, "/v1/mate/create", new Fn() {
            public JsonObject run(Call call) {
                return savePublished(call, OutdoorsStore.MATE, null);
            }
        });
        volley(router, API, "/v1/mate/update", new Fn() {
            public JsonObject run(Call call) {
                return savePublished(call, OutdoorsStore.MATE, "mateId");
            }
        });
        // OutdoorCardShare.deleteMate (mateId, iid, rid, uid) -> ApiResponse
        volley(router, API, "/v1/mate/delete", new Fn() {
            public JsonObject run(Call call) {
                return deletePublished(call, OutdoorsStore.MATE, "mateId");
            }
        });
        // PublishSimpleActActivity -> MateCreateResponse
        volley(router, API, "/v1/simpleAct/create", new Fn() {
            public JsonObject run(Call call) {
                return savePublished(call, OutdoorsStore.SIMPLE, null);
            }
        });
        volley(router, API, "/v1/simpleAct/update", new Fn() {
            public JsonObject run(Call call) {
                return savePublished(call, OutdoorsStore.SIMPLE, "id");
            }
        });
        // EventInfoActivity h5Delete (simpleActId, iid, rid) -> ApiResponse
        volley(router, API, "/v1/simpleAct/delete", new Fn() {
            public JsonObject run(Call call) {
                return deletePublished(call, OutdoorsStore.SIMPLE, "simpleActId");
            }
        });
        // ---- travel notes
        // NotesWriteActivity (content, desc, iid, image, noteId, rid, tags, title, tripDur, uid) -> ApiResponse
        volley(router, API, "/v1/activity/note/add", new Fn() {
            public JsonObject run(Call call) {
                return saveNote(call, false);
            }
        });
        volley(router, API, "/v1/activity/note/update", new Fn() {
            public JsonObject run(Call call) {
                return saveNote(call, true);
            }
        });
        // ServerNoteFragment, OutdoorCardShare.deleteNote (iid, rid, noteId) -> ActivityNoteDelAppResponse
        volley(router, API, "/v1/activity/note/delete", new Fn() {
            public JsonObject run(Call call) {
                return deleteNote(call);
            }
        });
        // ServerNoteFragment (iid, pageNum, pageSize, rid, type 1 online / 2 under review) -> ActivityNotesGetAppResponse
        volley(router, API, "/v1/activity/notes/get", new Fn() {
            public JsonObject run(Call call) {
                return myNotes(call);
            }
        });
        // ---- sign-ups
        // ActivityContactActivity (uid, rid) -> ActivityContactResponse
        volley(router, API, "/v1/activity/getContacts", new Fn() {
            public JsonObject run(Call call) {
                return contacts(call);
            }
        });
        // AddActivityContactActivity (uid, identifyId, mobile, nickName, sex) -> AddActivityMemberResponse
        volley(router, API, "/v1/activity/addContact", new Fn() {
            public JsonObject run(Call call) {
                return saveContact(call, false);
            }
        });
        volley(router, API, "/v1/activity/updateContact", new Fn() {
            public JsonObject run(Call call) {
                return saveContact(call, true);
            }
        });
        // ActivityJoinActivity (activityId, activityType 2/3/4, iid, rid, period, remark, infos) -> JoinActivityResponse
        volley(router, API, "/v1/activity/join", new Fn() {
            public JsonObject run(Call call) {
                return join(call);
            }
        });
        // JoinedActivityContactActivity: the caller's own sign-ups -> JoinedActivityMemberResponse
        volley(router, API, "/v1/activity/getJoinList", new Fn() {
            public JsonObject run(Call call) {
                return myJoins(call, OutdoorsStore.OFFICIAL, "activityId");
            }
        });
        volley(router, API, "/v1/simpleAct/getJoinList", new Fn() {
            public JsonObject run(Call call) {
                return myJoins(call, OutdoorsStore.SIMPLE, "simpleActId");
            }
        });
        // JoinedActivityContactActivity (…, joinIds) -> ApiResponse
        volley(router, API, "/v1/activity/cancelJoin/by/ids", new Fn() {
            public JsonObject run(Call call) {
                return cancelJoins(call, OutdoorsStore.OFFICIAL, "activityId");
            }
        });
        volley(router, API, "/v1/simpleAct/cancelJoin/by/ids", new Fn() {
            public JsonObject run(Call call) {
                return cancelJoins(call, OutdoorsStore.SIMPLE, "simpleActId");
            }
        });
        // ActivityActivitiyerListActivity: everyone signed up -> ActivityGfActGetJoinListResponse / MateGetJoinListResponse
        volley(router, API, "/v1/activity/gfAct/getJoinList", new Fn() {
            public JsonObject run(Call call) {
                return joinList(call, OutdoorsStore.OFFICIAL, "activityId");
            }
        });
        volley(router, API, "/v1/simpleAct/gfAct/getJoinList", new Fn() {
            public JsonObject run(Call call) {
                return joinList(call, OutdoorsStore.SIMPLE, "simpleActId");
            }
        });
        volley(router, API, "/v1/mate/getJoinList", new Fn() {
            public JsonObject run(Call call) {
                return joinList(call, OutdoorsStore.MATE, "mateId");
            }
        });
        // OrderDetailActivity (activityId, rid): the caller's unpaid sign-ups -> ActivityGetJoinInfoResponse
        volley(router, API, "/v1/activity/getJoinInfo", new Fn() {
            public JsonObject run(Call call) {
                return joinInfo(call);
            }
        });
        // OrderDetailActivity.reportPaySuccess (activityId, iid, joinIds, rid, uid) -> ApiResponse
        volley(router, API, "/v1/activity/paySuccess", new Fn() {
            public JsonObject run(Call call) {
                return paySuccess(call);
            }
        });
        // MyActivityFragment (iid, pageNum, pageSize, rid, uid) -> ActivityGetMyActV2Response
        volley(router, API, "/v1/activity/getMyActV2", new Fn() {
            public JsonObject run(Call call) {
                return joinedActs(call);
            }
        });
        // PublishedActivityFragment (iid, rid, uid, pageSize, pageNum) -> ActivityGetMyActV2Response
        volley(router, API, "/v1/activity/published", new Fn() {
            public JsonObject run(Call call) {
                return publishedActs(call);
            }
        });
        // ScanResultHandler.submitCheckIn (iid, rid, checkInId = the activity) -> ApiResponse
        volley(router, API, "/v1/activity/user/checkIn", new Fn() {
            public JsonObject run(Call call) {
                return checkIn(call);
            }
        });
        // MateInfoAdapter / NoteListAdapter praise (iid, rid, keyPoint "mate_<id>" / "note_<id>") -> ApiResponse
        volley(router, API, "/v1/comn/praise", new Fn() {
            public JsonObject run(Call call) {
                return praise(call);
            }
        });
        // GlobalSearchFragment: hot activities (rid) -> SearchActivityHotResponse; search (queryKey) -> SearchActivitySearchResponse
        volley(router, API, "/v1/search/activity/hot", new Fn() {
            public JsonObject run(Call call) {
                return hot(call);
            }
        });
        volley(router, API, "/v1/search/activity/search", new Fn() {
            public JsonObject run(Call call) {
                return search(call);
            }
        });
        // ---- outdoor orders (order host; the orders are BaseStore's)
        // OutdoorOrderListFragment (iid, rid, status 0 all / 1 valid / 2 unpaid / 3 cancelled, pageSize, pageNumber) -> OutdoorListOrderResponse
        volley(router, ORDER, "/v1/order/list", new Fn() {
            public JsonObject run(Call call) {
                return orderList(call);
            }
        });
        // OutdoorOrderListFragment, OutdoorOrderDetailActivity (iid, rid, orderId, status 2 paid / 3 cancel) -> ApiResponse
        volley(router, ORDER, "/v1/order/update/status", new Fn() {
            public JsonObject run(Call call) {
                return updateOrderStatus(call);
            }
        });
    }

    // ------------------------------------------------------------------ helpers

    /** The caller, who must have signed up: the guest account only browses. */
    private static User member(Call call) {
        User user = call.user();
        if (user.isGuest()) {
            throw ApiError.notLoggedIn();
        }
        return user;
    }

    private Role role(Call call, User user) {
        String name = call.param("rid") != null ? "rid" : "baseRoleId";
        return call.ownRole(user, name);
    }

    private static JsonObject one(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static <T> List<T> page(List<T> list, int pageNum, int pageSize) {
        int from = Math.max(0, (pageNum - 1) * pageSize);
        if (from >= list.size()) {
            return Collections.emptyList();
        }
        return list.subList(from, Math.min(list.size(), from + pageSize));
    }

    private static boolean contains(String text, String key) {
        return text != null && key != null && text.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
    }

    /** Tags of a comma list that are not empty. */
    private static Set<String> split(String s) {
        Set<String> set = new HashSet<String>();
        if (s != null) {
            for (String t : s.split(",")) {
                if (!t.trim().isEmpty()) {
                    set.add(t.trim().split("#")[0]);
                }
            }
        }
        return set;
    }

    private static boolean anyTag(String tags, Set<String> wanted) {
        if (wanted.isEmpty()) {
            return true;
        }
        for (String t : split(tags)) {
            if (wanted.contains(t)) {
                return true;
            }
        }
        return false;
    }

    /** The event filter's day group: 1 = one day, 2 = two, 3 = three to five, 4 = six and more. */
    private static int dayGroup(long days) {
        return days <= 1 ? 1 : days == 2 ? 2 : days <= 5 ? 3 : 4;
    }

    /** The activity or meet-up as the app's ActivityInfo / MateInfo, for the role that asks. */
    private JsonObject actJson(Act a, Role viewer) {
        JsonObject o = a.info.deepCopy();
        o.addProperty("id", a.id);
        o.addProperty("iid", a.iid);
        if (store.interest(a.iid) != null) {
            o.addProperty("iname", store.interest(a.iid).iname);
        }
        o.addProperty("activityType", a.type);
        // 1 while it has not ended (to the end of its last day), 2 once it has
        long end = a.info.has("endTime") ? a.num("endTime") : a.num("startTime");
        o.addProperty("activityStatus", System.currentTimeMillis() <= end + OutdoorsStore.DAY_MS ? 1 : 2);
        if (!o.has("poster")) {
            o.addProperty("poster", "");
        }
        Role leader = store.role(a.leaderRid);
        if (leader != null) {
            o.addProperty("leaderRid", leader.id);
            o.addProperty("leaderUid", leader.uid);
            o.addProperty("leaderHead", leader.imgPath);
            if (!o.has("leaderName") || o.get("leaderName").getAsString().isEmpty()) {
                o.addProperty("leaderName", leader.nickname);
            }
            o.addProperty("label", leader.label);
        }
        if (a.type != OutdoorsStore.OFFICIAL) {
            o.addProperty("createTime", a.createTime);
        }
        o.addProperty("joinNumber", out.joinsOf(a.type, a.id).size());
        String key = (a.type == OutdoorsStore.MATE ? "mate_" : a.type == OutdoorsStore.SIMPLE ? "sact_" : "act_") + a.id;
        List<Long> praised = out.praisesOf(key);
        o.addProperty("praiseNum", praised.size());
        o.addProperty("isPraise", viewer != null && praised.contains(viewer.id));
        o.add("praises", praiseRoles(praised));
        o.addProperty("commentNum", 0);
        return o;
    }

    private JsonArray praiseRoles(List<Long> rids) {
        JsonArray a = new JsonArray();
        for (Long rid : rids) {
            Role r = store.role(rid);
            if (r != null) {
                a.add(Shapes.role(store, r, null));
            }
        }
        return a;
    }

    /** outdoors NoteInfo. */
    private JsonObject noteJson(Note n, Role viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("noteId", n.noteId);
        o.addProperty("rid", n.rid);
        o.addProperty("iid", n.iid);
        if (store.interest(n.iid) != null) {
            o.addProperty("iname", store.interest(n.iid).iname);
        }
        o.addProperty("title", n.title);
        o.addProperty("desc", n.desc);
        o.addProperty("image", n.image);
        Role author = store.role(n.rid);
        if (author != null) {
            o.addProperty("imgPath", author.imgPath);
            o.addProperty("nickname", author.nickname);
            o.addProperty("label", author.label);
        }
        o.addProperty("content", n.content);
        o.addProperty("createTime", n.createTime);
        o.addProperty("status", n.status);
        o.addProperty("tags", n.tags);
        o.addProperty("tripDur", n.tripDur);
        o.addProperty("readNum", n.readNum);
        o.addProperty("commentNum", 0);
        List<Long> praised = out.praisesOf("note_" + n.noteId);
        o.addProperty("praiseNum", praised.size());
        o.addProperty("isPraise", viewer != null && praised.contains(viewer.id));
        o.add("praises", praiseRoles(praised));
        return o;
    }

    // ------------------------------------------------------------------ lists

    /**
     * One page of a module's activities (official, simple) or meet-ups, with the module's banners
     * on page 1. queryKey matches the title, address or tags; multiTag is the filter of the
     * outdoor hub ("types|levels|day groups", each a comma list); tag (meet-ups) one more type list.
     */
    private JsonObject actList(Call call, int type) {
        User user = call.user();
        Role viewer = role(call, user);
        long iid = call.longParam("iid", viewer.interestId);
        long moduleId = call.longParam("moduleId", 0);
        String query = call.param("queryKey");
        String[] groups = call.param("multiTag", "").split("\\|", -1);
        Set<String> types = split(groups.length > 0 ? groups[0] : "");
        types.addAll(split(call.param("tag")));
        Set<String> levels = split(groups.length > 1 ? groups[1] : "");
        Set<String> days = split(groups.length > 2 ? groups[2] : "");
        List<Act> list = new ArrayList<Act>();
        for (Act a : out.acts(type)) {
            if (a.iid != iid || (type == OutdoorsStore.OFFICIAL && moduleId != 0 && a.moduleId != moduleId)) {
                continue;
            }
            if (query != null && !contains(a.str("title"), query) && !contains(a.str("address"), query)
                    && !contains(a.str("tags"), query)) {
                continue;
            }
            if (!anyTag(a.str("tags"), types)
                    || (!levels.isEmpty() && !levels.contains(String.valueOf(a.level)))
                    || (!days.isEmpty() && !days.contains(String.valueOf(dayGroup(Math.max(1, a.num("tripDur"))))))) {
                continue;
            }
            list.add(a);
        }
        if (type == OutdoorsStore.OFFICIAL) {
            Collections.sort(list, new Comparator<Act>() {
                public int compare(Act x, Act y) {
                    return Long.compare(x.num("startTime"), y.num("startTime"));
                }
            });
        }
        int pageNum = call.intParam("pageNum", 1);
        JsonArray items = new JsonArray();
        for (Act a : page(list, pageNum, call.intParam("pageSize", 10))) {
            items.add(actJson(a, viewer));
        }
        JsonObject o = new JsonObject();
        o.add("activityList", items);
        o.add("banners", pageNum == 1 ? out.banners(moduleId) : new JsonArray());
        return o;
    }

    private JsonObject noteList(Call call) {
        User user = call.user();
        Role viewer = role(call, user);
        long iid = call.longParam("iid", viewer.interestId);
        String query = call.param("queryKey");
        Set<String> tags = split(call.param("tag"));
        List<Note> list = new ArrayList<Note>();
        for (Note n : out.notes()) {
            if (n.iid != iid || n.status != OutdoorsStore.NOTE_ONLINE) {
                continue;
            }
            if (query != null && !contains(n.title, query) && !contains(n.desc, query) && !contains(n.tags, query)) {
                continue;
            }
            if (!anyTag(n.tags, tags)) {
                continue;
            }
            list.add(n);
        }
        int pageNum = call.intParam("pageNum", 1);
        JsonArray items = new JsonArray();
        for (Note n : page(list, pageNum, call.intParam("pageSize", 10))) {
            items.add(noteJson(n, viewer));
        }
        JsonObject o = new JsonObject();
        o.add("notes", items);
        o.add("banners", pageNum == 1 ? out.banners(call.longParam("moduleId", 0)) : new JsonArray());
        return o;
    }

    // ------------------------------------------------------------------ publishing

    private static final String[] MATE_FIELDS = {"address", "introduce", "lat", "lng", "leaderName", "leaderPhone", "poster", "tags", "title"};
    private static final String[] MATE_NUMBERS = {"costType", "dataType", "mateNum", "mateType", "startTime"};
    private static final String[] SIMPLE_FIELDS = {"address", "introduce", "lat", "lng", "leaderName", "leaderPhone", "poster", "registNotice", "tags", "title"};
    private static final String[] SIMPLE_NUMBERS = {"dataType", "startTime"};

    /** Keeps a new meet-up or simple activity of the role, or the changes to one of its own (idParam). */
    private JsonObject savePublished(Call call, int type, String idParam) {
        User user = member(call);
        Role role = role(call, user);
        Act a;
        if (idParam == null) {
            call.require("title", "请输入标题");
            a = out.newAct(type, role);
        } else {
            a = out.act(call.longParam(idParam, 0), type);
            if (a == null) {
                throw ApiError.notFound("内容不存在");
            }
            if (a.leaderRid != role.id) {
                throw ApiError.forbidden("只能修改自己发布的内容");
            }
        }
        for (String f : type == OutdoorsStore.MATE ? MATE_FIELDS : SIMPLE_FIELDS) {
            if (call.param(f) != null) {
                a.info.addProperty(f, call.param(f));
            }
        }
        for (String f : type == OutdoorsStore.MATE ? MATE_NUMBERS : SIMPLE_NUMBERS) {
            if (call.param(f) != null) {
                a.info.addProperty(f, call.longParam(f, 0));
            }
        }
        if (type == OutdoorsStore.SIMPLE && call.param("cost") != null) {
            try {
                a.info.addProperty("cost", Double.parseDouble(call.param("cost")));
            } catch (NumberFormatException e) {
                throw ApiError.business("invalid_param", "费用格式错误");
            }
            a.info.addProperty("payType", a.price() > 0 ? 2 : 0);
        }
        if (a.info.has("startTime") && !a.info.has("endTime")) {
            a.info.addProperty("endTime", a.num("startTime"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("ret", a.id);
        return o;
    }

    private JsonObject deletePublished(Call call, int type, String idParam) {
        User user = member(call);
        Role role = role(call, user);
        Act a = out.act(call.longParam(idParam, 0), type);
        if (a == null) {
            throw ApiError.notFound("内容不存在");
        }
        if (a.leaderRid != role.id) {
            throw ApiError.forbidden("只能删除自己发布的内容");
        }
        a.deleted = true;
        return new JsonObject();
    }

    private JsonObject saveNote(Call call, boolean update) {
        User user = member(call);
        Role role = role(call, user);
        Note n;
        if (update) {
            n = out.note(call.param("noteId"));
            if (n == null) {
                throw ApiError.notFound("游记不存在");
            }
            if (n.rid != role.id) {
                throw ApiError.forbidden("只能修改自己的游记");
            }
        } else {
            call.require("title", "请输入标题");
            n = out.newNote(role);
        }
        if (call.param("title") != null) {
            n.title = call.param("title");
        }
        if (call.param("desc") != null) {
            n.desc = call.param("desc");
        }
        if (call.param("image") != null) {
            n.image = call.param("image");
        }
        if (call.param("content") != null) {
            n.content = call.param("content");
        }
        if (call.param("tags") != null) {
            n.tags = call.param("tags");
        }
        if (call.param("tripDur") != null) {
            n.tripDur = call.intParam("tripDur", 0);
        }
        JsonObject o = new JsonObject();
        o.addProperty("ret", n.noteId);
        return o;
    }

    private JsonObject deleteNote(Call call) {
        User user = member(call);
        Role role = role(call, user);
        Note n = out.note(call.param("noteId"));
        if (n == null) {
            throw ApiError.notFound("游记不存在");
        }
        if (n.rid != role.id) {
            throw ApiError.forbidden("只能删除自己的游记");
        }
        n.deleted = true;
        return new JsonObject();
    }

    /** The role's notes: type 1 online, 2 not (yet) online (under review or rejected). */
    private JsonObject myNotes(Call call) {
        User user = call.user();
        long rid = call.longParam("rid", call.baseRoleId());
        Role viewer = store.role(call.baseRoleId());
        int type = call.intParam("type", 1);
        List<Note> list = new ArrayList<Note>();
        for (Note n : out.notes()) {
            if (n.rid == rid && (type == 1) == (n.status == OutdoorsStore.NOTE_ONLINE)) {
                list.add(n);
            }
        }
        JsonArray items = new JsonArray();
        for (Note n : page(list, call.intParam("pageNum", 1), call.intParam("pageSize", 20))) {
            items.add(noteJson(n, viewer != null && viewer.uid == user.id ? viewer : null));
        }
        return one("notes", items);
    }

    // ------------------------------------------------------------------ contacts and sign-ups

    private static JsonObject contactJson(Contact c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("nickName", c.nickName);
        o.addProperty("mobile", c.mobile);
        o.addProperty("sex", c.sex);
        o.addProperty("identifyId", c.identifyId);
        o.addProperty("address", c.address);
        o.addProperty("groupName", c.groupName);
        return o;
    }

    private JsonObject contacts(Call call) {
        User user = call.user();
        JsonArray a = new JsonArray();
        for (Contact c : out.contactsOf(user.id)) {
            a.add(contactJson(c));
        }
        return one("contacts", a);
    }

    private JsonObject saveContact(Call call, boolean update) {
        User user = member(call);
        Contact c;
        if (update) {
            c = out.contact(call.longParam("id", 0));
            if (c == null || c.uid != user.id) {
                throw ApiError.notFound("联系人不存在");
            }
        } else {
            c = null;
        }
        String name = call.require("nickName", "请输入姓名");
        String mobile = call.require("mobile", "请输入手机号");
        if (!mobile.matches("1[0-9]{10}")) {
            throw ApiError.business("phone_error", "手机号码格式有问题");
        }
        if (c == null) {
            c = out.newContact(user.id);
        }
        c.nickName = name;
        c.mobile = mobile;
        c.sex = call.intParam("sex", 0);
        c.identifyId = call.param("identifyId", "");
        if (call.param("address") != null) {
            c.address = call.param("address");
        }
        JsonObject o = new JsonObject();
        o.addProperty("ret", c.id);
        return o;
    }

    /**
     * Signs the listed people (infos, ActivityContactInfo JSON: name, phone, sex, groupName) up, or the
     * caller's role when the list is empty. A paid activity keeps an order's worth under new keys
     * (BaseStore payable, order type 3 official / 4 simple) and answers needPay with them.
     */
    private JsonObject join(Call call) {
        User user = member(call);
        Role role = role(call, user);
        int type = call.intParam("activityType", 0);
        if (type != OutdoorsStore.OFFICIAL && type != OutdoorsStore.MATE && type != OutdoorsStore.SIMPLE) {
            throw ApiError.business("invalid_param", "报名类型错误");
        }
        Act a = out.act(call.longParam("activityId", 0), type);
        if (a == null) {
            throw ApiError.notFound("活动不存在");
        }
        if (a.leaderRid == role.id) {
            throw ApiError.business("own_activity", "不能报名自己发布的活动");
        }
        long period = call.longParam("period", 0);
        if (a.info.has("subType") && a.num("subType") == 2 && period <= 0) {
            throw ApiError.business("no_period", "请选择参加时间");
        }
        List<String[]> people = new ArrayList<String[]>();
        String infos = call.param("infos");
        if (infos != null) {
            JsonArray list;
            try {
                list = new JsonParser().parse(infos).getAsJsonArray();
            } catch (RuntimeException e) {
                throw ApiError.business("invalid_param", "报名人员格式错误");
            }
            for (JsonElement e : list) {
                JsonObject p = e.getAsJsonObject();
                people.add(new String[]{str(p, "name"), str(p, "phone"), p.has("sex") ? p.get("sex").getAsString() : "0", str(p, "groupName")});
            }
        }
        if (people.isEmpty()) {
            people.add(new String[]{role.nickname, "", String.valueOf(role.sex), ""});
        }
        int limit = (int) a.num("mateNum");
        if (limit > 0 && out.joinsOf(type, a.id).size() + people.size() > limit) {
            throw ApiError.business("full", "报名人数已满");
        }
        double price = type == OutdoorsStore.MATE ? 0 : a.price();
        String keys = price > 0 ? "join-" + a.id + "-" + role.id + "-" + System.nanoTime() : null;
        for (String[] p : people) {
            Join j = out.newJoin(type, a.id, role);
            j.name = p[0];
            j.phone = p[1];
            j.groupName = p[3];
            try {
                j.sex = Integer.parseInt(p[2]);
            } catch (NumberFormatException e) {
                j.sex = 0;
            }
            j.period = period;
            j.remark = call.param("remark", "");
            j.price = price;
            j.payType = a.num("payType") == 3 ? 2 : 1;
            j.paid = price <= 0;
            j.keys = keys;
        }
        JsonObject data = new JsonObject();
        data.addProperty("needPay", keys != null);
        if (keys != null) {
            int orderType = type == OutdoorsStore.SIMPLE ? BaseStore.SIMPLE_ACTIVITY : BaseStore.ACTIVITY;
            BaseStore.Payable p = new BaseStore.Payable();
            p.keys = keys;
            p.orderType = orderType;
            p.targetId = a.id;
            p.title = a.str("title");
            p.desc = people.size() + "人报名" + (period > 0 ? " " + new java.text.SimpleDateFormat("MM月dd日", Locale.CHINA).format(new java.util.Date(period)) : "");
            p.image = a.str("poster");
            p.price = price;
            p.num = people.size();
            BaseStore.of(store).putPayable(p);
            data.addProperty("orderType", orderType);
            data.addProperty("keys", keys);
        }
        return one("data", data);
    }

    /** Free, reported paid, or its order (under the join's keys) is paid. */
    private boolean paid(Join j) {
        if (j.paid) {
            return true;
        }
        for (BaseStore.Order o : BaseStore.of(store).ordersOf(j.uid)) {
            if (j.keys != null && j.keys.equals(o.keys) && o.status == BaseStore.PAID) {
                return true;
            }
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** A join as the app's JoinActivity / JoinMate / ActivityJoinedMember. */
    private JsonObject joinJson(Join j) {
        JsonObject o = new JsonObject();
        o.addProperty("id", j.id);
        o.addProperty("uid", j.uid);
        o.addProperty("rid", j.rid);
        o.addProperty("name", j.name);
        o.addProperty("groupName", j.groupName);
        Role r = store.role(j.rid);
        if (r != null) {
            o.addProperty("head", r.imgPath);
            o.addProperty("label", r.label);
        }
        o.addProperty("joinNum", 1);
        o.addProperty("payType", j.payType);
        o.addProperty("phone", j.phone);
        o.addProperty("price", String.valueOf(j.price));
        o.addProperty("sex", j.sex);
        return o;
    }

    private JsonObject myJoins(Call call, int type, String idParam) {
        User user = call.user();
        long id = call.longParam(idParam, 0);
        JsonArray a = new JsonArray();
        for (Join j : out.joinsOf(type, id)) {
            if (j.uid == user.id) {
                a.add(joinJson(j));
            }
        }
        return one("joinActivityList", a);
    }

    /** Cancels the caller's sign-ups named in joinIds (a comma list). */
    private JsonObject cancelJoins(Call call, int type, String idParam) {
        User user = member(call);
        long id = call.longParam(idParam, 0);
        Set<String> ids = split(call.require("joinIds", "请选择要取消的报名人员"));
        int n = 0;
        for (Join j : out.joinsOf(type, id)) {
            if (j.uid == user.id && ids.contains(String.valueOf(j.id))) {
                j.cancelled = true;
                n++;
            }
        }
        if (n == 0) {
            throw ApiError.business("no_join", "没有可取消的报名");
        }
        return new JsonObject();
    }

    /** Everyone signed up (a weekly activity: for the period asked, when one is). */
    private JsonObject joinList(Call call, int type, String idParam) {
        call.user();
        long id = call.longParam(idParam, 0);
        if (out.act(id, type) == null) {
            throw ApiError.notFound("活动不存在");
        }
        long period = call.longParam("period", 0);
        List<Join> list = new ArrayList<Join>();
        for (Join j : out.joinsOf(type, id)) {
            if (period <= 0 || j.period == period) {
                list.add(j);
            }
        }
        JsonArray a = new JsonArray();
        for (Join j : page(list, call.intParam("pageNum", 1), call.intParam("pageSize", 20))) {
            a.add(joinJson(j));
        }
        return one("joinActivityList", a);
    }

    private JsonObject joinInfo(Call call) {
        User user = call.user();
        Role viewer = store.role(call.baseRoleId());
        Act a = out.act(call.longParam("activityId", 0));
        if (a == null) {
            throw ApiError.notFound("活动不存在");
        }
        JsonArray list = new JsonArray();
        for (Join j : out.joinsOf(a.type, a.id)) {
            if (j.uid == user.id && !paid(j)) {
                list.add(joinJson(j));
            }
        }
        JsonObject o = new JsonObject();
        o.add("activityInfo", actJson(a, viewer));
        o.add("joinActivityList", list);
        return o;
    }

    private JsonObject paySuccess(Call call) {
        User user = member(call);
        Act a = out.act(call.longParam("activityId", 0));
        if (a == null) {
            throw ApiError.notFound("活动不存在");
        }
        Set<String> ids = split(call.require("joinIds", "没有报名"));
        for (Join j : out.joinsOf(a.type, a.id)) {
            if (j.uid == user.id && ids.contains(String.valueOf(j.id))) {
                j.paid = true;
            }
        }
        return new JsonObject();
    }

    /** What the user signed up for (each activity once), newest sign-up first. */
    private JsonObject joinedActs(Call call) {
        User user = call.user();
        Role viewer = store.role(call.baseRoleId());
        long uid = call.longParam("uid", user.id);
        List<Act> list = new ArrayList<Act>();
        for (Join j : out.joinsOfUser(uid)) {
            Act a = out.act(j.targetId, j.activityType);
            if (a != null && !list.contains(a)) {
                list.add(a);
            }
        }
        JsonArray items = new JsonArray();
        for (Act a : page(list, call.intParam("pageNum", 1), call.intParam("pageSize", 10))) {
            items.add(actJson(a, viewer));
        }
        return one("activityList", items);
    }

    /** The meet-ups and simple activities the role published, newest first. */
    private JsonObject publishedActs(Call call) {
        call.user();
        Role viewer = store.role(call.baseRoleId());
        long rid = call.longParam("rid", call.baseRoleId());
        List<Act> list = new ArrayList<Act>();
        for (int type : new int[]{OutdoorsStore.MATE, OutdoorsStore.SIMPLE}) {
            for (Act a : out.acts(type)) {
                if (a.leaderRid == rid) {
                    list.add(a);
                }
            }
        }
        Collections.sort(list, new Comparator<Act>() {
            public int compare(Act x, Act y) {
                return Long.compare(y.createTime, x.createTime);
            }
        });
        JsonArray items = new JsonArray();
        for (Act a : page(list, call.intParam("pageNum", 1), call.intParam("pageSize", 10))) {
            items.add(actJson(a, viewer));
        }
        return one("activityList", items);
    }

    /** Checks the role in at the activity it signed up for. */
    private JsonObject checkIn(Call call) {
        User user = member(call);
        Role role = role(call, user);
        Act a = out.act(call.longParam("checkInId", 0));
        if (a == null) {
            throw ApiError.notFound("活动不存在");
        }
        boolean found = false;
        for (Join j : out.joinsOf(a.type, a.id)) {
            if (j.rid == role.id && paid(j)) {
                j.checkedIn = true;
                found = true;
            }
        }
        if (!found) {
            throw ApiError.business("not_joined", "你还没有报名此活动");
        }
        return new JsonObject();
    }

    private JsonObject praise(Call call) {
        User user = member(call);
        Role role = role(call, user);
        String key = call.require("keyPoint", "参数错误");
        if (!out.praise(key, role.id)) {
            throw ApiError.business("praised", "已经赞过了");
        }
        return new JsonObject();
    }

    // ------------------------------------------------------------------ search

    /** Recommended: the coming official activities, then the newest meet-ups and notes. */
    private JsonObject hot(Call call) {
        call.user();
        Role viewer = store.role(call.longParam("rid", call.baseRoleId()));
        long iid = viewer != null ? viewer.interestId : 0;
        JsonArray objs = new JsonArray();
        for (int type : new int[]{OutdoorsStore.OFFICIAL, OutdoorsStore.MATE}) {
            for (Act a : out.acts(type)) {
                if (iid == 0 || a.iid == iid || type == OutdoorsStore.OFFICIAL) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", a.id);
                    o.addProperty("type", type == OutdoorsStore.OFFICIAL ? 1 : 2);
                    o.addProperty("title", a.str("title"));
                    o.addProperty("desc", a.str("shareDesc").isEmpty() ? a.str("introduce") : a.str("shareDesc"));
                    o.addProperty("img", a.str("poster"));
                    o.addProperty("iid", a.iid);
                    o.addProperty("createTime", a.createTime);
                    Role leader = store.role(a.leaderRid);
                    o.addProperty("nickName", leader != null ? leader.nickname : a.str("leaderName"));
                    o.addProperty("imgPath", leader != null ? leader.imgPath : "");
                    o.addProperty("senderRid", a.leaderRid);
                    objs.add(o);
                }
            }
        }
        for (Note n : out.notes()) {
            if (n.status == OutdoorsStore.NOTE_ONLINE) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Long.parseLong(n.noteId));
                o.addProperty("type", 3);
                o.addProperty("title", n.title);
                o.addProperty("desc", n.desc);
                o.addProperty("img", n.image);
                o.addProperty("iid", n.iid);
                o.addProperty("createTime", n.createTime);
                o.addProperty("readNum", n.readNum);
                Role author = store.role(n.rid);
                o.addProperty("nickName", author != null ? author.nickname : "");
                o.addProperty("imgPath", author != null ? author.imgPath : "");
                o.addProperty("senderRid", n.rid);
                objs.add(o);
            }
        }
        return one("objs", objs);
    }

    /** Activities (type 1), meet-ups (2) and notes (3) whose title, introduction or tags hold the word. */
    private JsonObject search(Call call) {
        call.user();
        String key = call.require("queryKey", "请输入关键字");
        Role viewer = store.role(call.baseRoleId());
        if (viewer != null) {
            store.shell.searched(viewer.interestId, key);
        }
        JsonArray objs = new JsonArray();
        for (int type : new int[]{OutdoorsStore.OFFICIAL, OutdoorsStore.MATE}) {
            for (Act a : out.acts(type)) {
                if (contains(a.str("title"), key) || contains(a.str("introduce"), key) || contains(a.str("tags"), key)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", a.id);
                    o.addProperty("type", type == OutdoorsStore.OFFICIAL ? 1 : 2);
                    o.addProperty("typeName", type == OutdoorsStore.OFFICIAL ? "活动" : "约伴");
                    o.addProperty("title", a.str("title"));
                    o.addProperty("desc", a.str("address"));
                    o.addProperty("desc2", a.str("tags"));
                    o.addProperty("img", a.str("poster"));
                    objs.add(o);
                }
            }
        }
        for (Note n : out.notes()) {
            if (n.status == OutdoorsStore.NOTE_ONLINE && (contains(n.title, key) || contains(n.desc, key) || contains(n.tags, key))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Long.parseLong(n.noteId));
                o.addProperty("type", 3);
                o.addProperty("typeName", "游记");
                o.addProperty("title", n.title);
                o.addProperty("desc", n.desc);
                o.addProperty("desc2", n.tags);
                o.addProperty("img", n.image);
                objs.add(o);
            }
        }
        return one("objs", objs);
    }

    // ------------------------------------------------------------------ payment sessions

    /**
     * The payment session (MallApiUrls ORDER_ALIPAY_CREATE / ORDER_WECHAT_CREATE, on the mall host)
     * of what the outdoor screens pay, told apart from the shop's by the channel they send:
     * "activity" (OrderDetailActivity: gid = the activity, session = the caller's sign-up ids) or
     * the channel of an order (OutdoorOrder.getPayChannel: "outdoor", "bnb", "vip", "integral";
     * gid = the BaseStore order). Alipay gets its order string in ret; WeChat the prepay id in
     * ret1, a nonce in ret, timestamp and sign. Nothing is paid here: the provider's answer is.
     */
    public static JsonObject paySession(Store store, Call call, boolean wechat) {
        User user = member(call);
        String channel = call.param("channel", "");
        String tradeNo;
        String subject;
        double fee;
        if ("activity".equals(channel)) {
            OutdoorsStore out = OutdoorsStore.of(store);
            Act a = out.act(call.longParam("gid", 0));
            if (a == null) {
                throw ApiError.notFound("活动不存在");
            }
            Set<String> ids = split(call.require("session", "没有报名"));
            fee = 0;
            for (Join j : out.joinsOf(a.type, a.id)) {
                if (j.uid == user.id && ids.contains(String.valueOf(j.id)) && !j.paid) {
                    fee += j.price;
                }
            }
            if (fee <= 0) {
                throw ApiError.business("nothing_to_pay", "没有待支付的报名");
            }
            tradeNo = "ACT" + a.id + "-" + call.param("session").replace(",", "_");
            subject = a.str("title");
        } else {
            BaseStore.Order o = BaseStore.of(store).order(call.longParam("gid", 0));
            if (o == null || o.uid != user.id) {
                throw ApiError.notFound("订单不存在");
            }
            if (o.status != BaseStore.UNPAID || o.invalidTime < System.currentTimeMillis()) {
                throw ApiError.business("status_error", "订单无需支付");
            }
            tradeNo = o.tradeNo;
            subject = o.title;
            fee = o.payPrice;
        }
        JsonObject r = new JsonObject();
        if (wechat) {
            // In WeChat Pay, the prepay id comes back from its unified order call. This stub makes
            // one up from the trade number instead.
            r.addProperty("ret1", "wx" + tradeNo);
            // The nonce is just the hex bits of a Math.random double. No merchant configuration is
            // involved.
            r.addProperty("ret", Long.toHexString(Double.doubleToLongBits(Math.random())));
            r.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // WeChat Pay's sign is a signature computed with the merchant key over the whole
            // parameter set. In this stub it is only the hex String.hashCode of the trade number
            // joined to the fee, so WeChat would not accept it.
            r.addProperty("sign", Integer.toHexString((tradeNo + fee).hashCode()));
        } else {
            // Alipay's mobile order string also carries the partner and seller ids and an RSA sign
            // with its sign_type. This stub sends only out_trade_no, subject and total_fee,
            // unsigned.
            r.addProperty("ret", "out_trade_no=\"" + tradeNo + "\"&subject=\"" + subject + "\"&total_fee=\""
                    + String.format(Locale.ROOT, "%.2f", fee) + "\"");
        }
        return r;
    }

    // ------------------------------------------------------------------ outdoor orders

    private static String statusName(int status) {
        return status == BaseStore.UNPAID ? "待支付" : status == BaseStore.PAID ? "已支付" : "已取消";
    }

    private static String typeName(int type) {
        switch (type) {
            case BaseStore.ROOM:
                return "民宿";
            case BaseStore.PACKAGE:
                return "套餐";
            case BaseStore.ACTIVITY:
            case BaseStore.SIMPLE_ACTIVITY:
                return "活动";
            case BaseStore.VIP:
                return "会员";
            case BaseStore.LOTUS:
                return "充值";
            default:
                return "订单";
        }
    }

    /** The tabs of OutdoorOrderPageActivity: 0 all, 1 valid (paid), 2 unpaid, 3 cancelled. */
    private JsonObject orderList(Call call) {
        User user = call.user();
        int tab = call.intParam("status", 0);
        BaseStore base = BaseStore.of(store);
        List<BaseStore.Order> list = new ArrayList<BaseStore.Order>();
        for (BaseStore.Order o : base.ordersOf(user.id)) {
            if (o.status == BaseStore.UNPAID && o.invalidTime < System.currentTimeMillis()) {
                o.status = BaseStore.CANCELLED;
            }
            if (tab == 0 || (tab == 1 && o.status == BaseStore.PAID) || (tab == 2 && o.status == BaseStore.UNPAID)
                    || (tab == 3 && o.status == BaseStore.CANCELLED)) {
                list.add(0, o);
            }
        }
        JsonArray t = new JsonArray();
        for (BaseStore.Order o : page(list, call.intParam("pageNumber", 1), call.intParam("pageSize", 20))) {
            JsonObject j = new JsonObject();
            j.addProperty("id", o.id);
            j.addProperty("title", o.title);
            j.addProperty("desc1", "x" + o.num);
            j.addProperty("desc2", o.remark);
            j.addProperty("orderType", o.orderType);
            j.addProperty("orderTypeName", typeName(o.orderType));
            j.addProperty("status", o.status);
            j.addProperty("statusName", statusName(o.status));
            j.addProperty("totalPrice", o.payPrice);
            t.add(j);
        }
        return one("t", t);
    }

    /** status 3: the owner cancels an unpaid order; 2: the payment app reported it paid. */
    private JsonObject updateOrderStatus(Call call) {
        User user = call.user();
        BaseStore base = BaseStore.of(store);
        BaseStore.Order o = base.order(call.longParam("orderId", 0));
        if (o == null || o.uid != user.id) {
            throw ApiError.notFound("订单不存在");
        }
        int status = call.intParam("status", 0);
        if (o.status != BaseStore.UNPAID) {
            throw ApiError.business("status_error", "订单状态已改变");
        }
        if (status == 3) {
            o.status = BaseStore.CANCELLED;
        } else if (status == 2) {
            base.markPaid(o);
        } else {
            throw ApiError.business("invalid_param", "订单状态错误");
        }
        return new JsonObject();
    }
}
