package com.zenvolio.stub.server.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What the server holds for BaseRoutes: points (积分, give_coin) and their history,
 * VIP memberships, certification applications, withdrawals, the B&B catalogue and its orders,
 * the payables other areas register for an order (an outdoor sign-up fee), the home page
 * sections and goods, the paid videos. The catalogue is read from base.json; the lotus balance
 * (莲花) is the shared User.rechargeCoin. One per Store (of); callers hold the store's lock (the
 * router runs each route under it).
 */
public class BaseStore {

    private static final Map<Store, BaseStore> BY_STORE = new WeakHashMap<Store, BaseStore>();

    public static BaseStore of(Store store) {
        synchronized (BY_STORE) {
            BaseStore s = BY_STORE.get(store);
            if (s == null) {
                s = new BaseStore(store);
                BY_STORE.put(store, s);
            }
            return s;
        }
    }

    public static final long DAY_MS = 24L * 3600 * 1000;
    /** An unpaid order lapses after this long. */
    public static final long PAY_WINDOW_MS = 30L * 60 * 1000;

    /** Order states as OutdoorOrderDetailActivity reads them. */
    public static final int UNPAID = 1, PAID = 4, CANCELLED = -1;
    /** Order types: B&B room, B&B package, outdoor activity, simple activity, VIP, lotus. */
    public static final int ROOM = 1, PACKAGE = 2, ACTIVITY = 3, SIMPLE_ACTIVITY = 4, VIP = 5, LOTUS = 6;

    /** One line of the points/lotus history (IntegralRecordBean); opType 1/3 income, 2 expense. */
    public static final class Record {
        public long id;
        public long uid;
        public long rid;
        public long iid;
        public String channel;
        public int coinNum;
        public int opType;
        public String summary;
        public String tradeNo;
        public long time;
    }

    /** What one user holds here besides the lotus balance. */
    public static final class Account {
        public long giveCoin;
        public long totalSignCount;
        public long vipInvalidTime;
        public long vipUpdateTime;
        public String vipNo;
        public long vipCodeTime;
        /** Per role: the lotus a reader must give before seeing the role's paid posts. */
        public final Map<Long, Long> needCoin = new HashMap<Long, Long>();
        /** Per role: the certification application (CertificationApplyBean), or absent. */
        public final Map<Long, JsonObject> certification = new HashMap<Long, JsonObject>();
        public final List<JsonObject> withdrawals = new ArrayList<JsonObject>();
        public final List<Record> records = new ArrayList<Record>();
    }

    /** What an order pays for, registered under its keys by the area that sells it. */
    public static final class Payable {
        public String keys;
        public int orderType;
        public long targetId;
        public String title;
        public String desc;
        public String image;
        public double price;
        public int num = 1;
    }

    public static final class Order {
        public long id;
        public long uid;
        public long rid;
        public long iid;
        public int orderType;
        public String keys;
        public long targetId;
        public String title;
        public int num;
        public double totalPrice;
        public double discount;
        public long coinUsed;
        public double payPrice;
        public int status = UNPAID;
        public int payType;
        public String tradeNo;
        public long createTime;
        public long payTime;
        public long invalidTime;
        public String name;
        public String phone;
        public String remark;
        public long checkIn;
        public long checkOut;
        /** Lotus for a lotus order, months for a VIP order. */
        public long targetNum;
    }

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private final Map<Long, Account> accounts = new HashMap<Long, Account>();
    private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
    private final Map<String, Payable> payables = new HashMap<String, Payable>();
    private final Map<Long, JsonObject> bnbs = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> rooms = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> packages = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, Integer> packageSales = new HashMap<Long, Integer>();
    /** "type|key" -> the roles that praised it, newest first. */
    private final Map<String, List<Long>> praises = new HashMap<String, List<Long>>();
    /** goods id -> its recommendation texts, oldest first. */
    private final Map<Long, List<Recommendation>> recommendations = new HashMap<Long, List<Recommendation>>();
    private long nextRecommendationId = 1;
    private final Map<Long, JsonObject> albums = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> videos = new LinkedHashMap<Long, JsonObject>();
    /** role id -> albums it follows, latest last. */
    private final Map<Long, List<Long>> follows = new HashMap<Long, List<Long>>();
    /** user id -> videos bought, latest last. */
    private final Map<Long, List<Long>> bought = new HashMap<Long, List<Long>>();
    private final Map<Long, Integer> playTimes = new HashMap<Long, Integer>();
    private long nextOrderId = 880001;
    private long nextRecordId = 1;

    private BaseStore(Store store) {
        this.store = store;
        this.seed = read("base.json");
        for (JsonElement e : seed.getAsJsonArray("bnbs")) {
            bnbs.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("rooms")) {
            rooms.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("packages")) {
            packages.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("albums")) {
            albums.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("videos")) {
            videos.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
    }

    private static JsonObject read(String name) {
        InputStream in = BaseStore.class.getResourceAsStream("/com/zenvolio/stub/server/" + name);
        if (in == null) {
            throw new IllegalStateException("missing data file " + name);
        }
        try {
            Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
            try {
                return new JsonParser().parse(r).getAsJsonObject();
            } finally {
                r.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + name, e);
        }
    }

    /** A setting or list of base.json (a copy). */
    public JsonElement seed(String key) {
        return seed.get(key).deepCopy();
    }

    public double number(String key) {
        return seed.get(key).getAsDouble();
    }

    /** The rule of a list of base.json ("recharge", "vip") with this ruleId, or null. */
    public JsonObject rule(String list, String ruleId) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("ruleId").getAsString().equals(ruleId)) {
                return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ accounts

    public Account account(long uid) {
        Account a = accounts.get(uid);
        if (a == null) {
            a = new Account();
            accounts.put(uid, a);
        }
        return a;
    }

    public Record record(User user, long rid, long iid, String channel, long coinNum, int opType, String summary, String tradeNo) {
        Record r = new Record();
        r.id = nextRecordId++;
        r.uid = user.id;
        r.rid = rid;
        r.iid = iid;
        r.channel = channel;
        r.coinNum = (int) coinNum;
        r.opType = opType;
        r.summary = summary;
        r.tradeNo = tradeNo;
        r.time = System.currentTimeMillis();
        account(user.id).records.add(r);
        return r;
    }

    /** Extends (or starts) the user's membership by months of 31 days; gives a member number. */
    public void extendVip(User user, long months) {
        Account a = account(user.id);
        long now = System.currentTimeMillis();
        a.vipInvalidTime = Math.max(a.vipInvalidTime, now) + months * 31 * DAY_MS;
        a.vipUpdateTime = now;
        if (a.vipNo == null) {
            a.vipNo = String.format("VIP%08d", user.id);
        }
    }

    public boolean isVip(long uid) {
        return account(uid).vipInvalidTime > System.currentTimeMillis();
    }

    // ------------------------------------------------------------------ B&B catalogue

    public List<JsonObject> bnbs() {
        return new ArrayList<JsonObject>(bnbs.values());
    }

    public JsonObject bnb(long id) {
        return bnbs.get(id);
    }

    public List<JsonObject> roomsOf(long bnbId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject r : rooms.values()) {
            if (r.get("bnbId").getAsLong() == bnbId) {
                list.add(r);
            }
        }
        return list;
    }

    public JsonObject room(long id) {
        return rooms.get(id);
    }

    public List<JsonObject> packagesOf(long bnbId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject p : packages.values()) {
            if (p.get("bnbId").getAsLong() == bnbId) {
                list.add(p);
            }
        }
        return list;
    }

    public JsonObject pack(long id) {
        return packages.get(id);
    }

    public int packageSales(long id) {
        Integer n = packageSales.get(id);
        return n == null ? 0 : n;
    }

    /** Day number of a time (whole days since the epoch in the server's zone). */
    public static long day(long time) {
        long offset = java.util.TimeZone.getDefault().getOffset(time);
        return Math.floorDiv(time + offset, DAY_MS);
    }

    /** Rooms of this kind still free on the night of day (orders not cancelled or lapsed hold them). */
    public int roomsLeft(long roomId, long day) {
        JsonObject room = rooms.get(roomId);
        if (room == null) {
            return 0;
        }
        int left = room.get("num").getAsInt();
        for (Order o : orders.values()) {
            if (o.orderType == ROOM && o.targetId == roomId && holds(o)
                    && day(o.checkIn) <= day && day < Math.max(day(o.checkOut), day(o.checkIn) + 1)) {
                left -= o.num;
            }
        }
        return Math.max(0, left);
    }

    /** The fewest rooms free over the nights from checkIn to checkOut (at least one night). */
    public int roomsLeft(long roomId, long checkIn, long checkOut) {
        long first = day(checkIn);
        long last = Math.max(day(checkOut), first + 1);
        int min = Integer.MAX_VALUE;
        for (long d = first; d < last; d++) {
            min = Math.min(min, roomsLeft(roomId, d));
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    public int packagesLeft(long packageId) {
        JsonObject p = packages.get(packageId);
        if (p == null) {
            return 0;
        }
        int left = p.get("num").getAsInt();
        for (Order o : orders.values()) {
            if (o.orderType == PACKAGE && o.targetId == packageId && holds(o)) {
                left -= o.num;
            }
        }
        return Math.max(0, left);
    }

    private static boolean holds(Order o) {
        return o.status == PAID || (o.status == UNPAID && o.invalidTime > System.currentTimeMillis());
    }

    // ------------------------------------------------------------------ payables and orders

    /** Registers what an order under keys pays for (called by the area that sells it). */
    public void putPayable(Payable p) {
        payables.put(p.orderType + "|" + p.keys, p);
    }

    public Payable payable(int orderType, String keys) {
        return payables.get(orderType + "|" + keys);
    }

    public Order newOrder(User user, long rid, long iid, int orderType) {
        Order o = new Order();
        o.id = nextOrderId++;
        o.uid = user.id;
        o.rid = rid;
        o.iid = iid;
        o.orderType = orderType;
        o.createTime = System.currentTimeMillis();
        o.invalidTime = o.createTime + PAY_WINDOW_MS;
        o.tradeNo = "ZT" + o.createTime + String.format("%04d", random.nextInt(10000));
        orders.put(o.id, o);
        return o;
    }

    public Order order(long id) {
        return orders.get(id);
    }

    public Order orderByTradeNo(String tradeNo) {
        for (Order o : orders.values()) {
            if (o.tradeNo.equals(tradeNo)) {
                return o;
            }
        }
        return null;
    }

    public List<Order> ordersOf(long uid) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders.values()) {
            if (o.uid == uid) {
                list.add(o);
            }
        }
        return list;
    }

    /**
     * The payment provider confirmed the order: it is paid and what it buys is handed over
     * (lotus credited, membership extended, package sale counted). False if it was not unpaid.
     */
    public boolean markPaid(Order o) {
        if (o.status != UNPAID) {
            return false;
        }
        o.status = PAID;
        o.payTime = System.currentTimeMillis();
        User user = store.user(o.uid);
        if (o.orderType == LOTUS) {
            user.rechargeCoin += o.targetNum;
            record(user, o.rid, o.iid, "recharge", o.targetNum, 1, o.title, o.tradeNo);
        } else if (o.orderType == VIP) {
            extendVip(user, o.targetNum);
        } else if (o.orderType == PACKAGE) {
            packageSales.put(o.targetId, packageSales(o.targetId) + o.num);
        }
        return true;
    }

    // ------------------------------------------------------------------ home goods, praises

    /** The roles that praised type|key, newest first (a live list). */
    public List<Long> praises(String type, String key) {
        List<Long> list = praises.get(type + "|" + key);
        if (list == null) {
            list = new ArrayList<Long>();
            praises.put(type + "|" + key, list);
        }
        return list;
    }

    /** Records the role's praise; false if it had praised already. */
    public boolean praise(String type, String key, long rid) {
        List<Long> list = praises(type, key);
        if (list.contains(rid)) {
            return false;
        }
        list.add(0, rid);
        return true;
    }

    /** A role's text recommending a goods of the mall (MallStore's goods). */
    public static final class Recommendation {
        public long id;
        public long goodsId;
        public long rid;
        public String content;
        public long createTime;
    }

    /** The goods' recommendations, oldest first (a live list). */
    public List<Recommendation> recommendations(long goodsId) {
        List<Recommendation> list = recommendations.get(goodsId);
        if (list == null) {
            list = new ArrayList<Recommendation>();
            recommendations.put(goodsId, list);
        }
        return list;
    }

    public Recommendation recommend(long goodsId, long rid, String content) {
        Recommendation r = new Recommendation();
        r.id = nextRecommendationId++;
        r.goodsId = goodsId;
        r.rid = rid;
        r.content = content;
        r.createTime = System.currentTimeMillis();
        recommendations(goodsId).add(r);
        return r;
    }

    // ------------------------------------------------------------------ paid videos

    public List<JsonObject> albums() {
        return new ArrayList<JsonObject>(albums.values());
    }

    public JsonObject album(long id) {
        return albums.get(id);
    }

    public List<JsonObject> videosOf(long albumId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject v : videos.values()) {
            if (v.get("videoId").getAsLong() == albumId) {
                list.add(v);
            }
        }
        return list;
    }

    public JsonObject video(long id) {
        return videos.get(id);
    }

    public List<Long> follows(long rid) {
        List<Long> list = follows.get(rid);
        if (list == null) {
            list = new ArrayList<Long>();
            follows.put(rid, list);
        }
        return list;
    }

    public List<Long> bought(long uid) {
        List<Long> list = bought.get(uid);
        if (list == null) {
            list = new ArrayList<Long>();
            bought.put(uid, list);
        }
        return list;
    }

    /** A free video, or one the user bought. */
    public boolean canWatch(long uid, long videoId) {
        JsonObject v = videos.get(videoId);
        return v != null && (v.get("payType").getAsInt() == 0 || bought(uid).contains(videoId));
    }

    public int played(long videoId) {
        Integer n = playTimes.get(videoId);
        n = n == null ? 1 : n + 1;
        playTimes.put(videoId, n);
        return n;
    }

    public int playTimes(long videoId) {
        Integer n = playTimes.get(videoId);
        return n == null ? 0 : n;
    }

    public int buyers(long videoId) {
        int n = 0;
        for (List<Long> list : bought.values()) {
            if (list.contains(videoId)) {
                n++;
            }
        }
        return n;
    }
}
