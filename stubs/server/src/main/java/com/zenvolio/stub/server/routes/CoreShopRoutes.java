package com.zenvolio.stub.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zenvolio.stub.server.ApiError;
import com.zenvolio.stub.server.Call;
import com.zenvolio.stub.server.Handler;
import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.ChatStore;
import com.zenvolio.stub.server.store.CoreUiStore;
import com.zenvolio.stub.server.store.Interest;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.ShopStore;
import com.zenvolio.stub.server.store.ShopStore.Activity;
import com.zenvolio.stub.server.store.ShopStore.Address;
import com.zenvolio.stub.server.store.ShopStore.Auction;
import com.zenvolio.stub.server.store.ShopStore.Bid;
import com.zenvolio.stub.server.store.ShopStore.CartItem;
import com.zenvolio.stub.server.store.ShopStore.Coupon;
import com.zenvolio.stub.server.store.ShopStore.DrawnCoupon;
import com.zenvolio.stub.server.store.ShopStore.Order;
import com.zenvolio.stub.server.store.ShopStore.OrderItem;
import com.zenvolio.stub.server.store.ShopStore.Payment;
import com.zenvolio.stub.server.store.ShopStore.Product;
import com.zenvolio.stub.server.store.ShopStore.Refund;
import com.zenvolio.stub.server.store.ShopStore.Trace;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The shop of core screens: every route of core/service/ProductService on the mall host
 * (Constant.URL.BASE) that reads or changes the shop: home page, catalogue, search, favourites,
 * carts, addresses and areas, coupons, 聚划算 and 聚竞拍, orders, payments, shipments, traces and
 * refunds. Data lives in ShopStore (seeded from shop.json), kept per user (the bearer token).
 *
 * Replies are the app's Retrofit beans: {"code","message","data"}. A refusal is answered the way
 * the screens read it: HTTP 200 with a code other than 200 and a message they toast (CartActivity,
 * AddressActivity, OrderDetailActivity ... test getCode() == 200 and show getMessage()).
 *
 * Payments: appPay answers what the payment SDK needs (Alipay: an order string; WeChat: the PayReq
 * fields as JSON text). The order is paid when the payment provider tells the server so on its
 * notify route (POST /v1/alipay/notify, /v1/wxpay/notify); lianhuaPay spends the user's 莲花
 * (User.rechargeCoin, ten to the yuan) at once.
 */
public class CoreShopRoutes implements Routes {

    static final String MALL = "mall";

    /** A reply: the envelope's message and data. */
    private static final class Reply {
        final String message;
        final JsonElement data;

        Reply(String message, JsonElement data) {
            this.message = message;
            this.data = data;
        }
    }

    /** A refusal the screens show: HTTP 200, envelope code and message. */
    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Action {
        Reply run(Call call);
    }

    private final Map<String, Map<String, Action>> paths = new LinkedHashMap<String, Map<String, Action>>();
    private Store store;
    private ShopStore shop;

    @Override
    public void register(Router router, final Store store) {
        this.store = store;
        this.shop = ShopStore.of(store);
        // The shop's own account exists from the start (customer service, shipments, refunds).
        shop.seller();

        home();
        catalogue();
        carts();
        addresses();
        coupons();
        auctions();
        orders();
        payments();
        merchant();
        coreScreens(router);

        for (final Map.Entry<String, Map<String, Action>> e : paths.entrySet()) {
            router.plain(MALL, e.getKey(), new Handler() {
                public JsonElement handle(Call call) {
                    return answer(call, e.getValue());
                }
            });
        }
    }

    private void on(String method, String path, Action action) {
        Map<String, Action> m = paths.get(path);
        if (m == null) {
            m = new LinkedHashMap<String, Action>();
            paths.put(path, m);
        }
        m.put(method, action);
    }

    private static JsonElement answer(Call call, Map<String, Action> byMethod) {
        JsonObject o = new JsonObject();
        Action action = byMethod.get(call.method);
        try {
            if (action == null) {
                throw new Refusal(405, "不支持的请求方式 " + call.method);
            }
            Reply reply = action.run(call);
            o.addProperty("code", 200);
            o.addProperty("message", reply.message);
            o.add("data", reply.data == null ? JsonNull.INSTANCE : reply.data);
        } catch (Refusal r) {
            o.addProperty("code", r.code);
            o.addProperty("message", r.getMessage());
        } catch (ApiError e) {
            o.addProperty("code", e.httpCode);
            o.addProperty("message", e.getMessage());
        }
        if (o.get("code").getAsInt() != 200) {
            System.out.println("[stub-server] shop refused " + call.path + ": " + o.get("code") + " " + o.get("message"));
        }
        return o;
    }

    private static Reply ok(JsonElement data) {
        return new Reply("success", data);
    }

    private static Refusal refuse(String message) {
        return new Refusal(400, message);
    }

    private static Refusal notFound(String message) {
        return new Refusal(404, message);
    }

    // ------------------------------------------------------------------ shapes

    private String image(Call call, String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        String host = call.header("Host");
        return "http://" + (host == null ? "" : host) + shop.imagePath + name;
    }

    private static double money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String moneyText(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** core/bean/Product. uid 0 = nobody signed in (no favourites). */
    private JsonObject product(Call call, Product p, long uid, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("pid", p.pid);
        o.addProperty("productImg", image(call, p.img));
        o.addProperty("title", p.title);
        o.addProperty("sales", p.sales);
        o.addProperty("describe", p.describe);
        o.addProperty("originalPrice", p.originalPrice);
        o.addProperty("salesPrice", p.salesPrice);
        Double activity = shop.activityPrice(p.pid, now);
        if (activity != null) {
            o.addProperty("activityPrice", activity);
        }
        JsonArray subs = new JsonArray();
        for (String s : p.subImgs) {
            subs.add(image(call, s));
        }
        o.add("subImgList", subs);
        o.addProperty("collect", uid != 0 && shop.isFavourite(uid, p.pid) ? 1 : 0);
        o.addProperty("expressMoney", p.expressMoney);
        return o;
    }

    /** OrderData.DataBean.Customer: the shop's customer-service role. */
    private JsonObject customer() {
        Role r = shop.sellerRole();
        JsonObject o = new JsonObject();
        o.addProperty("rid", r.id);
        o.addProperty("uid", r.uid);
        o.addProperty("nickname", r.nickname);
        o.addProperty("imgPath", r.imgPath);
        o.addProperty("iid", r.interestId);
        return o;
    }

    private Product product(String pid) {
        Product p = pid == null ? null : shop.products.get(pid);
        if (p == null) {
            throw notFound("商品不存在");
        }
        return p;
    }

    private static long uidOrZero(Call call) {
        User u = call.userOrNull();
        return u == null ? 0 : u.id;
    }

    // ------------------------------------------------------------------ home page

    private void home() {
        // ShopFragment.loadHomeData -> BuyData
        on("GET", "/v1/index", new Action() {
            public Reply run(Call call) {
                long uid = uidOrZero(call);
                long now = System.currentTimeMillis();
                JsonObject data = new JsonObject();
                for (Activity a : shop.activities.values()) {
                    if (now < a.endTime) {
                        data.add("juhuasuan", action(call, a.id, a.title, a.desc, a.img, a.beginTime, a.endTime));
                        break;
                    }
                }
                for (JsonObject b : shop.biddingActivities.values()) {
                    long end = 0;
                    for (Auction a : shop.auctions.values()) {
                        if (a.activityId.equals(b.get("id").getAsString())) {
                            end = Math.max(end, a.endTime);
                        }
                    }
                    data.add("jujingpai", action(call, b.get("id").getAsString(), b.get("title").getAsString(),
                            b.get("desc").getAsString(), b.get("img").getAsString(), shop.startTime, end));
                    break;
                }
                data.add("hotProduct", productList(call, shop.seed.getAsJsonArray("hotProducts"), uid, now));
                data.add("like", productList(call, shop.seed.getAsJsonArray("like"), uid, now));
                JsonArray banners = new JsonArray();
                for (JsonElement e : shop.seed.getAsJsonArray("banners")) {
                    JsonObject b = e.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("id", b.get("id").getAsInt());
                    o.addProperty("createTime", shop.startTime);
                    o.addProperty("updateTime", shop.startTime);
                    o.addProperty("action", b.get("action").getAsString());
                    o.addProperty("sort", b.get("sort").getAsInt());
                    o.addProperty("url", image(call, b.get("img").getAsString()));
                    banners.add(o);
                }
                data.add("banner", banners);
                JsonArray brands = new JsonArray();
                for (JsonElement e : shop.seed.getAsJsonArray("bigBrands")) {
                    JsonObject b = e.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("title", b.get("title").getAsString());
                    o.addProperty("subTitle", b.get("subTitle").getAsString());
                    o.addProperty("imgUrl", image(call, b.get("img").getAsString()));
                    o.addProperty("productId", b.get("productId").getAsString());
                    brands.add(o);
                }
                data.add("bigBrand", brands);
                return ok(data);
            }
        });
    }

    private JsonObject action(Call call, String id, String title, String desc, String img, long begin, long end) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", title);
        o.addProperty("desc", desc);
        o.addProperty("status", System.currentTimeMillis() < end ? 1 : 0);
        o.addProperty("createTime", shop.startTime);
        o.addProperty("updateTime", shop.startTime);
        o.addProperty("beginTime", begin);
        o.addProperty("endTime", end);
        o.addProperty("imgUrl", image(call, img));
        return o;
    }

    private JsonArray productList(Call call, JsonArray pids, long uid, long now) {
        JsonArray a = new JsonArray();
        for (JsonElement e : pids) {
            Product p = shop.products.get(e.getAsString());
            if (p != null) {
                a.add(product(call, p, uid, now));
            }
        }
        return a;
    }

    // ------------------------------------------------------------------ catalogue

    private void catalogue() {
        // FilterActivity -> FilterData
        on("GET", "/v1/products/category", new Action() {
            public Reply run(Call call) {
                JsonArray a = new JsonArray();
                for (JsonObject c : shop.categories.values()) {
                    JsonObject o = c.deepCopy();
                    o.addProperty("status", 1);
                    o.addProperty("createTime", shop.startTime);
                    o.addProperty("updateTime", shop.startTime);
                    a.add(o);
                }
                return ok(a);
            }
        });
        // ProductListActivity (SearchCondition.getQueryMap: page, size, sortNum, categoryId) -> ProductData
        on("GET", "/v1/products", new Action() {
            public Reply run(Call call) {
                return ok(findProducts(call, null));
            }
        });
        // ProductListActivity after SearchActivity (the same map plus keyword) -> ProductData
        on("GET", "/v1/products/search", new Action() {
            public Reply run(Call call) {
                String keyword = call.param("keyword");
                if (keyword == null || keyword.trim().isEmpty()) {
                    throw refuse("请输入搜索内容");
                }
                return ok(findProducts(call, keyword.trim()));
            }
        });
        // ProductDetailActivity -> ProductDetail (with the customer-service contact)
        on("GET", "/v1/products/{productId}", new Action() {
            public Reply run(Call call) {
                Product p = product(call.param("productId"));
                JsonObject o = product(call, p, uidOrZero(call), System.currentTimeMillis());
                o.add("customer", customer());
                return ok(o);
            }
        });
        // ProductDetailActivity (share card, QR poster) -> ResponseData<String>
        on("GET", "/v1/products/share/{productId}", new Action() {
            public Reply run(Call call) {
                Product p = product(call.param("productId"));
                String host = call.header("Host");
                return ok(new JsonPrimitive("http://" + (host == null ? "" : host) + "/share/products/" + p.pid));
            }
        });
        // ProductDetailActivity.toggleCollect -> ProductDetail: adds or removes a favourite
        on("POST", "/v2/products/{productId}", new Action() {
            public Reply run(Call call) {
                User user = call.user();
                Product p = product(call.param("productId"));
                boolean now = shop.toggleFavourite(user.id, p.pid);
                return new Reply(now ? "收藏成功" : "已取消收藏",
                        product(call, p, user.id, System.currentTimeMillis()));
            }
        });
    }

    /** Filters by category (and the ones under it) and keyword, sorts by sortNum, pages. */
    private JsonArray findProducts(Call call, String keyword) {
        final long now = System.currentTimeMillis();
        long uid = uidOrZero(call);
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("size", 20));
        int cid = call.intParam("categoryId", 0);
        Set<Integer> cids = cid == 0 ? null : shop.categoryTree(cid);
        List<Product> found = new ArrayList<Product>();
        for (Product p : shop.products.values()) {
            if (cids != null && !cids.contains(p.cid)) {
                continue;
            }
            if (keyword != null && !p.title.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))
                    && !p.describe.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                continue;
            }
            found.add(p);
        }
        // sortNum: 0 the shop's order, 1 price rising, 2 price falling.
        final int sort = call.intParam("sortNum", 0);
        if (sort == 1 || sort == 2) {
            Collections.sort(found, new Comparator<Product>() {
                public int compare(Product a, Product b) {
                    int c = Double.compare(shop.price(a, now), shop.price(b, now));
                    return sort == 1 ? c : -c;
                }
            });
        }
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            a.add(product(call, found.get(i), uid, now));
        }
        return a;
    }

    // ------------------------------------------------------------------ carts

    private JsonArray cartJson(Call call, long uid) {
        long now = System.currentTimeMillis();
        JsonArray a = new JsonArray();
        for (CartItem item : shop.cart(uid)) {
            Product p = shop.products.get(item.pid);
            JsonObject o = new JsonObject();
            o.addProperty("cartId", item.cartId);
            o.addProperty("uid", uid);
            o.addProperty("pid", p.pid);
            o.addProperty("pname", p.title);
            o.addProperty("pimg", image(call, p.img));
            o.addProperty("shoppingNum", item.num);
            o.addProperty("createTime", item.createTime);
            o.addProperty("updateTime", item.updateTime);
            o.addProperty("pprice", shop.price(p, now));
            o.addProperty("expressMoney", p.expressMoney);
            a.add(o);
        }
        return a;
    }

    private void carts() {
        // CartActivity -> CartData
        on("GET", "/v1/carts", new Action() {
            public Reply run(Call call) {
                return ok(cartJson(call, call.user().id));
            }
        });
        // ProductDetailActivity "加入购物车": one more piece
        on("POST", "/v1/carts/{productId}", new Action() {
            public Reply run(Call call) {
                User user = call.user();
                Product p = product(call.param("productId"));
                CartItem item = shop.cartItem(user.id, p.pid);
                if ((item == null ? 0 : item.num) + 1 > p.stock) {
                    throw refuse("库存不足");
                }
                shop.addToCart(user.id, p.pid, 1);
                return new Reply("已加入购物车", cartJson(call, user.id));
            }
        });
        // CartActivity swipe
        on("DELETE", "/v1/carts/{productId}", new Action() {
            public Reply run(Call call) {
                User user = call.user();
                if (!shop.removeFromCart(user.id, call.param("productId"))) {
                    throw notFound("购物车中没有该商品");
                }
                return new Reply("已删除", cartJson(call, user.id));
            }
        });
        // CartActivity +/-: the new count
        on("PUT", "/v1/carts/{productId}/{count}", new Action() {
            public Reply run(Call call) {
                User user = call.user();
                CartItem item = shop.cartItem(user.id, call.param("productId"));
                if (item == null) {
                    throw notFound("购物车中没有该商品");
                }
                int count = call.intParam("count", 0);
                if (count < 1) {
                    throw refuse("数量不能少于1件");
                }
                if (count > shop.products.get(item.pid).stock) {
                    throw refuse("库存不足");
                }
                shop.addToCart(user.id, item.pid, count - item.num);
                return new Reply("修改成功", cartJson(call, user.id));
            }
        });
    }

    // ------------------------------------------------------------------ addresses and areas

    private static JsonObject addressJson(Address a) {
        JsonObject o = a.fields.deepCopy();
        o.addProperty("id", a.id);
        o.addProperty("isDefault", a.isDefault ? 1 : 0);
        return o;
    }

    private JsonArray addressList(long uid) {
        JsonArray a = new JsonArray();
        for (Address address : shop.addresses(uid)) {
            a.add(addressJson(address));
        }
        return a;
    }

    private static String text(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static int number(JsonObject body, String key) {
        JsonElement e = body.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : (int) e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** Checks an address form (Address.getAddressMap) and names its area from the area tree. */
    private JsonObject addressFields(Call call) {
        JsonElement json = call.json();
        if (json == null || !json.isJsonObject()) {
            throw refuse("地址内容为空");
        }
        JsonObject body = json.getAsJsonObject();
        String receiver = text(body, "receiverName");
        String mobile = text(body, "mobile");
        String street = text(body, "address");
        if (receiver.isEmpty()) {
            throw refuse("联系人不能为空！");
        }
        if (!mobile.matches("\\+?[0-9][0-9 -]{4,19}")) {
            throw refuse("电话号码不正确");
        }
        if (street.isEmpty()) {
            throw refuse("详细地址不能为空！");
        }
        JsonObject province = area(shop.seed.getAsJsonArray("areas"), number(body, "provinceId"));
        JsonObject city = province == null ? null : area(province.getAsJsonArray("subArea"), number(body, "cityId"));
        JsonObject district = city == null ? null : area(city.getAsJsonArray("subArea"), number(body, "areaId"));
        if (district == null) {
            throw refuse("请选择所在地区");
        }
        JsonObject o = new JsonObject();
        o.addProperty("receiverName", receiver);
        o.addProperty("mobile", mobile);
        o.addProperty("provinceId", province.get("id").getAsInt());
        o.addProperty("provinceName", province.get("name").getAsString());
        o.addProperty("cityId", city.get("id").getAsInt());
        o.addProperty("cityName", city.get("name").getAsString());
        o.addProperty("areaId", district.get("id").getAsInt());
        o.addProperty("areaName", district.get("name").getAsString());
        o.addProperty("address", street);
        o.addProperty("isDefault", number(body, "isDefault"));
        return o;
    }

    private static JsonObject area(JsonArray list, int id) {
        if (list == null) {
            return null;
        }
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Address ownAddress(Call call, User user, String param) {
        long id;
        try {
            id = Long.parseLong(call.param(param, "0"));
        } catch (NumberFormatException e) {
            id = 0;
        }
        Address a = shop.address(id);
        if (a == null || a.uid != user.id) {
            throw notFound("地址不存在");
        }
        return a;
    }

    private void addresses() {
        // AddressActivity -> AddressData
        on("GET", "/v1/address", new Action() {
            public Reply run(Call call) {
                return ok(addressList(call.user().id));
            }
        });
        // NewAddressActivity.addAddress (body Address.getAddressMap)
        on("POST", "/v1/address", new Action() {
            public Reply run(Call call) {
                User user = call.user();
                shop.addAddress(user.id, addressFields(call));
                return new Reply("添加成功", addressList(user.id));
            }
        });
        on("PUT", "/v1/address/{addressId}", new Action() {
            public Reply run(Call call) {
                User user = call.user();
                Address a = ownAddress(call, user, "addressId");
                JsonObject fields = addressFields(call);
                a.fields = fields;
                if (fields.get("isDefault").getAsInt() == 1) {
                    shop.makeDefault(a);
                }
                return new Reply("修改成功", addressList(user.id));
            }
        });
        on("DELETE", "/v1/address/{addressId}", new Action() {
            public Reply run(Call call) {
                User user = call.user();
                shop.removeAddress(ownAddress(call, user, "addressId"));
                return new Reply("删除成功", addressList(user.id));
            }
        });
        // AddressActivity.setDefault (a GET that changes the default)
        on("GET", "/v1/address/{addressId}/defaultAddress/modify", new Action() {
            public Reply run(Call call) {
                User user = call.user();
                shop.makeDefault(ownAddress(call, user, "addressId"));
                return new Reply("设置成功", addressList(user.id));
            }
        });
        // SubmitOrderActivity.loadDefaultAddress -> {data: Address or null}
        on("GET", "/v1/address/defaultAddress", new Action() {
            public Reply run(Call call) {
                Address a = shop.defaultAddress(call.user().id);
                return ok(a == null ? null : addressJson(a));
            }
        });
        // NewAddressActivity.loadAreas: 0 = the whole tree, else the area's children
        on("GET", "/v1/areas/{areaId}", new Action() {
            public Reply run(Call call) {
                int id = call.intParam("areaId", 0);
                if (id == 0) {
                    return ok(shop.seed.getAsJsonArray("areas").deepCopy());
                }
                JsonObject found = findArea(shop.seed.getAsJsonArray("areas"), id);
                if (found == null) {
                    throw notFound("地区不存在");
                }
                return ok(found.has("subArea") ? found.getAsJsonArray("subArea").deepCopy() : new JsonArray());
            }
        });
    }

    private static JsonObject findArea(JsonArray list, int id) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsInt() == id) {
                return o;
            }
            if (o.has("subArea")) {
                JsonObject sub = findArea(o.getAsJsonArray("subArea"), id);
                if (sub != null) {
                    return sub;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ coupons

    private static JsonObject couponJson(Coupon c, long validStart) {
        JsonObject o = new JsonObject();
        o.addProperty("couponId", c.couponId);
        o.addProperty("couponName", c.couponName);
        o.addProperty("couponDes", c.couponDes);
        o.addProperty("couponMoney", c.couponMoney);
        o.addProperty("spendMoney", c.spendMoney);
        o.addProperty("couponType", c.couponType);
        o.addProperty("createTime", c.createTime);
        o.addProperty("updateTime", c.createTime);
        o.addProperty("dataFlag", 1);
        o.addProperty("sendNum", c.sendNum);
        o.addProperty("receiveNum", c.receiveNum);
        o.addProperty("sendStartTime", c.sendStartTime);
        o.addProperty("sendEndTime", c.sendEndTime);
        o.addProperty("validStartTime", validStart);
        o.addProperty("validEndTime", validStart + c.validDays * 86400000L);
        return o;
    }

    private void coupons() {
        // CouponActivity: the coupons one can still draw
        on("GET", "/v1/coupons", new Action() {
            public Reply run(Call call) {
                long now = System.currentTimeMillis();
                JsonArray a = new JsonArray();
                for (Coupon c : shop.coupons.values()) {
                    if (now >= c.sendStartTime && now < c.sendEndTime && c.receiveNum < c.sendNum) {
                        a.add(couponJson(c, now));
                    }
                }
                return ok(a);
            }
        });
        on("POST", "/v1/coupons/{couponsId}/draw", new Action() {
            public Reply run(Call call) {
                User user = call.user();
                long now = System.currentTimeMillis();
                Coupon c = shop.coupons.get(call.param("couponsId"));
                if (c == null) {
                    throw notFound("优惠券不存在");
                }
                if (shop.drawnCoupon(user.id, c.couponId) != null) {
                    throw refuse("您已领取过该优惠券");
                }
                if (now >= c.sendEndTime || c.receiveNum >= c.sendNum) {
                    throw refuse("优惠券已领完");
                }
                shop.draw(user.id, c, now);
                return new Reply("领取成功", null);
            }
        });
        // SubmitOrderActivity.loadCoupons: the user's usable coupons
        on("GET", "/v1/coupons/drawList", new Action() {
            public Reply run(Call call) {
                long now = System.currentTimeMillis();
                JsonArray a = new JsonArray();
                for (DrawnCoupon d : shop.usableCoupons(call.user().id, now)) {
                    a.add(couponJson(d.coupon, d.drawTime));
                }
                return ok(a);
            }
        });
    }

    // ------------------------------------------------------------------ 聚划算 and 聚竞拍

    /** core/bean/ActionProduct. */
    private JsonObject actionProduct(Call call, String id, String aid, Product p, Double activityPrice,
                                     Double beginPrice, Double stepPrice) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("aid", aid);
        o.addProperty("pid", p.pid);
        o.addProperty("pTitle", p.title);
        o.addProperty("pImg", image(call, p.img));
        o.addProperty("pOriginalPrice", p.originalPrice);
        o.addProperty("pSalesPrice", p.salesPrice);
        if (activityPrice != null) {
            o.addProperty("pActivityPrice", activityPrice);
        }
        if (beginPrice != null) {
            o.addProperty("beginPrice", beginPrice);
            o.addProperty("stepPrice", stepPrice);
        }
        o.addProperty("createTime", shop.startTime);
        o.addProperty("updateTime", shop.startTime);
        return o;
    }

    private String bidderName(User user) {
        List<Role> roles = store.rolesOf(user.id);
        if (!roles.isEmpty() && roles.get(0).nickname != null) {
            return roles.get(0).nickname;
        }
        return user.loginName != null ? user.loginName : AccountRoutes.GUEST_NICKNAME;
    }

    private Auction auction(String id) {
        Auction a = id == null ? null : shop.auctions.get(id);
        if (a == null) {
            throw notFound("竞拍不存在");
        }
        return a;
    }

    private JsonObject auctionDetail(Call call, Auction a, long now) {
        Product p = shop.products.get(a.pid);
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(a.id));
        o.addProperty("aid", Integer.parseInt(a.activityId));
        o.addProperty("pid", p.pid);
        o.addProperty("pTitle", p.title);
        o.addProperty("pImg", image(call, p.img));
        o.addProperty("pSalesPrice", moneyText(p.salesPrice));
        o.addProperty("ppOriginalPricpOriginalPrice", moneyText(p.originalPrice));
        o.addProperty("beginPrice", moneyText(a.beginPrice));
        o.addProperty("currentPrice", moneyText(a.currentPrice()));
        o.addProperty("stepPrice", moneyText(a.stepPrice));
        o.addProperty("beginTime", a.beginTime);
        o.addProperty("endTime", a.endTime);
        o.addProperty("createTime", a.createTime);
        o.addProperty("updateTime", a.bids.isEmpty() ? a.createTime : a.bids.get(a.bids.size() - 1).time);
        JsonArray history = new JsonArray();
        for (int i = a.bids.size() - 1; i >= 0; i--) {
            history.add(bidJson(a.bids.get(i), now));
        }
        o.add("mkUserBiddingInfoList", history);
        return o;
    }

    private JsonObject bidJson(Bid b, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("bid", Integer.parseInt(b.auction.id));
        o.addProperty("pid", Integer.parseInt(b.auction.pid));
        o.addProperty("uid", b.uid);
        o.addProperty("username", b.username);
        o.addProperty("price", moneyText(b.price));
        o.addProperty("message", b.message);
        o.addProperty("status", shop.bidStatus(b, now));
        o.addProperty("isPay", paidClaim(b) ? 1 : 0);
        o.addProperty("createTime", b.time);
        o.addProperty("updateTime", b.time);
        return o;
    }

    private boolean paidClaim(Bid b) {
        Order o = shop.order(b.orderId);
        return o != null && o.status != ShopStore.UNPAID && o.status != ShopStore.CLOSED;
    }

    private void auctions() {
        // ProductListActivity (聚划算, "data" = the activity id)
        on("GET", "/v1/activity/{activityId}", new Action() {
            public Reply run(Call call) {
                Activity a = shop.activities.get(call.param("activityId"));
                if (a == null) {
                    throw notFound("活动不存在");
                }
                JsonArray list = new JsonArray();
                if (System.currentTimeMillis() < a.endTime) {
                    for (Map.Entry<String, Double> e : a.prices.entrySet()) {
                        Product p = shop.products.get(e.getKey());
                        list.add(actionProduct(call, p.pid, a.id, p, e.getValue(), null, null));
                    }
                }
                return ok(list);
            }
        });
        // ProductListActivity type 1 (聚竞拍): the auctions of the entry; id = the auction id
        on("GET", "/v1/bidding/{activityId}", new Action() {
            public Reply run(Call call) {
                String activityId = call.param("activityId");
                if (!shop.biddingActivities.containsKey(activityId)) {
                    throw notFound("活动不存在");
                }
                long now = System.currentTimeMillis();
                JsonArray list = new JsonArray();
                for (Auction a : shop.auctions.values()) {
                    if (a.activityId.equals(activityId) && a.running(now)) {
                        Product p = shop.products.get(a.pid);
                        list.add(actionProduct(call, a.id, a.activityId, p, null, a.beginPrice, a.stepPrice));
                    }
                }
                return ok(list);
            }
        });
        // AuctionActivity -> AuctionData
        on("GET", "/v1/bidding/detail/{bid}", new Action() {
            public Reply run(Call call) {
                return ok(auctionDetail(call, auction(call.param("bid")), System.currentTimeMillis()));
            }
        });
        // AuctionActivity.submitBid: one step above the current price (the first bid takes the
        // begin price)
        on("POST", "/v1/bidding/auction", new Action() {
            public Reply run(Call call) {
                User user = call.user();
                Auction a = auction(call.param("bid"));
                long now = System.currentTimeMillis();
                if (!a.running(now)) {
                    throw refuse("竞拍已结束");
                }
                if (!a.bids.isEmpty() && a.bids.get(a.bids.size() - 1).uid == user.id) {
                    throw refuse("您当前已领先，无需加价");
                }
                Bid b = shop.placeBid(a, user.id, bidderName(user), call.param("message", ""), now);
                return new Reply("出价成功，当前价" + moneyText(b.price) + "元", auctionDetail(call, a, now));
            }
        });
        // ProductListActivity type 3 (我的竞拍): the user's latest bid on each auction
        on("GET", "/v1/bidding/list", new Action() {
            public Reply run(Call call) {
                User user = call.user();
                long now = System.currentTimeMillis();
                JsonArray list = new JsonArray();
                for (Bid b : shop.latestBidsOf(user.id)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", String.valueOf(b.id));
                    o.addProperty("status", shop.bidStatus(b, now));
                    o.addProperty("price", b.price);
                    o.addProperty("isPay", paidClaim(b) ? 1 : 0);
                    o.add("product", product(call, shop.products.get(b.auction.pid), user.id, now));
                    list.add(o);
                }
                return ok(list);
            }
        });
        // SubmitOrderActivity.submitAuctionOrder: the order that claims a won auction
        on("POST", "/v1/bidding/createBiddingOrder", new Action() {
            public Reply run(Call call) {
                User user = call.user();
                long now = System.currentTimeMillis();
                Bid b;
                try {
                    b = shop.bid(Long.parseLong(call.param("id", "0")));
                } catch (NumberFormatException e) {
                    b = null;
                }
                if (b == null || b.uid != user.id) {
                    throw notFound("竞拍记录不存在");
                }
                if (shop.bidStatus(b, now) != ShopStore.BID_WON) {
                    throw refuse(now < b.auction.endTime ? "竞拍尚未结束" : "您未拍得该商品");
                }
                Order existing = shop.order(b.orderId);
                if (existing != null && existing.status != ShopStore.CLOSED) {
                    if (existing.status != ShopStore.UNPAID) {
                        throw refuse("该商品已领取");
                    }
                    return ok(new JsonPrimitive(existing.oid));
                }
                Address address = ownAddress(call, user, "addressId");
                Order o = shop.newOrder(user.id, shipping(address), now);
                o.bid = b;
                Product p = shop.products.get(b.auction.pid);
                o.expressMoney = p.expressMoney;
                shop.addItem(o, p, b.price, 1);
                b.orderId = o.oid;
                return ok(new JsonPrimitive(o.oid));
            }
        });
    }

    // ------------------------------------------------------------------ orders

    private static JsonObject shipping(Address a) {
        JsonObject f = a.fields;
        JsonObject o = new JsonObject();
        o.addProperty("receiverName", f.get("receiverName").getAsString());
        o.addProperty("receiverMobile", f.get("mobile").getAsString());
        o.addProperty("receiverState", f.get("provinceName").getAsString());
        o.addProperty("receiverCity", f.get("cityName").getAsString());
        o.addProperty("receiverDistrict", f.get("areaName").getAsString());
        o.addProperty("receiverAddress", f.get("address").getAsString());
        return o;
    }

    private static String statusText(int status) {
        switch (status) {
            case ShopStore.UNPAID:
                return "待付款";
            case ShopStore.PAID:
                return "待发货";
            case ShopStore.SHIPPED:
                return "待收货";
            case ShopStore.DONE:
                return "已完成";
            case ShopStore.CLOSED:
                return "已关闭";
            default:
                return "已退款";
        }
    }

    /** OrderData.DataBean. */
    private JsonObject orderJson(Call call, Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("oid", o.oid);
        j.addProperty("sn", o.sn);
        j.addProperty("status", o.status);
        j.addProperty("orderStatusStr", statusText(o.status));
        if (o.logisticsCode != null) {
            j.addProperty("logisticsCode", o.logisticsCode);
        }
        j.addProperty("paytype", o.paytype);
        j.addProperty("createTime", o.createTime);
        j.addProperty("sendTime", o.sendTime);
        j.addProperty("endTime", o.endTime);
        j.addProperty("closeTime", o.closeTime);
        j.addProperty("expressMoney", moneyText(o.expressMoney));
        j.add("customer", customer());
        j.add("mkOrderShipping", o.shipping);
        JsonArray items = new JsonArray();
        for (OrderItem item : o.items) {
            JsonObject i = new JsonObject();
            i.addProperty("id", item.id);
            i.addProperty("pid", item.pid);
            i.addProperty("title", item.title);
            i.addProperty("picPath", image(call, item.picPath));
            i.addProperty("price", item.price);
            i.addProperty("num", item.num);
            i.addProperty("refundStatus", item.refundStatus);
            items.add(i);
        }
        j.add("orderItemVOList", items);
        return j;
    }

    private JsonArray orderPage(Call call, List<Order> list, int status) {
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("size", 20));
        List<Order> found = new ArrayList<Order>();
        for (Order o : list) {
            if (status == -1 || o.status == status) {
                found.add(o);
            }
        }
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            a.add(orderJson(call, found.get(i)));
        }
        return a;
    }

    private Order ownOrder(Call call, User user, String param) {
        Order o = shop.order(call.param(param));
        if (o == null || o.uid != user.id) {
            throw notFound("订单不存在");
        }
        return o;
    }

    private void orders() {
        // SubmitOrderActivity.submitNormalOrder: {orderProductDTOList:[{productId, productNum}],
        // addressId, couponId} -> {data: the order id}
        on("POST", "/v1/orders/buyer", new Action() {
            public Reply run(Call call) {
                return createOrder(call);
            }
        });
        // OrderListActivity: -1 all, else the status
        on("GET", "/v1/orders/buyer/{orderStatus}", new Action() {
            public Reply run(Call call) {
                User user = call.user();
                return ok(orderPage(call, shop.ordersOf(user.id, false), call.intParam("orderStatus", -1)));
            }
        });
        on("GET", "/v1/orders/buyer/{orderId}/detail", new Action() {
            public Reply run(Call call) {
                return ok(orderJson(call, ownOrder(call, call.user(), "orderId")));
            }
        });
        on("PUT", "/v1/orders/buyer/{orderId}/cancel", new Action() {
            public Reply run(Call call) {
                Order o = ownOrder(call, call.user(), "orderId");
                if (o.status != ShopStore.UNPAID) {
                    throw refuse("只有待付款的订单可以取消");
                }
                closeUnpaid(o, System.currentTimeMillis());
                return new Reply("订单已取消", null);
            }
        });
        // "cinfirm" is the path the app sends
        on("PUT", "/v1/orders/buyer/{orderId}/cinfirm", new Action() {
            public Reply run(Call call) {
                Order o = ownOrder(call, call.user(), "orderId");
                if (o.status != ShopStore.SHIPPED) {
                    throw refuse("订单尚未发货");
                }
                long now = System.currentTimeMillis();
                o.status = ShopStore.DONE;
                o.endTime = now;
                shop.trace(o.logisticsCode, "已签收，买家确认收货", now);
                return new Reply("已确认收货", null);
            }
        });
        // OrderRefundActivity: keyed by the order item; {refundReason, refundRemark, type}
        on("PUT", "/v1/orders/buyer/{orderDetailId}/refund", new Action() {
            public Reply run(Call call) {
                User user = call.user();
                OrderItem item = shop.orderItem(call.param("orderDetailId"));
                if (item == null || item.order.uid != user.id) {
                    throw notFound("订单商品不存在");
                }
                if (item.order.status != ShopStore.PAID) {
                    throw refuse("该订单当前不能申请退款");
                }
                if (item.refundStatus != ShopStore.REFUND_NONE) {
                    throw refuse("该商品已申请过退款");
                }
                JsonElement json = call.json();
                JsonObject body = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
                String reason = text(body, "refundReason");
                if (reason.isEmpty()) {
                    throw refuse("请填写退款原因");
                }
                shop.newRefund(item, reason, text(body, "refundRemark"), System.currentTimeMillis());
                return new Reply("退款申请已提交", null);
            }
        });
        on("GET", "/v1/orders/buyer/refundList", new Action() {
            public Reply run(Call call) {
                return ok(refundPage(call, shop.refundsOf(call.user().id, false)));
            }
        });
        // The carriers (ShipmentDialog)
        on("GET", "/v1/kuaidi", new Action() {
            public Reply run(Call call) {
                return ok(shop.seed.getAsJsonArray("kuaidi").deepCopy());
            }
        });
        // LogisticsActivity, OrderDetailActivity: the trace of a shipment, newest first
        on("GET", "/v1/kuaidi/{kuaidiCode}", new Action() {
            public Reply run(Call call) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                JsonArray a = new JsonArray();
                for (Trace t : shop.traceOf(call.param("kuaidiCode"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("status", t.status);
                    o.addProperty("time", f.format(new Date(t.time)));
                    a.add(o);
                }
                return ok(a);
            }
        });
    }

    private Reply createOrder(Call call) {
        User user = call.user();
        long now = System.currentTimeMillis();
        JsonElement json = call.json();
        if (json == null || !json.isJsonObject()) {
            throw refuse("订单内容为空");
        }
        JsonObject body = json.getAsJsonObject();
        JsonElement list = body.get("orderProductDTOList");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            throw refuse("请选择商品");
        }
        Address address = shop.address(number(body, "addressId"));
        if (address == null || address.uid != user.id) {
            throw refuse("请填写收货地址");
        }
        Map<Product, Integer> wanted = new LinkedHashMap<Product, Integer>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject line = e.getAsJsonObject();
            Product p = shop.products.get(text(line, "productId"));
            int num = number(line, "productNum");
            if (p == null) {
                throw notFound("商品不存在");
            }
            if (num < 1) {
                throw refuse("商品数量不正确");
            }
            int total = (wanted.containsKey(p) ? wanted.get(p) : 0) + num;
            if (total > p.stock) {
                throw refuse(p.title + " 库存不足");
            }
            wanted.put(p, total);
        }
        BigDecimal goods = BigDecimal.ZERO;
        double postage = 0;
        for (Map.Entry<Product, Integer> e : wanted.entrySet()) {
            goods = goods.add(BigDecimal.valueOf(shop.price(e.getKey(), now)).multiply(BigDecimal.valueOf(e.getValue())));
            postage = Math.max(postage, e.getKey().expressMoney);
        }
        String couponId = text(body, "couponId");
        DrawnCoupon coupon = null;
        if (!couponId.isEmpty() && !"0".equals(couponId)) {
            coupon = shop.drawnCoupon(user.id, couponId);
            if (coupon == null || !shop.usableCoupons(user.id, now).contains(coupon)) {
                throw refuse("优惠券不可用");
            }
            if (goods.doubleValue() < coupon.coupon.spendMoney) {
                throw refuse("未满" + coupon.coupon.spendMoney + "元，不能使用该优惠券");
            }
        }
        Order o = shop.newOrder(user.id, shipping(address), now);
        o.expressMoney = postage;
        for (Map.Entry<Product, Integer> e : wanted.entrySet()) {
            Product p = e.getKey();
            shop.addItem(o, p, shop.price(p, now), e.getValue());
            p.stock -= e.getValue();
            shop.removeFromCart(user.id, p.pid);
        }
        if (coupon != null) {
            coupon.usedByOrder = o.oid;
            o.couponId = coupon.coupon.couponId;
            o.couponMoney = coupon.coupon.couponMoney;
        }
        return new Reply("订单已生成", new JsonPrimitive(o.oid));
    }

    /** An unpaid order closes: its goods go back on the shelf and its coupon can be used again. */
    private void closeUnpaid(Order o, long now) {
        o.status = ShopStore.CLOSED;
        o.closeTime = now;
        if (o.bid == null) {
            for (OrderItem item : o.items) {
                Product p = shop.products.get(item.pid);
                if (p != null) {
                    p.stock += item.num;
                }
            }
        }
        if (o.couponId != null) {
            DrawnCoupon d = shop.drawnCoupon(o.uid, o.couponId);
            if (d != null && o.oid.equals(d.usedByOrder)) {
                d.usedByOrder = null;
            }
        }
    }

    // ------------------------------------------------------------------ refunds

    private static String refundStatusText(int status) {
        return status == ShopStore.REFUND_OPEN ? "退款中" : status == ShopStore.REFUND_DONE ? "退款成功" : "退款关闭";
    }

    /** RefundData.Refund (with the order it belongs to). */
    private JsonObject refundJson(Call call, Refund r) {
        JsonObject o = new JsonObject();
        o.addProperty("refundId", r.refundId);
        o.addProperty("orderId", r.item.order.oid);
        o.addProperty("type", r.type);
        o.addProperty("outRefundNo", r.outRefundNo);
        o.addProperty("title", r.item.title);
        o.addProperty("picPath", image(call, r.item.picPath));
        o.addProperty("num", r.item.num);
        o.addProperty("price", moneyText(r.item.price));
        o.addProperty("status", r.status);
        o.addProperty("statusStr", refundStatusText(r.status));
        o.addProperty("refundMoney", moneyText(r.refundMoney));
        o.addProperty("refundReason", r.refundReason);
        o.addProperty("createTime", r.createTime);
        if (r.closeDate != null) {
            o.addProperty("closeDate", r.closeDate);
        }
        if (r.refundDate != null) {
            o.addProperty("refundDate", r.refundDate);
        }
        return o;
    }

    private JsonArray refundPage(Call call, List<Refund> list) {
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("size", 20));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            a.add(refundJson(call, list.get(i)));
        }
        return a;
    }

    // ------------------------------------------------------------------ payments

    private Order payable(Call call, User user) {
        Order o = ownOrder(call, user, "orderId");
        if (o.status != ShopStore.UNPAID) {
            throw refuse("该订单不是待付款状态");
        }
        return o;
    }

    private static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void payments() {
        // The app's Alipay SDK is handed this order string; the order is paid on the notify.
        on("POST", "/v1/alipay/appPay/{orderId}", new Action() {
            public Reply run(Call call) {
                Order o = payable(call, call.user());
                Payment p = shop.newPayment(o, ShopStore.PAY_ALI, System.currentTimeMillis());
                String info = "out_trade_no=" + p.tradeNo + "&total_amount=" + moneyText(p.amount)
                        + "&subject=" + o.items.get(0).title + "&timestamp=" + p.createTime;
                // In this stub the sign is a SHA-1 hex digest of the order string itself. Alipay's
                // app order strings instead carry an RSA signature made with the merchant's
                // private key, along with a sign_type field.
                return ok(new JsonPrimitive(info + "&sign=" + sha1(info)));
            }
        });
        // WeixinPay.payWithParams is handed these (WxPay as JSON text)
        on("POST", "/v1/wxpay/appPay/{orderId}", new Action() {
            public Reply run(Call call) {
                Order o = payable(call, call.user());
                Payment p = shop.newPayment(o, ShopStore.PAY_WX, System.currentTimeMillis());
                JsonObject pay = new JsonObject();
                JsonObject settings = shop.seed.has("wxpay") ? shop.seed.getAsJsonObject("wxpay") : new JsonObject();
                pay.addProperty("appid", settings.has("appid") ? settings.get("appid").getAsString() : "");
                pay.addProperty("partnerid", settings.has("partnerid") ? settings.get("partnerid").getAsString() : "");
                pay.addProperty("prepayid", "wx" + p.tradeNo);
                pay.addProperty("noncestr", sha1(p.tradeNo + p.createTime).substring(0, 16));
                pay.addProperty("timestamp", String.valueOf(p.createTime / 1000));
                // In this stub the sign is a SHA-1 of the JSON text, and no package field is set.
                // WeChat Pay's app PayReq instead needs package "Sign=WXPay" and a sign computed
                // over the sorted fields with the merchant's API key.
                pay.addProperty("sign", sha1(pay.toString()));
                return ok(new JsonPrimitive(pay.toString()));
            }
        });
        // 莲花 (User.rechargeCoin) pays at once, ten to the yuan
        on("POST", "/v1/lianhuaPay/appPay/{orderId}", new Action() {
            public Reply run(Call call) {
                User user = call.user();
                Order o = payable(call, user);
                long coins = BigDecimal.valueOf(o.total()).multiply(BigDecimal.TEN)
                        .setScale(0, RoundingMode.CEILING).longValue();
                if (user.rechargeCoin < coins) {
                    throw refuse("莲花不足，需要" + coins + "朵，当前" + user.rechargeCoin + "朵");
                }
                user.rechargeCoin -= coins;
                Payment p = shop.newPayment(o, ShopStore.PAY_LH, System.currentTimeMillis());
                p.paid = true;
                shop.markPaid(o, ShopStore.PAY_LH, p.createTime);
                return new Reply("支付成功", new JsonPrimitive(p.tradeNo));
            }
        });
        // What Alipay's and WeChat's servers call when a payment went through (the stand-ins of
        // the app's SDKs pay nothing, so only a test acting as the provider calls these).
        on("POST", "/v1/alipay/notify", new Action() {
            public Reply run(Call call) {
                return notifyPaid(call, ShopStore.PAY_ALI, "TRADE_SUCCESS".equals(call.param("trade_status")),
                        call.param("total_amount", "0"));
            }
        });
        on("POST", "/v1/wxpay/notify", new Action() {
            public Reply run(Call call) {
                String fen = call.param("total_fee", "0");
                String yuan;
                try {
                    yuan = BigDecimal.valueOf(Long.parseLong(fen)).movePointLeft(2).toPlainString();
                } catch (NumberFormatException e) {
                    yuan = "-1";
                }
                return notifyPaid(call, ShopStore.PAY_WX, "SUCCESS".equals(call.param("result_code")), yuan);
            }
        });
    }

    private Reply notifyPaid(Call call, int channel, boolean success, String amount) {
        Payment p = shop.payment(call.param("out_trade_no"));
        if (p == null || p.channel != channel) {
            throw notFound("交易不存在");
        }
        if (!success) {
            return ok(new JsonPrimitive("fail"));
        }
        BigDecimal sent;
        try {
            sent = new BigDecimal(amount);
        } catch (NumberFormatException e) {
            sent = BigDecimal.valueOf(-1);
        }
        if (sent.compareTo(BigDecimal.valueOf(p.amount)) != 0) {
            throw refuse("金额不符");
        }
        if (!p.paid && p.order.status == ShopStore.UNPAID) {
            p.paid = true;
            shop.markPaid(p.order, channel, System.currentTimeMillis());
        }
        return ok(new JsonPrimitive("success"));
    }

    // ------------------------------------------------------------------ the shop's side

    private User sellerCall(Call call) {
        User user = call.user();
        if (user.id != shop.seller().id) {
            throw new Refusal(403, "您不是该店铺的商家");
        }
        return user;
    }

    private Order shopOrder(Call call, String param) {
        Order o = shop.order(call.param(param));
        if (o == null || o.sellerUid != shop.seller().id) {
            throw notFound("订单不存在");
        }
        return o;
    }

    private void merchant() {
        // MerOrderListActivity: -1 all, 1 to ship
        on("GET", "/v1/orders/business/{orderStatus}", new Action() {
            public Reply run(Call call) {
                User user = sellerCall(call);
                return ok(orderPage(call, shop.ordersOf(user.id, true), call.intParam("orderStatus", -1)));
            }
        });
        on("GET", "/v1/orders/business/refundList", new Action() {
            public Reply run(Call call) {
                return ok(refundPage(call, shop.refundsOf(sellerCall(call).id, true)));
            }
        });
        on("GET", "/v1/orders/business/{orderId}/detail", new Action() {
            public Reply run(Call call) {
                sellerCall(call);
                return ok(orderJson(call, shopOrder(call, "orderId")));
            }
        });
        // ShipmentDialog: logisticsName, logisticsCode in the query
        on("PUT", "/v1/orders/business/{orderId}/affirm", new Action() {
            public Reply run(Call call) {
                sellerCall(call);
                Order o = shopOrder(call, "orderId");
                if (o.status != ShopStore.PAID) {
                    throw refuse("该订单不是待发货状态");
                }
                String name = call.param("logisticsName");
                String code = call.param("logisticsCode");
                if (name == null || code == null) {
                    throw refuse("请填写快递公司和运单号");
                }
                long now = System.currentTimeMillis();
                o.status = ShopStore.SHIPPED;
                o.sendTime = now;
                o.logisticsName = name;
                o.logisticsCode = code;
                shop.trace(code, "【" + name + "】卖家已发货，运单号" + code, now);
                return new Reply("发货成功", null);
            }
        });
        affirmRefund("/v1/alipay/{refundId}/affirmRefund", ShopStore.PAY_ALI);
        affirmRefund("/v1/wxpay/{refundId}/affirmRefund", ShopStore.PAY_WX);
        affirmRefund("/v1/lianhuaPay/{refundId}/affirmRefund", ShopStore.PAY_LH);
    }

    private void affirmRefund(String path, final int channel) {
        on("PUT", path, new Action() {
            public Reply run(Call call) {
                sellerCall(call);
                Refund r = shop.refund(call.param("refundId"));
                if (r == null || r.item.order.sellerUid != shop.seller().id) {
                    throw notFound("退款不存在");
                }
                if (r.status != ShopStore.REFUND_OPEN) {
                    throw refuse("该退款已处理");
                }
                if (r.type != channel) {
                    throw refuse("退款渠道与支付方式不符");
                }
                long now = System.currentTimeMillis();
                r.status = ShopStore.REFUND_DONE;
                r.refundDate = now;
                r.item.refundStatus = ShopStore.REFUND_DONE;
                if (channel == ShopStore.PAY_LH) {
                    User buyer = store.user(r.item.order.uid);
                    buyer.rechargeCoin += BigDecimal.valueOf(r.refundMoney).multiply(BigDecimal.TEN)
                            .setScale(0, RoundingMode.FLOOR).longValue();
                }
                Order o = r.item.order;
                boolean all = true;
                for (OrderItem item : o.items) {
                    all &= item.refundStatus == ShopStore.REFUND_DONE;
                }
                if (all) {
                    o.status = ShopStore.REFUNDED;
                    o.closeTime = now;
                }
                return new Reply("退款成功", null);
            }
        });
    }

    // ------------------------------------------------------------------ core screens (Volley, api host)

    private Role callerRole(Call call, User user) {
        return call.ownRole(user, "rid");
    }

    private void coreScreens(Router router) {
        final CoreUiStore core = CoreUiStore.of(store);
        final String api = AccountRoutes.API;
        // SuggestSubmitActivity (意见反馈): content -> ApiResponse
        router.volley(api, "/v1/app/report", new Handler() {
            public JsonElement handle(Call call) {
                User user = call.user();
                String content = call.param("content");
                if (content == null || content.trim().isEmpty()) {
                    throw ApiError.business("empty_content", "请输入您的意见");
                }
                Role role = store.role(call.baseRoleId());
                core.addFeedback(user.id, role != null && role.uid == user.id ? role.id : 0, content.trim());
                return new JsonObject();
            }
        });
        // HomeActivity.uploadLocation: lat, lng of the caller's role (baseRoleId) -> ApiResponse; kept
        // where the nearby-users list and the radar (People) look for the roles' places
        router.volley(api, "/v1/lbs/nearby_users/create", new Handler() {
            public JsonElement handle(Call call) {
                Role me = call.ownRole(call.user(), "baseRoleId");
                double lat = Double.parseDouble(call.require("lat", "请先定位"));
                double lng = Double.parseDouble(call.require("lng", "请先定位"));
                ChatStore.of(store).places().put(me.id, new double[]{lat, lng, System.currentTimeMillis()});
                return new JsonObject();
            }
        });
        // (/v1/forgetV2/send_code and reset_pwd, which ForgetPwdActivity uses too, are BaseRoutes'.)
        // CollectAddParam (chat messages, cards, images, videos): type, uniqKey, collectCreatorId,
        // collectContent -> CollectAddResponse
        router.volley(api, "/v1/collect/add", new Handler() {
            public JsonElement handle(Call call) {
                User user = call.user();
                Role role = callerRole(call, user);
                int type = call.intParam("type", 0);
                String content = call.param("collectContent");
                if (type == 0 || content == null) {
                    throw ApiError.business("invalid_param", "收藏内容为空");
                }
                String key = call.param("uniqKey", "");
                if (!key.isEmpty() && core.collectByKey(role.id, key) != null) {
                    throw ApiError.business("collected", "已收藏");
                }
                core.addCollect(role.id, call.longParam("collectCreatorId", role.id), type, key, content);
                return new JsonObject();
            }
        });
        // FavoriteActivity.loadCollects: beforeThisTime, iid, contentType -> CollectGetResponse
        router.volley(api, "/v1/collect/get", new Handler() {
            public JsonElement handle(Call call) {
                User user = call.user();
                Role role = store.roleOf(user.id, call.longParam("iid", 0));
                if (role == null) {
                    role = callerRole(call, user);
                }
                JsonArray list = new JsonArray();
                for (CoreUiStore.Collect c : core.collectsOf(role.id, call.longParam("beforeThisTime", Long.MAX_VALUE),
                        call.intParam("contentType", 0), 10)) {
                    Role creator = store.role(c.creatorRoleId);
                    JsonObject o = new JsonObject();
                    o.addProperty("collectId", c.collectId);
                    o.addProperty("collectTime", c.collectTime);
                    o.addProperty("content", c.content);
                    o.addProperty("type", c.type);
                    o.addProperty("creatorName", creator == null ? "" : creator.nickname);
                    o.addProperty("creatorHeadImg", creator == null ? "" : creator.imgPath);
                    list.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("collects", list);
                return o;
            }
        });
        // FavoriteActivity.deleteCollect (collectId) and CardShareDialog (uniqKey)
        router.volley(api, "/v1/collect/delete", new Handler() {
            public JsonElement handle(Call call) {
                User user = call.user();
                CoreUiStore.Collect c = core.collect(call.longParam("collectId", 0));
                if (c == null && call.param("uniqKey") != null) {
                    c = core.collectByKey(callerRole(call, user).id, call.param("uniqKey"));
                }
                Role owner = c == null ? null : store.role(c.roleId);
                if (owner == null || owner.uid != user.id) {
                    throw ApiError.notFound("收藏不存在");
                }
                core.removeCollect(c);
                return new JsonObject();
            }
        });
        // DefaultActionHandler.banUser (action aid 55's 禁言 = status 3, 黑名单 = status 5): baseRoleId
        // (the caller's role), rid (the role banned), status, iid -> ApiResponse
        router.volley(api, "/v1/users/ban", new Handler() {
            public JsonElement handle(Call call) {
                Role me = call.ownRole(call.user(), "baseRoleId");
                Role banned = store.role(call.longParam("rid", 0));
                if (banned == null || banned.id == me.id) {
                    throw ApiError.notFound("用户不存在");
                }
                int status = call.intParam("status", 0);
                if (status != 3 && status != 5) {
                    throw ApiError.business("invalid_param", "参数错误: status");
                }
                if (!core.ban(me.id, banned.id, status)) {
                    throw ApiError.business("banned", "已经处理过了");
                }
                return new JsonObject();
            }
        });
        // CommonLikeActivity (likers of a note, mate, video ...): keyPoint, pageNum -> PraiseGetListResponse
        // {praiseInfos: [PraiseRole]}, from the praises /v1/comn/praise records (OutdoorsStore)
        router.volley(api, "/v1/praise/get/list", new Handler() {
            public JsonElement handle(Call call) {
                call.user();
                String keyPoint = call.require("keyPoint", "参数错误: keyPoint");
                int page = Math.max(1, call.intParam("pageNum", 1));
                List<Long> praisers = com.zenvolio.stub.server.store.OutdoorsStore.of(store).praisesOf(keyPoint);
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * 20; i < praisers.size() && i < page * 20; i++) {
                    Role r = store.role(praisers.get(i));
                    if (r == null) {
                        continue;
                    }
                    Interest interest = store.interest(r.interestId);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", r.id);
                    o.addProperty("iid", r.interestId);
                    o.addProperty("iname", interest == null ? "" : interest.iname);
                    o.addProperty("name", r.nickname);
                    o.addProperty("imgPath", r.imgPath);
                    o.addProperty("sex", r.sex);
                    list.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("praiseInfos", list);
                return o;
            }
        });
        // TagsEditActivity.loadProfileTags: rid, iid -> ret (the interest's tags), ret1 (the role's)
        router.volley(api, "/v1/interest/interest/get/tags/with/role/v2", new Handler() {
            public JsonElement handle(Call call) {
                call.user();
                Role role = store.role(call.longParam("rid", 0));
                if (role == null) {
                    throw ApiError.notFound("角色不存在");
                }
                Interest interest = store.interest(call.longParam("iid", role.interestId));
                if (interest == null) {
                    throw ApiError.business("interest_not_found", "兴趣不存在");
                }
                JsonArray all = new JsonArray();
                for (JsonElement g : interest.tagGroups()) {
                    JsonObject group = g.getAsJsonObject();
                    if (group.has("tags")) {
                        for (JsonElement t : group.getAsJsonArray("tags")) {
                            all.add(t.getAsString());
                        }
                    }
                }
                JsonArray mine = new JsonArray();
                if (role.tags != null) {
                    for (String t : role.tags.split(",")) {
                        if (!t.trim().isEmpty()) {
                            mine.add(t.trim());
                        }
                    }
                }
                JsonObject o = new JsonObject();
                o.add("ret", all);
                o.add("ret1", mine);
                return o;
            }
        });
        // RecommendProductActivity (RecommendFragment's goods label): RecommendData, the whole body
        // {success, products}: the goods the user has not ordered yet, best sellers first
        router.plain(MALL, "/v1/recommend/getProduct", new Handler() {
            public JsonElement handle(Call call) {
                User user = call.user();
                long now = System.currentTimeMillis();
                java.util.Set<String> bought = new java.util.HashSet<String>();
                for (Order o : shop.ordersOf(user.id, false)) {
                    for (OrderItem item : o.items) {
                        bought.add(item.pid);
                    }
                }
                List<Product> goods = new ArrayList<Product>();
                for (Product p : shop.products.values()) {
                    if (!bought.contains(p.pid)) {
                        goods.add(p);
                    }
                }
                Collections.sort(goods, new Comparator<Product>() {
                    public int compare(Product a, Product b) {
                        return b.sales - a.sales;
                    }
                });
                JsonArray list = new JsonArray();
                for (Product p : goods) {
                    list.add(product(call, p, user.id, now));
                }
                JsonObject o = new JsonObject();
                o.addProperty("success", true);
                o.add("products", list);
                return o;
            }
        });
        // RecommendVideoActivity (视频推荐): RecommendData {success, videos}: the live rooms the server
        // holds (FeedStore), newest first, with their praises and comments
        router.plain(MALL, "/v1/recommend/getVideo", new Handler() {
            public JsonElement handle(Call call) {
                Role me = call.ownRole(call.user(), "rid");
                com.zenvolio.stub.server.store.OutdoorsStore praises = com.zenvolio.stub.server.store.OutdoorsStore.of(store);
                JsonArray list = new JsonArray();
                for (int i = store.feeds.rooms.size() - 1; i >= 0; i--) {
                    com.zenvolio.stub.server.store.FeedStore.Room r = store.feeds.rooms.get(i);
                    String key = "onlineVideo_" + r.roomNo;
                    JsonObject v = new JsonObject();
                    v.addProperty("roomNo", r.roomNo);
                    v.addProperty("rid", r.rid);
                    v.addProperty("title", r.title);
                    v.addProperty("cover", r.cover);
                    v.addProperty("area", r.area);
                    v.addProperty("vsize", r.vsize);
                    v.addProperty("status", r.status);
                    v.addProperty("createTime", r.createTime);
                    Role owner = store.role(r.rid);
                    if (owner != null) {
                        v.addProperty("nickname", owner.nickname);
                        v.addProperty("imgPath", owner.imgPath);
                        v.addProperty("sex", owner.sex);
                    }
                    List<Long> praisers = praises.praisesOf(key);
                    JsonArray roles = new JsonArray();
                    for (Long rid : praisers) {
                        Role p = store.role(rid);
                        if (p != null) {
                            roles.add(Shapes.role(store, p, null));
                        }
                    }
                    v.addProperty("praiseNum", praisers.size());
                    v.addProperty("isPraise", praisers.contains(me.id));
                    v.add("praiseRoles", roles);
                    v.addProperty("commentNum", store.shell.comments(key, null, me.id).size());
                    list.add(v);
                }
                JsonObject o = new JsonObject();
                o.addProperty("success", true);
                o.add("videos", list);
                return o;
            }
        });
        // RecommendVideoActivity's 喜欢 (keyPoint "onlineVideo_<room>") -> ApiResponse; read back by
        // the likers list (/v1/praise/get/list) and getVideo
        router.volley(MALL, "/api/praise", new Handler() {
            public JsonElement handle(Call call) {
                Role me = call.ownRole(call.user(), "rid");
                if (!com.zenvolio.stub.server.store.OutdoorsStore.of(store).praise(call.require("keyPoint", "参数错误: keyPoint"), me.id)) {
                    throw ApiError.business("praised", "已经赞过了");
                }
                return new JsonObject();
            }
        });
        // RecommendFeedActivity (动态推荐): RecommendData {success, feeds}: the newest posts of the
        // caller's world (not those of its clubs), as the timelines shape them
        router.plain(MALL, "/v1/recommend/getFeed", new Handler() {
            public JsonElement handle(Call call) {
                final Role me = call.ownRole(call.user(), "rid");
                List<com.zenvolio.stub.server.store.FeedStore.Post> posts = store.feeds.page(
                        new com.zenvolio.stub.server.store.FeedStore.PostFilter() {
                            public boolean accept(com.zenvolio.stub.server.store.FeedStore.Post p) {
                                Role sender = store.role(p.senderRoleId);
                                return sender != null && sender.interestId == me.interestId && !p.belongClub;
                            }
                        }, 0, 20);
                JsonArray list = new JsonArray();
                for (com.zenvolio.stub.server.store.FeedStore.Post p : posts) {
                    JsonObject f = new JsonObject();
                    f.addProperty("feedId", p.id);
                    f.addProperty("feedType", p.type);
                    f.addProperty("feedContent", p.content);
                    f.addProperty("feedTime", p.time);
                    f.addProperty("feedBelongId", p.belongId);
                    f.addProperty("belongClub", p.belongClub);
                    f.addProperty("phoneType", p.phoneType);
                    f.addProperty("source", p.source);
                    f.addProperty("location", p.location);
                    f.addProperty("forwardNum", p.forwardNum);
                    f.addProperty("praiseNum", p.cheers.size());
                    f.addProperty("relpyNum", store.feeds.comments(p).size());
                    f.addProperty("praiseByMe", p.cheers.containsKey(me.id));
                    f.addProperty("reward", p.reward);
                    f.addProperty("senderId", p.senderRoleId);
                    Role sender = store.role(p.senderRoleId);
                    f.addProperty("senderUid", sender.uid);
                    f.addProperty("senderImg", sender.imgPath);
                    f.addProperty("senderLabel", sender.label);
                    f.addProperty("senderName", sender.nickname);
                    f.addProperty("senderSex", sender.sex);
                    f.addProperty("senderLevel", sender.level);
                    list.add(f);
                }
                JsonObject o = new JsonObject();
                o.addProperty("success", true);
                o.add("feeds", list);
                return o;
            }
        });
        // In-app web pages (H5Activity) of the shop: shop.json "pages"; their buttons talk to the
        // app through the JS bridge (WebViewJavascriptBridge.callHandler).
        router.plain(MALL, "/h5/{page}", new Handler() {
            public JsonElement handle(Call call) {
                JsonObject pages = shop.seed.getAsJsonObject("pages");
                String name = call.param("page");
                JsonObject page = pages == null || name == null ? null : pages.getAsJsonObject(name);
                if (page == null) {
                    call.raw(404, "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
                    return null;
                }
                StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                        .append(page.get("title").getAsString()).append("</title></head><body>")
                        .append(page.get("body").getAsString());
                if (page.has("buttons")) {
                    for (JsonElement b : page.getAsJsonArray("buttons")) {
                        JsonObject button = b.getAsJsonObject();
                        html.append("<button data-handler=\"").append(button.get("handler").getAsString())
                                .append("\" data-msg='").append(button.get("data").toString()).append("'>")
                                .append(button.get("label").getAsString()).append("</button>");
                    }
                }
                html.append("<script>document.addEventListener('click',function(e){var b=e.target;")
                        .append("if(b.dataset&&b.dataset.handler&&window.WebViewJavascriptBridge){")
                        .append("WebViewJavascriptBridge.callHandler(b.dataset.handler,JSON.parse(b.dataset.msg),")
                        .append("function(r){b.setAttribute('data-result',r);});}});</script></body></html>");
                call.raw(200, html.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
                return null;
            }
        });
    }
}
