/*
 * Holds the shop's state in memory, one instance per Store, made on first call to of() and weakly
 * keyed so it goes with its Store. The constructor parses mall.json from the data-directory system
 * property when the file is there, else from the classpath, and throws IllegalStateException if
 * neither yields it; sale windows count hours from that moment. Role data sits in
 * insertion-ordered maps with counter ids, and per-role lists are filtered by rid and reversed,
 * newest first. An order goes newOrder, markPaid (stock, sales, commission and bonus bills), ship
 * (carrier, tracking number, first trace, a 40010 chat event), then markReceived, which settles
 * its bills.
 */
package com.zenvolio.stub.server.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * What the shopping module's mall holds (ShoppingRoutes): the catalogue read from
 * mall.json (goods types, brands, goods, hot search words, flash sale, group buy, coupon codes)
 * and what the roles make of it: carts, addresses, coupons, orders and their shipments, the
 * distributors' stores, payout accounts, invitation codes, commission and bonus bills. Kept per
 * role (the app sends every shop request for one role, "rid"). One per Store (of); callers hold
 * the store's lock (the router runs each route under it).
 */
public class MallStore {

    private static final Map<Store, MallStore> BY_STORE = new WeakHashMap<Store, MallStore>();

    public static MallStore of(Store store) {
        synchronized (BY_STORE) {
            MallStore s = BY_STORE.get(store);
            if (s == null) {
                s = new MallStore(store);
                BY_STORE.put(store, s);
            }
            return s;
        }
    }

    // ------------------------------------------------------------------ states the app shows

    /** Order states of OrderListFragment / OrderDetailActivity. */
    public static final int UNPAID = 1, SHIPPED = 3, RECEIVED = 4, DELETED = 5, CANCELLED = 6,
            COMMENTED = 7, REFUNDING = 8, REFUNDED = 9, PAID = 10;
    /** Coupon states of CouponListFragment's tabs. */
    public static final int COUPON_UNUSED = 1, COUPON_OVERDUE = 2, COUPON_USED = 3;
    /** Bill states: 0 waiting for the buyer to receive the goods, 1 settled, 2 refunded. */
    public static final int BILL_PENDING = 0, BILL_SETTLED = 1, BILL_REFUNDED = 2;

    public static final class GoodsType {
        public long id;
        public long parentId;
        public String name;
    }

    public static final class Goods {
        public long id;
        public long typeId;
        public long brandId;
        public String name;
        public String desc;
        public String image;
        public List<String> images = new ArrayList<String>();
        public double price;
        public double realPrice;
        public double commission;
        public double carriage;
        public int stock;
        public int saleCount;
        public int cheerCount;
        /** 1 plain, 2 flash sale. */
        public int type;
        public JsonObject property;
    }

    public static final class Discount {
        public long id;
        public Goods goods;
        public double sellPrice;
        public double depositPrice;
        public int goodsNum;
        /** Pieces sold at the sale's price. */
        public int sold;
        public long startTime;
        public long endTime;
    }

    public static final class CouponKind {
        public String code;
        public String name;
        public String desc;
        public String image;
        public int type;
        public double minPrice;
        public double minusPrice;
        public long days;
    }

    public static final class Coupon {
        public long id;
        public long rid;
        public CouponKind kind;
        public long endTime;
        public Long usedByOrder;

        public int status(long now) {
            return usedByOrder != null ? COUPON_USED : now >= endTime ? COUPON_OVERDUE : COUPON_UNUSED;
        }
    }

    public static final class CartItem {
        public long id;
        public long rid;
        public Goods goods;
        public int num;
        public String property;
        /** The price when the goods went into the cart (a later drop shows as cut_price). */
        public double addedPrice;
        public long time;
    }

    public static final class Address {
        public long id;
        public long rid;
        public String name;
        public String mobile;
        /** JSON text {province, city, county, detail}, as the app sends it. */
        public String address;
        public boolean isDefault;
    }

    public static final class Line {
        public Goods goods;
        public int num;
        public String property;
        public double realPrice;
        public double depositPrice;
        /** The flash sale whose price the line has, or null. */
        public Discount seckill;
    }

    public static final class Order {
        public long id;
        public String indentUid;
        public long iid;
        public long rid;
        public long uid;
        public String name;
        public String phone;
        public String address;
        public long createTime;
        public int status;
        public double goodsTotal;
        public double carriage;
        public double couponMinus;
        public String remark;
        public Coupon coupon;
        public List<Line> lines = new ArrayList<Line>();
        /** The distributor role whose shared goods code the order came through, 0 for none. */
        public long sharerRid;
        /** The group buy the order joined, 0 for none. */
        public long discountId;
        public String transportCompany;
        public String transportNumber;
        /** Payment sessions opened for the order (alipay / wechat create). */
        public int paySessions;
        public int score;
        public String comment;

        public double total() {
            return round(Math.max(0, goodsTotal + carriage - couponMinus));
        }

        public int totalNum() {
            int n = 0;
            for (Line l : lines) {
                n += l.num;
            }
            return n;
        }
    }

    public static final class Distributor {
        public long rid;
        public String account;
        public int accountType;
        public String accountName;
        public String contactMobile;
        public String inviteCode;
        public Set<Long> storeGoods = new LinkedHashSet<Long>();
    }

    public static final class CommissionBill {
        public long rid;
        public Order order;
        public Line line;
        public double commission;
        public int status;
    }

    public static final class BonusBill {
        public long rid;
        public CommissionBill from;
        public double bonus;
        public long sendTime;
        public int status;
    }

    public static final class Trace {
        public final String time;
        public final String context;

        Trace(String time, String context) {
            this.time = time;
            this.context = context;
        }
    }

    private final Store store;
    private final JsonObject seed;
    public final String imagePath;
    public final double bonusRate;
    public final List<String> carriers = new ArrayList<String>();
    public final List<String> hotKeys = new ArrayList<String>();
    /** The questions of the invite-code application, each {"question": ["answer", ...]}. */
    public final List<JsonObject> applyQuestions = new ArrayList<JsonObject>();
    /** Applications for an invite code: name, mobile, answers. */
    public final List<JsonObject> applications = new ArrayList<JsonObject>();
    public final Map<Long, GoodsType> types = new LinkedHashMap<Long, GoodsType>();
    public final Map<Long, String> brandImages = new HashMap<Long, String>();
    public final Map<Long, Goods> goods = new LinkedHashMap<Long, Goods>();
    public final Map<Long, Discount> seckill = new LinkedHashMap<Long, Discount>();
    public final Map<Long, Discount> groupBuy = new LinkedHashMap<Long, Discount>();
    public final Map<String, CouponKind> couponKinds = new LinkedHashMap<String, CouponKind>();

    private final Map<Long, CartItem> carts = new LinkedHashMap<Long, CartItem>();
    private final Map<Long, Address> addresses = new LinkedHashMap<Long, Address>();
    private final Map<Long, Coupon> coupons = new LinkedHashMap<Long, Coupon>();
    private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
    private final Map<Long, Distributor> distributors = new LinkedHashMap<Long, Distributor>();
    private final List<CommissionBill> commissionBills = new ArrayList<CommissionBill>();
    private final List<BonusBill> bonusBills = new ArrayList<BonusBill>();
    private final Map<String, List<Trace>> traces = new HashMap<String, List<Trace>>();

    private long nextCartId = 1;
    private long nextAddressId = 1;
    private long nextCouponId = 1;
    private long nextOrderId = 880001;
    private long nextTransport = 1;

    private MallStore(Store store) {
        this.store = store;
        this.seed = read("mall.json").getAsJsonObject();
        long startTime = System.currentTimeMillis();
        imagePath = seed.get("imagePath").getAsString();
        bonusRate = seed.get("bonusRate").getAsDouble();
        for (JsonElement e : seed.getAsJsonArray("carriers")) {
            carriers.add(e.getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("hotKeys")) {
            hotKeys.add(e.getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("applyQuestions")) {
            applyQuestions.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("types")) {
            JsonObject o = e.getAsJsonObject();
            GoodsType t = new GoodsType();
            t.id = o.get("id").getAsLong();
            t.parentId = o.get("parentId").getAsLong();
            t.name = o.get("name").getAsString();
            types.put(t.id, t);
        }
        for (JsonElement e : seed.getAsJsonArray("brands")) {
            JsonObject o = e.getAsJsonObject();
            brandImages.put(o.get("id").getAsLong(), o.get("image").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            JsonObject o = e.getAsJsonObject();
            Goods g = new Goods();
            g.id = o.get("id").getAsLong();
            g.typeId = o.get("typeId").getAsLong();
            g.brandId = o.get("brandId").getAsLong();
            g.name = o.get("name").getAsString();
            g.desc = o.get("desc").getAsString();
            g.image = o.get("image").getAsString();
            for (JsonElement i : o.getAsJsonArray("images")) {
                g.images.add(i.getAsString());
            }
            g.price = o.get("price").getAsDouble();
            g.realPrice = o.get("realPrice").getAsDouble();
            g.commission = o.get("commission").getAsDouble();
            g.carriage = o.get("carriage").getAsDouble();
            g.stock = o.get("stock").getAsInt();
            g.saleCount = o.get("saleCount").getAsInt();
            g.cheerCount = o.get("cheerCount").getAsInt();
            g.type = o.get("type").getAsInt();
            g.property = o.has("property") ? o.getAsJsonObject("property") : null;
            goods.put(g.id, g);
        }
        readDiscounts("seckill", seckill, startTime);
        readDiscounts("groupBuy", groupBuy, startTime);
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            JsonObject o = e.getAsJsonObject();
            CouponKind k = new CouponKind();
            k.code = o.get("code").getAsString();
            k.name = o.get("name").getAsString();
            k.desc = o.get("desc").getAsString();
            k.image = o.get("image").getAsString();
            k.type = o.get("type").getAsInt();
            k.minPrice = o.get("minPrice").getAsDouble();
            k.minusPrice = o.get("minusPrice").getAsDouble();
            k.days = o.get("days").getAsLong();
            couponKinds.put(k.code.toUpperCase(), k);
        }
    }

    private void readDiscounts(String key, Map<Long, Discount> into, long startTime) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            Discount d = new Discount();
            d.id = o.get("id").getAsLong();
            d.goods = goods.get(o.get("goodsId").getAsLong());
            d.sellPrice = o.get("sellPrice").getAsDouble();
            d.depositPrice = o.has("depositPrice") ? o.get("depositPrice").getAsDouble() : 0;
            d.goodsNum = o.has("goodsNum") ? o.get("goodsNum").getAsInt() : d.goods.stock;
            d.startTime = startTime + o.get("startHours").getAsLong() * 3600000L;
            d.endTime = startTime + o.get("endHours").getAsLong() * 3600000L;
            into.put(d.id, d);
        }
    }

    private static JsonElement read(String name) {
        try {
            String dir = System.getProperty("zenvolio.stub.data");
            InputStream in;
            if (dir != null && new File(dir, name).isFile()) {
                in = new FileInputStream(new File(dir, name));
            } else {
                in = MallStore.class.getResourceAsStream("/com/zenvolio/stub/server/" + name);
            }
            if (in == null) {
                throw new IllegalStateException("missing data file " + name);
            }
            Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
            try {
                return new JsonParser().parse(r);
            } finally {
                r.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + name, e);
        }
    }

    public static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    // ------------------------------------------------------------------ catalogue

    /** The types under parentId (0: the top level), in seed order. */
    public List<GoodsType> typesUnder(long parentId) {
        List<GoodsType> list = new ArrayList<GoodsType>();
        for (GoodsType t : types.values()) {
            if (t.parentId == parentId) {
                list.add(t);
            }
        }
        return list;
    }

    /** The goods of the type and of every type under it. */
    public List<Goods> goodsOfType(long typeId) {
        Set<Long> ids = new LinkedHashSet<Long>();
        ids.add(typeId);
        for (GoodsType t : types.values()) {
            if (ids.contains(t.parentId)) {
                ids.add(t.id);
            }
        }
        List<Goods> list = new ArrayList<Goods>();
        for (Goods g : goods.values()) {
            if (ids.contains(g.typeId)) {
                list.add(g);
            }
        }
        return list;
    }

    /** A flash sale of the goods running now, or null. */
    public Discount runningSeckill(Goods g, long now) {
        for (Discount d : seckill.values()) {
            if (d.goods == g && now >= d.startTime && now < d.endTime && d.sold < d.goodsNum) {
                return d;
            }
        }
        return null;
    }

    /** What one piece costs now: the flash-sale price while one runs, else the real price. */
    public double priceNow(Goods g, long now) {
        Discount d = runningSeckill(g, now);
        return d != null ? d.sellPrice : g.realPrice;
    }

    // ------------------------------------------------------------------ carts

    public List<CartItem> cartOf(long rid) {
        List<CartItem> list = new ArrayList<CartItem>();
        for (CartItem c : carts.values()) {
            if (c.rid == rid) {
                list.add(c);
            }
        }
        Collections.reverse(list);
        return list;
    }

    public CartItem cartItem(long id) {
        return carts.get(id);
    }

    /** Puts the goods in the role's cart; the same goods with the same property adds up. */
    public CartItem addToCart(long rid, Goods g, int num, String property, long now) {
        for (CartItem c : carts.values()) {
            if (c.rid == rid && c.goods == g && eq(c.property, property)) {
                c.num += num;
                c.time = now;
                return c;
            }
        }
        CartItem c = new CartItem();
        c.id = nextCartId++;
        c.rid = rid;
        c.goods = g;
        c.num = num;
        c.property = property;
        c.addedPrice = priceNow(g, now);
        c.time = now;
        carts.put(c.id, c);
        return c;
    }

    public void removeFromCart(CartItem c) {
        carts.remove(c.id);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null || b.isEmpty() : a.equals(b) || (a.isEmpty() && b == null);
    }

    // ------------------------------------------------------------------ addresses

    public List<Address> addressesOf(long rid) {
        List<Address> list = new ArrayList<Address>();
        for (Address a : addresses.values()) {
            if (a.rid == rid) {
                list.add(a);
            }
        }
        return list;
    }

    public Address address(long id) {
        return addresses.get(id);
    }

    public Address addAddress(long rid) {
        Address a = new Address();
        a.id = nextAddressId++;
        a.rid = rid;
        addresses.put(a.id, a);
        return a;
    }

    /** The role's first address is its default; a default sent later takes over. */
    public void settleDefault(Address a, boolean wantDefault) {
        List<Address> all = addressesOf(a.rid);
        if (wantDefault || all.size() == 1) {
            for (Address other : all) {
                other.isDefault = other == a;
            }
        } else if (a.isDefault) {
            // unticking the default hands it to the oldest other address
            a.isDefault = false;
            for (Address other : all) {
                if (other != a) {
                    other.isDefault = true;
                    return;
                }
            }
            a.isDefault = true;
        }
    }

    public void removeAddress(Address a) {
        addresses.remove(a.id);
        if (a.isDefault) {
            List<Address> rest = addressesOf(a.rid);
            if (!rest.isEmpty()) {
                rest.get(0).isDefault = true;
            }
        }
    }

    public Address defaultAddress(long rid) {
        for (Address a : addressesOf(rid)) {
            if (a.isDefault) {
                return a;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ coupons

    public List<Coupon> couponsOf(long rid) {
        List<Coupon> list = new ArrayList<Coupon>();
        for (Coupon c : coupons.values()) {
            if (c.rid == rid) {
                list.add(c);
            }
        }
        Collections.reverse(list);
        return list;
    }

    public Coupon coupon(long id) {
        return coupons.get(id);
    }

    public boolean hasCoupon(long rid, CouponKind k) {
        for (Coupon c : coupons.values()) {
            if (c.rid == rid && c.kind == k) {
                return true;
            }
        }
        return false;
    }

    public Coupon giveCoupon(long rid, CouponKind k, long now) {
        Coupon c = new Coupon();
        c.id = nextCouponId++;
        c.rid = rid;
        c.kind = k;
        c.endTime = now + k.days * 86400000L;
        coupons.put(c.id, c);
        return c;
    }

    // ------------------------------------------------------------------ orders

    public Order newOrder(Role role, long now) {
        Order o = new Order();
        o.id = nextOrderId++;
        o.indentUid = String.format("M%tY%<tm%<td%06d", now, o.id % 1000000);
        o.iid = role.interestId;
        o.rid = role.id;
        o.uid = role.uid;
        o.createTime = now;
        o.status = UNPAID;
        orders.put(o.id, o);
        return o;
    }

    public Order order(long id) {
        return orders.get(id);
    }

    public List<Order> allOrders() {
        return new ArrayList<Order>(orders.values());
    }

    /** The role's orders, newest first. */
    public List<Order> ordersOf(long rid) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders.values()) {
            if (o.rid == rid) {
                list.add(o);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** Paid: stock and sales move, the sharing distributor's commission and its team's bonus are billed. */
    public void markPaid(Order o, long now) {
        o.status = PAID;
        for (Line l : o.lines) {
            if (l.seckill != null) {
                l.seckill.sold += l.num;
            }
            l.goods.stock = Math.max(0, l.goods.stock - l.num);
            l.goods.saleCount += l.num;
            if (o.sharerRid != 0 && isDistributor(store.role(o.sharerRid)) && l.goods.commission > 0) {
                CommissionBill b = new CommissionBill();
                b.rid = o.sharerRid;
                b.order = o;
                b.line = l;
                b.commission = round(l.goods.commission * l.num);
                b.status = BILL_PENDING;
                commissionBills.add(b);
                Role inviter = inviterOf(store.role(o.sharerRid));
                if (inviter != null) {
                    BonusBill bb = new BonusBill();
                    bb.rid = inviter.id;
                    bb.from = b;
                    bb.bonus = round(b.commission * bonusRate);
                    bb.status = BILL_PENDING;
                    bonusBills.add(bb);
                }
            }
        }
    }

    /** The buyer has the goods: the order's bills are settled. */
    public void markReceived(Order o, long now) {
        o.status = RECEIVED;
        for (CommissionBill b : commissionBills) {
            if (b.order == o) {
                b.status = BILL_SETTLED;
            }
        }
        for (BonusBill bb : bonusBills) {
            if (bb.from.order == o) {
                bb.status = BILL_SETTLED;
                bb.sendTime = now;
            }
        }
    }

    /**
     * The shop (its back office, not the app) ships a paid order: a carrier and a tracking
     * number, whose first trace entries are written. Returns the tracking number.
     */
    public String ship(Order o, long now) {
        o.transportCompany = carriers.get((int) (o.id % carriers.size()));
        o.transportNumber = String.format("SF%010d", nextTransport++);
        o.status = SHIPPED;
        trace(o.transportNumber, now, "商家已发货，" + o.transportCompany + "已揽收");
        // the buyer's 物流助手 (a 40010 notice through the chat connection; the app keeps it locally)
        JsonObject notice = new JsonObject();
        notice.addProperty("roleId", o.rid);
        notice.addProperty("id", o.id);
        notice.addProperty("businessDetailId", "运单号：" + o.transportNumber);
        notice.addProperty("title", "您的订单已发货");
        notice.addProperty("desc", o.lines.get(0).goods.name);
        notice.addProperty("extra", o.indentUid);
        notice.addProperty("transportCompany", o.transportCompany);
        notice.addProperty("transportNumber", o.transportNumber);
        notice.addProperty("time", now);
        List<Long> uids = new ArrayList<Long>();
        uids.add(o.uid);
        ChatStore.of(store).event(40010, notice, uids);
        return o.transportNumber;
    }

    public void trace(String transportNumber, long when, String context) {
        List<Trace> list = traces.get(transportNumber);
        if (list == null) {
            list = new ArrayList<Trace>();
            traces.put(transportNumber, list);
        }
        list.add(new Trace(String.format("%tF %<tT", when), context));
    }

    /** The trace of a shipment, newest first; empty for an unknown number. */
    public List<Trace> traceOf(String transportNumber) {
        List<Trace> list = traces.get(transportNumber);
        List<Trace> out = list == null ? new ArrayList<Trace>() : new ArrayList<Trace>(list);
        Collections.reverse(out);
        return out;
    }

    // ------------------------------------------------------------------ distributors

    /** A role has a store when its user signed up as a shopkeeper (with a seller code). */
    public boolean isDistributor(Role role) {
        if (role == null) {
            return false;
        }
        User u = store.user(role.uid);
        return u != null && u.sellerCode != null;
    }

    public Distributor distributor(Role role) {
        Distributor d = distributors.get(role.id);
        if (d == null) {
            d = new Distributor();
            d.rid = role.id;
            distributors.put(role.id, d);
        }
        return d;
    }

    /** The distributor's invitation code (made on first ask): "ZV" and the role id in base 36. */
    public String inviteCode(Role role) {
        Distributor d = distributor(role);
        if (d.inviteCode == null) {
            String s = Long.toString(role.id, 36).toUpperCase();
            while (s.length() < 4) {
                s = "0" + s;
            }
            d.inviteCode = "ZV" + s;
        }
        return d.inviteCode;
    }

    /** The distributor whose invitation code the role's user signed up with, or null. */
    public Role inviterOf(Role role) {
        if (role == null) {
            return null;
        }
        User u = store.user(role.uid);
        if (u == null || u.sellerCode == null) {
            return null;
        }
        for (Distributor d : distributors.values()) {
            if (u.sellerCode.equalsIgnoreCase(d.inviteCode)) {
                Role r = store.role(d.rid);
                if (r != null && r.interestId == role.interestId) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The distributors the role invited, oldest first. */
    public List<Role> teamOf(Role role) {
        List<Role> team = new ArrayList<Role>();
        for (Role r : store.rolesOfInterest(role.interestId)) {
            if (r.id != role.id && inviterOf(r) == role) {
                team.add(r);
            }
        }
        return team;
    }

    public List<CommissionBill> commissionBillsOf(long rid) {
        List<CommissionBill> list = new ArrayList<CommissionBill>();
        for (CommissionBill b : commissionBills) {
            if (b.rid == rid) {
                list.add(b);
            }
        }
        Collections.reverse(list);
        return list;
    }

    public List<BonusBill> bonusBillsOf(long rid) {
        List<BonusBill> list = new ArrayList<BonusBill>();
        for (BonusBill b : bonusBills) {
            if (b.rid == rid) {
                list.add(b);
            }
        }
        Collections.reverse(list);
        return list;
    }

    public JsonArray hotKeysJson() {
        JsonArray a = new JsonArray();
        for (String k : hotKeys) {
            a.add(k);
        }
        return a;
    }
}
