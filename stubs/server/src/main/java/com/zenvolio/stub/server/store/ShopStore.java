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
 * What the shop holds (CoreShopRoutes): the catalogue read from shop.json (categories,
 * goods, home page, the 聚划算 activity, the 聚竞拍 auctions, coupons, carriers, areas) and what
 * the users make of it: carts, addresses, favourites, drawn coupons, bids, orders, payments,
 * refunds and shipment traces, each kept per user. One per Store (of); callers hold the store's
 * lock (the router runs each route under it).
 */
public class ShopStore {

    private static final Map<Store, ShopStore> BY_STORE = new WeakHashMap<Store, ShopStore>();

    public static ShopStore of(Store store) {
        synchronized (BY_STORE) {
            ShopStore s = BY_STORE.get(store);
            if (s == null) {
                s = new ShopStore(store);
                BY_STORE.put(store, s);
            }
            return s;
        }
    }

    // ------------------------------------------------------------------ order and refund states

    public static final int UNPAID = 0, PAID = 1, SHIPPED = 2, DONE = 3, CLOSED = 4, REFUNDED = 5;
    public static final int PAY_ALI = 1, PAY_WX = 2, PAY_LH = 3;
    public static final int REFUND_NONE = 0, REFUND_OPEN = 1, REFUND_DONE = 2;
    /** Bid states of MkUserBiddingInfoListBean.getStatusStr: leading, outbid, won, lost. */
    public static final int BID_LEADING = 1, BID_BEHIND = 2, BID_WON = 3, BID_LOST = 4;

    public static final class Product {
        public String pid;
        public int cid;
        public String title;
        public String describe;
        public String img;
        public List<String> subImgs = new ArrayList<String>();
        public double originalPrice;
        public double salesPrice;
        public double expressMoney;
        public int sales;
        public int stock;
    }

    public static final class Activity {
        public String id;
        public String title;
        public String desc;
        public String img;
        public long beginTime;
        public long endTime;
        /** pid -> activity price. */
        public final Map<String, Double> prices = new LinkedHashMap<String, Double>();
    }

    public static final class Auction {
        public String id;
        public String activityId;
        public String pid;
        public double beginPrice;
        public double stepPrice;
        public long beginTime;
        public long endTime;
        public final long createTime;
        public final List<Bid> bids = new ArrayList<Bid>();

        Auction(long createTime) {
            this.createTime = createTime;
        }

        public boolean running(long now) {
            return now >= beginTime && now < endTime;
        }

        public double currentPrice() {
            return bids.isEmpty() ? beginPrice : bids.get(bids.size() - 1).price;
        }
    }

    public static final class Bid {
        public long id;
        public Auction auction;
        public long uid;
        public String username;
        public double price;
        public String message;
        public long time;
        /** The order that claims a won auction, once made. */
        public String orderId;
    }

    public static final class CartItem {
        public long cartId;
        public long uid;
        public String pid;
        public int num;
        public long createTime;
        public long updateTime;
    }

    public static final class Address {
        public long id;
        public long uid;
        public JsonObject fields;
        public boolean isDefault;
    }

    public static final class Coupon {
        public String couponId;
        public String couponName;
        public String couponDes;
        public int couponMoney;
        public int spendMoney;
        public int couponType;
        public int sendNum;
        public int receiveNum;
        public long sendStartTime;
        public long sendEndTime;
        public long validDays;
        public long createTime;
    }

    public static final class DrawnCoupon {
        public Coupon coupon;
        public long drawTime;
        public String usedByOrder;
    }

    public static final class OrderItem {
        public String id;
        public Order order;
        public String pid;
        public String title;
        public String picPath;
        public double price;
        public int num;
        public int refundStatus;
    }

    public static final class Order {
        public String oid;
        public String sn;
        public long uid;
        public long sellerUid;
        public int status;
        public int paytype;
        public long createTime;
        public long sendTime;
        public long endTime;
        public long closeTime;
        public double expressMoney;
        public double couponMoney;
        public String couponId;
        public String logisticsName;
        public String logisticsCode;
        public JsonObject shipping;
        public Bid bid;
        public final List<OrderItem> items = new ArrayList<OrderItem>();

        /** Goods plus postage less the coupon, never below zero. */
        public double total() {
            BigDecimal sum = BigDecimal.ZERO;
            for (OrderItem item : items) {
                sum = sum.add(BigDecimal.valueOf(item.price).multiply(BigDecimal.valueOf(item.num)));
            }
            sum = sum.add(BigDecimal.valueOf(expressMoney)).subtract(BigDecimal.valueOf(couponMoney));
            return Math.max(0, sum.setScale(2, RoundingMode.HALF_UP).doubleValue());
        }
    }

    public static final class Payment {
        public String tradeNo;
        public Order order;
        public int channel;
        public double amount;
        public long createTime;
        public boolean paid;
    }

    public static final class Refund {
        public String refundId;
        public String outRefundNo;
        public OrderItem item;
        public int type;
        public int status;
        public double refundMoney;
        public String refundReason;
        public String refundRemark;
        public long createTime;
        public Long refundDate;
        public Long closeDate;
    }

    /** One line of a shipment's trace, newest last. */
    public static final class Trace {
        public final long time;
        public final String status;

        Trace(long time, String status) {
            this.time = time;
            this.status = status;
        }
    }

    public final Store store;
    public final long startTime = System.currentTimeMillis();
    public final String imagePath;
    public final JsonObject seed;

    public final Map<Integer, JsonObject> categories = new LinkedHashMap<Integer, JsonObject>();
    public final Map<String, Product> products = new LinkedHashMap<String, Product>();
    public final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();
    /** 聚竞拍 entries: id -> its title, desc and image; auctions by their id. */
    public final Map<String, JsonObject> biddingActivities = new LinkedHashMap<String, JsonObject>();
    public final Map<String, Auction> auctions = new LinkedHashMap<String, Auction>();
    public final Map<String, Coupon> coupons = new LinkedHashMap<String, Coupon>();

    private final Map<Long, Map<String, CartItem>> carts = new HashMap<Long, Map<String, CartItem>>();
    private final Map<Long, Address> addresses = new LinkedHashMap<Long, Address>();
    private final Map<Long, Set<String>> favourites = new HashMap<Long, Set<String>>();
    private final Map<Long, Map<String, DrawnCoupon>> drawn = new HashMap<Long, Map<String, DrawnCoupon>>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, OrderItem> orderItems = new HashMap<String, OrderItem>();
    private final Map<String, Payment> payments = new HashMap<String, Payment>();
    private final Map<String, Refund> refunds = new LinkedHashMap<String, Refund>();
    private final Map<String, List<Trace>> traces = new HashMap<String, List<Trace>>();
    private final Map<Long, Bid> bids = new HashMap<Long, Bid>();

    private long nextCartId = 1;
    private long nextAddressId = 1;
    private long nextOrderNo = 1;
    private long nextItemNo = 1;
    private long nextPaymentNo = 1;
    private long nextRefundNo = 1;
    private long nextBidId = 1;

    private User seller;
    private Role sellerRole;

    private ShopStore(Store store) {
        this.store = store;
        seed = read("shop.json").getAsJsonObject();
        imagePath = seed.get("imagePath").getAsString();
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            categories.put(c.get("cid").getAsInt(), c);
        }
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject o = e.getAsJsonObject();
            Product p = new Product();
            p.pid = o.get("pid").getAsString();
            p.cid = o.get("cid").getAsInt();
            p.title = o.get("title").getAsString();
            p.describe = o.get("describe").getAsString();
            p.img = o.get("img").getAsString();
            for (JsonElement s : o.getAsJsonArray("subImgs")) {
                p.subImgs.add(s.getAsString());
            }
            p.originalPrice = o.get("originalPrice").getAsDouble();
            p.salesPrice = o.get("salesPrice").getAsDouble();
            p.expressMoney = o.get("expressMoney").getAsDouble();
            p.sales = o.get("sales").getAsInt();
            p.stock = o.get("stock").getAsInt();
            products.put(p.pid, p);
        }
        for (JsonElement e : seed.getAsJsonArray("activities")) {
            JsonObject o = e.getAsJsonObject();
            Activity a = new Activity();
            a.id = o.get("id").getAsString();
            a.title = o.get("title").getAsString();
            a.desc = o.get("desc").getAsString();
            a.img = o.get("img").getAsString();
            a.beginTime = startTime;
            a.endTime = startTime + o.get("hours").getAsLong() * 3600000L;
            for (JsonElement i : o.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                a.prices.put(item.get("pid").getAsString(), item.get("activityPrice").getAsDouble());
            }
            activities.put(a.id, a);
        }
        for (JsonElement e : seed.getAsJsonArray("biddings")) {
            JsonObject o = e.getAsJsonObject();
            String id = o.get("id").getAsString();
            biddingActivities.put(id, o);
            for (JsonElement i : o.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                Auction a = new Auction(startTime);
                a.id = item.get("id").getAsString();
                a.activityId = id;
                a.pid = item.get("pid").getAsString();
                a.beginPrice = item.get("beginPrice").getAsDouble();
                a.stepPrice = item.get("stepPrice").getAsDouble();
                a.beginTime = startTime;
                a.endTime = startTime + item.get("hours").getAsLong() * 3600000L;
                auctions.put(a.id, a);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            JsonObject o = e.getAsJsonObject();
            Coupon c = new Coupon();
            c.couponId = o.get("couponId").getAsString();
            c.couponName = o.get("couponName").getAsString();
            c.couponDes = o.get("couponDes").getAsString();
            c.couponMoney = o.get("couponMoney").getAsInt();
            c.spendMoney = o.get("spendMoney").getAsInt();
            c.couponType = o.get("couponType").getAsInt();
            c.sendNum = o.get("sendNum").getAsInt();
            c.validDays = o.get("validDays").getAsLong();
            c.createTime = startTime;
            c.sendStartTime = startTime;
            c.sendEndTime = startTime + c.validDays * 86400000L;
            coupons.put(c.couponId, c);
        }
    }

    private static JsonElement read(String name) {
        try {
            String dir = System.getProperty("zenvolio.stub.data");
            InputStream in;
            if (dir != null && new File(dir, name).isFile()) {
                in = new FileInputStream(new File(dir, name));
            } else {
                in = ShopStore.class.getResourceAsStream("/com/zenvolio/stub/server/" + name);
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

    // ------------------------------------------------------------------ the shop's own account

    /** The account the goods belong to: it answers the buyers' chats, ships and refunds. */
    public User seller() {
        if (seller == null) {
            JsonObject s = seed.getAsJsonObject("seller");
            String loginName = s.get("loginName").getAsString();
            seller = store.userByLoginName(loginName);
            if (seller == null) {
                seller = store.createUser(loginName, s.get("password").getAsString());
            }
            seller.type = 2;
            seller.source = 2;
            long iid = store.interests().get(0).iid;
            sellerRole = store.roleOf(seller.id, iid);
            if (sellerRole == null) {
                sellerRole = store.createRole(seller, iid, s.get("nickname").getAsString(), 0, null);
            }
            sellerRole.seller = true;
        }
        return seller;
    }

    public Role sellerRole() {
        seller();
        return sellerRole;
    }

    // ------------------------------------------------------------------ catalogue

    /** The 聚划算 price of the good while an activity runs, or null. */
    public Double activityPrice(String pid, long now) {
        for (Activity a : activities.values()) {
            if (now >= a.beginTime && now < a.endTime && a.prices.containsKey(pid)) {
                return a.prices.get(pid);
            }
        }
        return null;
    }

    /** What one piece costs now: the activity price while one runs, else the sales price. */
    public double price(Product p, long now) {
        Double a = activityPrice(p.pid, now);
        return a != null ? a : p.salesPrice;
    }

    /** The category and every category under it. */
    public Set<Integer> categoryTree(int cid) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        ids.add(cid);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JsonObject c : categories.values()) {
                if (ids.contains(c.get("parentId").getAsInt()) && ids.add(c.get("cid").getAsInt())) {
                    grew = true;
                }
            }
        }
        return ids;
    }

    // ------------------------------------------------------------------ favourites

    public boolean isFavourite(long uid, String pid) {
        Set<String> set = favourites.get(uid);
        return set != null && set.contains(pid);
    }

    /** Adds or removes the good; true when it is a favourite afterwards. */
    public boolean toggleFavourite(long uid, String pid) {
        Set<String> set = favourites.get(uid);
        if (set == null) {
            set = new LinkedHashSet<String>();
            favourites.put(uid, set);
        }
        if (set.remove(pid)) {
            return false;
        }
        set.add(pid);
        return true;
    }

    // ------------------------------------------------------------------ carts

    public List<CartItem> cart(long uid) {
        Map<String, CartItem> m = carts.get(uid);
        return m == null ? new ArrayList<CartItem>() : new ArrayList<CartItem>(m.values());
    }

    public CartItem cartItem(long uid, String pid) {
        Map<String, CartItem> m = carts.get(uid);
        return m == null ? null : m.get(pid);
    }

    public CartItem addToCart(long uid, String pid, int num) {
        Map<String, CartItem> m = carts.get(uid);
        if (m == null) {
            m = new LinkedHashMap<String, CartItem>();
            carts.put(uid, m);
        }
        long now = System.currentTimeMillis();
        CartItem item = m.get(pid);
        if (item == null) {
            item = new CartItem();
            item.cartId = nextCartId++;
            item.uid = uid;
            item.pid = pid;
            item.createTime = now;
            m.put(pid, item);
        }
        item.num += num;
        item.updateTime = now;
        return item;
    }

    public boolean removeFromCart(long uid, String pid) {
        Map<String, CartItem> m = carts.get(uid);
        return m != null && m.remove(pid) != null;
    }

    // ------------------------------------------------------------------ addresses

    /** The user's addresses, oldest first. */
    public List<Address> addresses(long uid) {
        List<Address> list = new ArrayList<Address>();
        for (Address a : addresses.values()) {
            if (a.uid == uid) {
                list.add(a);
            }
        }
        return list;
    }

    public Address address(long id) {
        return addresses.get(id);
    }

    public Address addAddress(long uid, JsonObject fields) {
        Address a = new Address();
        a.id = nextAddressId++;
        a.uid = uid;
        a.fields = fields;
        addresses.put(a.id, a);
        // The first address, or one sent as the default, becomes the default.
        if (addresses(uid).size() == 1 || (fields.has("isDefault") && fields.get("isDefault").getAsInt() == 1)) {
            makeDefault(a);
        }
        return a;
    }

    public void removeAddress(Address a) {
        addresses.remove(a.id);
        if (a.isDefault) {
            List<Address> rest = addresses(a.uid);
            if (!rest.isEmpty()) {
                rest.get(0).isDefault = true;
            }
        }
    }

    public void makeDefault(Address a) {
        for (Address other : addresses(a.uid)) {
            other.isDefault = other.id == a.id;
        }
    }

    public Address defaultAddress(long uid) {
        for (Address a : addresses(uid)) {
            if (a.isDefault) {
                return a;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ coupons

    /** The user's coupons that are drawn, unused and still valid, in the order drawn. */
    public List<DrawnCoupon> usableCoupons(long uid, long now) {
        List<DrawnCoupon> list = new ArrayList<DrawnCoupon>();
        Map<String, DrawnCoupon> m = drawn.get(uid);
        if (m != null) {
            for (DrawnCoupon d : m.values()) {
                if (d.usedByOrder == null && now < d.drawTime + d.coupon.validDays * 86400000L) {
                    list.add(d);
                }
            }
        }
        return list;
    }

    public DrawnCoupon drawnCoupon(long uid, String couponId) {
        Map<String, DrawnCoupon> m = drawn.get(uid);
        return m == null ? null : m.get(couponId);
    }

    public DrawnCoupon draw(long uid, Coupon c, long now) {
        Map<String, DrawnCoupon> m = drawn.get(uid);
        if (m == null) {
            m = new LinkedHashMap<String, DrawnCoupon>();
            drawn.put(uid, m);
        }
        DrawnCoupon d = new DrawnCoupon();
        d.coupon = c;
        d.drawTime = now;
        m.put(c.couponId, d);
        c.receiveNum++;
        return d;
    }

    // ------------------------------------------------------------------ auctions

    public Bid bid(long id) {
        return bids.get(id);
    }

    public Bid placeBid(Auction a, long uid, String username, String message, long now) {
        Bid b = new Bid();
        b.id = nextBidId++;
        b.auction = a;
        b.uid = uid;
        b.username = username;
        b.price = a.bids.isEmpty() ? a.beginPrice
                : BigDecimal.valueOf(a.currentPrice()).add(BigDecimal.valueOf(a.stepPrice)).doubleValue();
        b.message = message;
        b.time = now;
        a.bids.add(b);
        bids.put(b.id, b);
        return b;
    }

    /** 1 leading, 2 outbid while the auction runs; 3 won, 4 lost once it has ended. */
    public int bidStatus(Bid b, long now) {
        Bid last = b.auction.bids.get(b.auction.bids.size() - 1);
        if (now < b.auction.endTime) {
            return last == b ? BID_LEADING : BID_BEHIND;
        }
        return last == b ? BID_WON : BID_LOST;
    }

    /** The user's latest bid on each auction it took part in, newest auction first. */
    public List<Bid> latestBidsOf(long uid) {
        Map<String, Bid> latest = new LinkedHashMap<String, Bid>();
        for (Auction a : auctions.values()) {
            for (Bid b : a.bids) {
                if (b.uid == uid) {
                    latest.put(a.id, b);
                }
            }
        }
        List<Bid> list = new ArrayList<Bid>(latest.values());
        Collections.reverse(list);
        return list;
    }

    // ------------------------------------------------------------------ orders

    public Order order(String oid) {
        return oid == null ? null : orders.get(oid);
    }

    public OrderItem orderItem(String id) {
        return id == null ? null : orderItems.get(id);
    }

    public Order newOrder(long uid, JsonObject shipping, long now) {
        Order o = new Order();
        long no = nextOrderNo++;
        o.oid = String.valueOf(700000 + no);
        o.sn = String.format("SN%tY%<tm%<td%06d", now, no);
        o.uid = uid;
        o.sellerUid = seller().id;
        o.status = UNPAID;
        o.createTime = now;
        o.shipping = shipping;
        orders.put(o.oid, o);
        return o;
    }

    public OrderItem addItem(Order o, Product p, double price, int num) {
        OrderItem item = new OrderItem();
        item.id = String.valueOf(800000 + nextItemNo++);
        item.order = o;
        item.pid = p.pid;
        item.title = p.title;
        item.picPath = p.img;
        item.price = price;
        item.num = num;
        o.items.add(item);
        orderItems.put(item.id, item);
        return item;
    }

    /** Orders of the buyer (or, for the seller, of its shop), newest first. */
    public List<Order> ordersOf(long uid, boolean asSeller) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders.values()) {
            if (asSeller ? o.sellerUid == uid : o.uid == uid) {
                list.add(o);
            }
        }
        Collections.reverse(list);
        return list;
    }

    public Payment newPayment(Order o, int channel, long now) {
        Payment p = new Payment();
        p.tradeNo = o.oid + "-" + (nextPaymentNo++);
        p.order = o;
        p.channel = channel;
        p.amount = o.total();
        p.createTime = now;
        payments.put(p.tradeNo, p);
        return p;
    }

    public Payment payment(String tradeNo) {
        return tradeNo == null ? null : payments.get(tradeNo);
    }

    /** The order is paid: it waits for shipment; a claimed auction counts as taken. */
    public void markPaid(Order o, int channel, long now) {
        o.status = PAID;
        o.paytype = channel;
        if (o.bid != null) {
            o.bid.orderId = o.oid;
        }
        for (OrderItem item : o.items) {
            Product p = products.get(item.pid);
            if (p != null) {
                p.sales += item.num;
            }
        }
    }

    public void trace(String logisticsCode, String status, long now) {
        List<Trace> list = traces.get(logisticsCode);
        if (list == null) {
            list = new ArrayList<Trace>();
            traces.put(logisticsCode, list);
        }
        list.add(new Trace(now, status));
    }

    /** The trace of a shipment, newest first; empty for an unknown code. */
    public List<Trace> traceOf(String logisticsCode) {
        List<Trace> list = traces.get(logisticsCode);
        List<Trace> out = list == null ? new ArrayList<Trace>() : new ArrayList<Trace>(list);
        Collections.reverse(out);
        return out;
    }

    // ------------------------------------------------------------------ refunds

    public Refund newRefund(OrderItem item, String reason, String remark, long now) {
        Refund r = new Refund();
        long no = nextRefundNo++;
        r.refundId = String.valueOf(900000 + no);
        r.outRefundNo = String.format("RF%tY%<tm%<td%06d", now, no);
        r.item = item;
        r.type = item.order.paytype;
        r.status = REFUND_OPEN;
        r.refundMoney = BigDecimal.valueOf(item.price).multiply(BigDecimal.valueOf(item.num))
                .setScale(2, RoundingMode.HALF_UP).doubleValue();
        r.refundReason = reason;
        r.refundRemark = remark;
        r.createTime = now;
        refunds.put(r.refundId, r);
        item.refundStatus = REFUND_OPEN;
        return r;
    }

    public Refund refund(String refundId) {
        return refundId == null ? null : refunds.get(refundId);
    }

    /** Refunds asked by the buyer (or, for the seller, on its shop's orders), newest first. */
    public List<Refund> refundsOf(long uid, boolean asSeller) {
        List<Refund> list = new ArrayList<Refund>();
        for (Refund r : refunds.values()) {
            Order o = r.item.order;
            if (asSeller ? o.sellerUid == uid : o.uid == uid) {
                list.add(r);
            }
        }
        Collections.reverse(list);
        return list;
    }
}
