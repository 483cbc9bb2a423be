package com.zenvolio.stub.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.zenvolio.stub.server.ApiError;
import com.zenvolio.stub.server.Call;
import com.zenvolio.stub.server.Handler;
import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.MallStore;
import com.zenvolio.stub.server.store.MallStore.Address;
import com.zenvolio.stub.server.store.MallStore.BonusBill;
import com.zenvolio.stub.server.store.MallStore.CartItem;
import com.zenvolio.stub.server.store.MallStore.CommissionBill;
import com.zenvolio.stub.server.store.MallStore.Coupon;
import com.zenvolio.stub.server.store.MallStore.CouponKind;
import com.zenvolio.stub.server.store.MallStore.Discount;
import com.zenvolio.stub.server.store.MallStore.Distributor;
import com.zenvolio.stub.server.store.MallStore.Goods;
import com.zenvolio.stub.server.store.MallStore.GoodsType;
import com.zenvolio.stub.server.store.MallStore.Line;
import com.zenvolio.stub.server.store.MallStore.Order;
import com.zenvolio.stub.server.store.MallStore.Trace;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.ShopStore;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Routes of the shopping module: goods, search, cart, addresses, settlement and orders,
 * payment sessions, logistics, coupons and the distributor's account, on the mall host under
 * /api (MallApiUrls.MALL_BASE_URL). Volley replies (flat envelope); the keys are those of the
 * app's Response and bean classes named at each route. Data is kept in MallStore, per role: the
 * role of "rid" (or baseRoleId) must be the caller's.
 */
public class ShoppingRoutes implements Routes {

    static final String MALL = "mall";
    static final String API = "/api";

    private Store store;
    private MallStore mall;

    private interface Fn {
        JsonObject run(Call call);
    }

    private static void volley(Router router, String path, final Fn fn) {
        router.volley(MALL, API + path, new Handler() {
            public JsonElement handle(Call call) {
                return fn.run(call);
            }
        });
    }

    @Override
    public void register(Router router, final Store store) {
        this.store = store;
        this.mall = MallStore.of(store);
        catalogue(router);
        carts(router);
        addresses(router);
        orders(router);
        coupons(router);
        distributors(router);
        // the goods images, drawn as plain squares of one colour each
        router.plain(MALL, mall.imagePath + "{name}", new Handler() {
            public JsonElement handle(Call call) {
                call.raw(200, png(call.param("name")), "image/png");
                return null;
            }
        });
    }

    // ------------------------------------------------------------------ helpers

    private Role role(Call call) {
        return call.ownRole(call.user(), "rid");
    }

    /** The caller's role, refused for the shared guest account (the app asks it to sign in). */
    private Role memberRole(Call call) {
        User user = call.user();
        if (user.isGuest()) {
            throw ApiError.notLoggedIn();
        }
        return call.ownRole(user, "rid");
    }

    private String image(Call call, String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        String host = call.header("Host");
        return "http://" + (host == null ? "" : host) + mall.imagePath + name;
    }

    private static byte[] png(String name) {
        int rgb = 0x404040 | ((name == null ? 0 : name.hashCode()) & 0x7f7f7f);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private Goods goods(long id) {
        Goods g = mall.goods.get(id);
        if (g == null) {
            throw ApiError.business("goods_not_found", "商品不存在");
        }
        return g;
    }

    /** The goods id of a goods code: a plain id, or "id-sharerRid" in base 36 (GoodsIdCodec). */
    private static long goodsIdOf(String code) {
        if (code == null || code.isEmpty()) {
            return 0;
        }
        int dash = code.indexOf('-');
        try {
            return dash < 0 ? Long.parseLong(code) : Long.parseLong(code.substring(0, dash), 36);
        } catch (NumberFormatException e) {
            throw ApiError.business("goods_not_found", "商品不存在");
        }
    }

    private static long sharerOf(String code) {
        int dash = code == null ? -1 : code.indexOf('-');
        if (dash < 0) {
            return 0;
        }
        try {
            return Long.parseLong(code.substring(dash + 1), 36);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static <T> List<T> page(List<T> all, int pageNumber, int pageSize) {
        int from = Math.max(0, (pageNumber - 1) * pageSize);
        if (pageSize <= 0 || from >= all.size()) {
            return from == 0 && pageSize <= 0 ? all : new ArrayList<T>();
        }
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    private static JsonObject one(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    // ------------------------------------------------------------------ shapes

    /** module/shopping/bean/Goods. */
    private JsonObject goodsJson(Call call, Goods g, Role viewer, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        o.addProperty("image", image(call, g.image));
        o.addProperty("price", g.price);
        o.addProperty("realPrice", mall.priceNow(g, now));
        o.addProperty("commission", g.commission);
        o.addProperty("sale_count", g.saleCount);
        o.addProperty("cheer_count", g.cheerCount);
        o.addProperty("type", g.type);
        o.addProperty("isInShop", viewer != null && mall.isDistributor(viewer)
                && mall.distributor(viewer).storeGoods.contains(g.id));
        return o;
    }

    private JsonArray goodsList(Call call, List<Goods> list, Role viewer) {
        long now = System.currentTimeMillis();
        JsonArray a = new JsonArray();
        for (Goods g : list) {
            a.add(goodsJson(call, g, viewer, now));
        }
        return a;
    }

    /** The Address of AddressListResponse: id, name, mobile, address, isDefault, type. */
    private static JsonObject addressJson(Address a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("mobile", a.mobile);
        o.addProperty("address", a.address);
        o.addProperty("isDefault", a.isDefault ? 1 : 0);
        o.addProperty("type", 0);
        return o;
    }

    /** OrderSettleResponse.Coupons. */
    private JsonObject couponJson(Call call, Coupon c, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("code", c.kind.code);
        o.addProperty("name", c.kind.name);
        o.addProperty("desc", c.kind.desc);
        o.addProperty("image", image(call, c.kind.image));
        o.addProperty("type", c.kind.type);
        o.addProperty("status", c.status(now));
        o.addProperty("minusPrice", c.kind.minusPrice);
        o.addProperty("endTime", c.endTime);
        return o;
    }

    /** module/shopping/bean/Order with its GoodsSerial lines. */
    private JsonObject orderJson(Call call, Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("iid", o.iid);
        j.addProperty("rid", o.rid);
        j.addProperty("indent_uid", o.indentUid);
        j.addProperty("name", o.name);
        j.addProperty("phone", o.phone);
        j.addProperty("address", o.address);
        j.addProperty("create_time", o.createTime);
        j.addProperty("status", o.status);
        j.addProperty("end", false);
        j.addProperty("total_price", o.total());
        j.addProperty("goodsTotalPrice", MallStore.round(o.goodsTotal));
        j.addProperty("carriage", o.carriage);
        j.addProperty("remark", o.remark);
        j.addProperty("total_num", o.totalNum());
        j.addProperty("transport_number", o.transportNumber);
        j.addProperty("transport_company", o.transportCompany);
        JsonArray discounts = new JsonArray();
        if (o.coupon != null) {
            JsonObject d = new JsonObject();
            d.addProperty("type", "1");
            d.addProperty("minusPrice", o.couponMinus);
            d.addProperty("desc", o.coupon.kind.name);
            discounts.add(d);
        }
        j.add("discountDesc", discounts);
        JsonArray lines = new JsonArray();
        for (Line l : o.lines) {
            JsonObject s = new JsonObject();
            s.addProperty("goodsId", l.goods.id);
            s.addProperty("goodsName", l.goods.name);
            s.addProperty("image", image(call, l.goods.image));
            s.addProperty("num", l.num);
            s.addProperty("realPrice", l.realPrice);
            s.addProperty("depositPrice", l.depositPrice);
            s.addProperty("property", l.property);
            lines.add(s);
        }
        j.add("property", lines);
        return j;
    }

    // ------------------------------------------------------------------ catalogue

    private void catalogue(Router router) {
        // SortGoodsActivity (iid, rid, typeId) -> SearchGoodsTypeResponse.goods_type
        // [{type_id, name, goods}]: typeId 0 the top types, else the types under it with goods
        volley(router, "/shop/search/goods/type/list", new Fn() {
            public JsonObject run(Call call) {
                Role viewer = role(call);
                long typeId = call.longParam("typeId", 0);
                JsonArray a = new JsonArray();
                for (GoodsType t : mall.typesUnder(typeId)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("type_id", t.id);
                    o.addProperty("name", t.name);
                    if (typeId != 0) {
                        o.add("goods", goodsList(call, mall.goodsOfType(t.id), viewer));
                    }
                    a.add(o);
                }
                return one("goods_type", a);
            }
        });
        // GoodsListFragment.loadGoods (typeId, brandId, sortColum, sortType, pages) -> GoodsListResponse
        volley(router, "/shop/goods/list", new Fn() {
            public JsonObject run(Call call) {
                Role viewer = role(call);
                long typeId = call.longParam("typeId", 0);
                long brandId = call.longParam("brandId", 0);
                List<Goods> list = new ArrayList<Goods>();
                for (Goods g : typeId > 0 ? mall.goodsOfType(typeId) : new ArrayList<Goods>(mall.goods.values())) {
                    if (brandId <= 0 || g.brandId == brandId) {
                        list.add(g);
                    }
                }
                JsonObject o = one("goods_info", goodsList(call, sorted(call, list), viewer));
                if (brandId > 0 && mall.brandImages.containsKey(brandId)) {
                    o.addProperty("brand_image", image(call, mall.brandImages.get(brandId)));
                }
                return o;
            }
        });
        // GoodsListFragment.searchGoods (content, sortColum, sortType, pages) -> SearchGoodsResponse
        volley(router, "/shop/search/goodsInfo", new Fn() {
            public JsonObject run(Call call) {
                Role viewer = role(call);
                String word = call.param("content", "").trim().toLowerCase();
                List<Goods> list = new ArrayList<Goods>();
                for (Goods g : mall.goods.values()) {
                    if (!word.isEmpty() && (g.name.toLowerCase().contains(word) || g.desc.toLowerCase().contains(word)
                            || typeNameMatches(g, word))) {
                        list.add(g);
                    }
                }
                return one("goods_info", goodsList(call, sorted(call, list), viewer));
            }
        });
        // GoodsListFragment.loadHotKeys -> GoodsHotKeyResponse.ret
        volley(router, "/shop/hot/search", new Fn() {
            public JsonObject run(Call call) {
                role(call);
                return one("ret", mall.hotKeysJson());
            }
        });
        // GoodsListFragment.addToStore / removeFromStore (iid, rid, id): the distributor's store
        volley(router, "/shop/little/shop/add", new Fn() {
            public JsonObject run(Call call) {
                return store(call, true);
            }
        });
        volley(router, "/shop/little/shop/delete", new Fn() {
            public JsonObject run(Call call) {
                return store(call, false);
            }
        });
        // PanicBuyActivity (iid, rid, discountId, pages) -> PanicBuyingResponse.secKillGoods
        volley(router, "/shop/list/seckill/goods", new Fn() {
            public JsonObject run(Call call) {
                role(call);
                long now = System.currentTimeMillis();
                JsonArray a = new JsonArray();
                for (Discount d : mall.seckill.values()) {
                    JsonObject o = discountJson(call, d);
                    // status 1 on sale, 3 about to start, 4 over
                    o.addProperty("goodsNum", d.goodsNum);
                    o.addProperty("saleCount", d.sold);
                    o.addProperty("status", now < d.startTime ? 3 : now < d.endTime ? 1 : 4);
                    o.addProperty("strStartTime", String.format("%tF %<tR", d.startTime));
                    o.addProperty("strEndTime", String.format("%tF %<tR", d.endTime));
                    a.add(o);
                }
                return one("secKillGoods", page(toList(a), call.intParam("pageNumber", 1), call.intParam("pageSize", 20)));
            }
        });
        // GroupBuyActivity (iid, rid, discountId) -> GroupBuyingResponse {currentTime, discount}
        volley(router, "/shop/list/groupBuy/goods", new Fn() {
            public JsonObject run(Call call) {
                Role viewer = role(call);
                JsonArray a = new JsonArray();
                for (Discount d : mall.groupBuy.values()) {
                    JsonObject o = discountJson(call, d);
                    int buyers = 0;
                    boolean joined = false;
                    for (Order order : allOrdersOfDiscount(d)) {
                        buyers++;
                        joined |= order.rid == viewer.id;
                    }
                    o.addProperty("buyRoleNum", buyers);
                    o.addProperty("joinGroup", joined);
                    a.add(o);
                }
                JsonObject o = one("discount", a);
                o.addProperty("currentTime", System.currentTimeMillis());
                return o;
            }
        });
        // DownLoadGoodsImageActivity (iid, rid, goodsId) -> DownLoadImagesResponse.ret (image urls)
        volley(router, "/shop/goods/images", new Fn() {
            public JsonObject run(Call call) {
                role(call);
                Goods g = goods(call.longParam("goodsId", 0));
                JsonArray a = new JsonArray();
                a.add(image(call, g.image));
                for (String i : g.images) {
                    a.add(image(call, i));
                }
                return one("ret", a);
            }
        });
    }

    private static List<JsonElement> toList(JsonArray a) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonElement e : a) {
            list.add(e);
        }
        return list;
    }

    private static JsonObject one(String key, List<JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) {
            a.add(e);
        }
        return one(key, a);
    }

    private JsonObject discountJson(Call call, Discount d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("goodsId", d.goods.id);
        o.addProperty("goodsName", d.goods.name);
        o.addProperty("goodsImage", image(call, d.goods.image));
        o.addProperty("goodsPrice", d.goods.realPrice);
        o.addProperty("sellPrice", d.sellPrice);
        o.addProperty("startTime", d.startTime);
        o.addProperty("endTime", d.endTime);
        return o;
    }

    /** The group buy's orders that are paid (and not refunded or deleted). */
    private List<Order> allOrdersOfDiscount(Discount d) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : mall.allOrders()) {
            if (o.discountId == d.id && (o.status == MallStore.PAID || o.status == MallStore.SHIPPED
                    || o.status == MallStore.RECEIVED || o.status == MallStore.COMMENTED)) {
                list.add(o);
            }
        }
        return list;
    }

    private boolean typeNameMatches(Goods g, String word) {
        GoodsType t = mall.types.get(g.typeId);
        return t != null && t.name.toLowerCase().contains(word);
    }

    /** Sorted by sortColum (1 commission, 2 sales, 3 price, 4 likes; else as listed), sortType 1 ascending, and paged. */
    private List<Goods> sorted(Call call, List<Goods> list) {
        final int column = call.intParam("sortColum", 0);
        final boolean asc = "1".equals(call.param("sortType"));
        final long now = System.currentTimeMillis();
        if (column >= 1 && column <= 4) {
            Collections.sort(list, new Comparator<Goods>() {
                public int compare(Goods a, Goods b) {
                    double x = value(a), y = value(b);
                    return asc ? Double.compare(x, y) : Double.compare(y, x);
                }

                private double value(Goods g) {
                    return column == 1 ? g.commission : column == 2 ? g.saleCount
                            : column == 3 ? mall.priceNow(g, now) : g.cheerCount;
                }
            });
        }
        return page(list, call.intParam("pageNumber", 1), call.intParam("pageSize", 10));
    }

    private JsonObject store(Call call, boolean add) {
        Role r = memberRole(call);
        if (!mall.isDistributor(r)) {
            throw ApiError.business("not_distributor", "开店后才能上架商品");
        }
        Goods g = goods(call.longParam("id", 0));
        if (add) {
            mall.distributor(r).storeGoods.add(g.id);
        } else {
            mall.distributor(r).storeGoods.remove(g.id);
        }
        return new JsonObject();
    }

    // ------------------------------------------------------------------ carts

    private void carts(Router router) {
        // ShoppingCartFragment.loadCart (num, queryTime, isLt) -> ShoppingCartResponse.list
        volley(router, "/shop/cart/list", new Fn() {
            public JsonObject run(Call call) {
                Role r = memberRole(call);
                long now = System.currentTimeMillis();
                JsonArray a = new JsonArray();
                for (CartItem c : page(mall.cartOf(r.id), 1, call.intParam("num", 200))) {
                    Goods g = c.goods;
                    JsonObject o = new JsonObject();
                    o.addProperty("viewType", 0);
                    o.addProperty("id", c.id);
                    o.addProperty("goods_id", g.id);
                    o.addProperty("num", c.num);
                    o.addProperty("property", c.property);
                    o.addProperty("status", g.stock > 0 ? 1 : 2);
                    double cut = MallStore.round(c.addedPrice - mall.priceNow(g, now));
                    o.addProperty("cut_price", cut > 0 ? cut : 0);
                    JsonObject info = new JsonObject();
                    info.addProperty("name", g.name);
                    info.addProperty("realPrice", mall.priceNow(g, now));
                    info.addProperty("image", image(call, g.image));
                    info.addProperty("number", g.stock);
                    o.add("goods_info", info);
                    a.add(o);
                }
                return one("list", a);
            }
        });
        // ShoppingCartFragment.updateCartItem (id, goodsId, num, property); without an id the goods
        // go into the cart (the goods page's "add to cart"). More than the stock is refused with
        // ret = the stock, which the cart takes as the new maximum.
        volley(router, "/shop/cart/update", new Fn() {
            public JsonObject run(Call call) {
                Role r = memberRole(call);
                int num = call.intParam("num", 1);
                long id = call.longParam("id", 0);
                CartItem c = id > 0 ? mall.cartItem(id) : null;
                if (id > 0 && (c == null || c.rid != r.id)) {
                    throw ApiError.business("cart_not_found", "购物车中没有该商品");
                }
                Goods g = c != null ? c.goods : goods(call.longParam("goodsId", 0));
                int want = c != null ? num : num + existing(r, g, call.param("property"));
                if (num < 1 || want > g.stock) {
                    // refused, with the stock as ret (the envelope's fields are written here so
                    // that ret goes along)
                    JsonObject refused = new JsonObject();
                    refused.addProperty("success", false);
                    refused.addProperty("errorCode", ApiError.BUSINESS);
                    refused.addProperty("subCode", "stock_not_enough");
                    refused.addProperty("msg", "库存不足");
                    refused.addProperty("subMsg", "库存不足");
                    refused.addProperty("ret", String.valueOf(g.stock));
                    return refused;
                }
                if (c != null) {
                    c.num = num;
                } else {
                    c = mall.addToCart(r.id, g, num, call.param("property"), System.currentTimeMillis());
                }
                return one("ret", new com.google.gson.JsonPrimitive(String.valueOf(c.id)));
            }
        });
        // ShoppingCartFragment.removeCartItem (id: comma separated cart ids)
        volley(router, "/shop/cart/remove", new Fn() {
            public JsonObject run(Call call) {
                Role r = memberRole(call);
                for (CartItem c : cartItems(r, call.require("id", "请选择商品"))) {
                    mall.removeFromCart(c);
                }
                return new JsonObject();
            }
        });
        // AccountFragment.loadOrderNumber (iid, rid) -> GetOrderNumResponse.ret: orders waiting for payment
        volley(router, "/shop/ordernum", new Fn() {
            public JsonObject run(Call call) {
                Role r = role(call);
                int n = 0;
                for (Order o : mall.ordersOf(r.id)) {
                    if (o.status == MallStore.UNPAID) {
                        n++;
                    }
                }
                return one("ret", new com.google.gson.JsonPrimitive(n));
            }
        });
    }

    private int existing(Role r, Goods g, String property) {
        for (CartItem c : mall.cartOf(r.id)) {
            if (c.goods == g && (property == null ? c.property == null : property.equals(c.property))) {
                return c.num;
            }
        }
        return 0;
    }

    private List<CartItem> cartItems(Role r, String ids) {
        List<CartItem> list = new ArrayList<CartItem>();
        for (String s : ids.split(",")) {
            if (s.trim().isEmpty()) {
                continue;
            }
            CartItem c;
            try {
                c = mall.cartItem(Long.parseLong(s.trim()));
            } catch (NumberFormatException e) {
                c = null;
            }
            if (c == null || c.rid != r.id) {
                throw ApiError.business("cart_not_found", "购物车中没有该商品");
            }
            list.add(c);
        }
        return list;
    }

    // ------------------------------------------------------------------ addresses

    private void addresses(Router router) {
        // AddressManageActivity / ChooseAddressActivity (iid, rid[, goodsIds]) -> AddressListResponse.address
        volley(router, "/shop/address/list", new Fn() {
            public JsonObject run(Call call) {
                Role r = memberRole(call);
                JsonArray a = new JsonArray();
                for (Address ad : mall.addressesOf(r.id)) {
                    a.add(addressJson(ad));
                }
                return one("address", a);
            }
        });
        // AddressEditBaseActivity.addAddress (name, mobile, address JSON, isDefault) -> AddressAddResponse.ret (the id)
        volley(router, "/shop/address/add", new Fn() {
            public JsonObject run(Call call) {
                Role r = memberRole(call);
                Address a = fillAddress(call, mall.addAddress(r.id));
                mall.settleDefault(a, call.boolParam("isDefault", false));
                return one("ret", new com.google.gson.JsonPrimitive(String.valueOf(a.id)));
            }
        });
        // AddressEditBaseActivity.editAddress / AddressManageActivity.updateAddress (id, ...)
        volley(router, "/shop/address/edit", new Fn() {
            public JsonObject run(Call call) {
                Role r = memberRole(call);
                Address a = ownAddress(r, call.longParam("id", 0));
                fillAddress(call, a);
                mall.settleDefault(a, call.boolParam("isDefault", false));
                return one("ret", new com.google.gson.JsonPrimitive(String.valueOf(a.id)));
            }
        });
        // AddressManageActivity.deleteAddress (id)
        volley(router, "/shop/address/delete", new Fn() {
            public JsonObject run(Call call) {
                Role r = memberRole(call);
                mall.removeAddress(ownAddress(r, call.longParam("id", 0)));
                return new JsonObject();
            }
        });
    }

    private Address ownAddress(Role r, long id) {
        Address a = mall.address(id);
        if (a == null || a.rid != r.id) {
            throw ApiError.business("address_not_found", "地址不存在");
        }
        return a;
    }

    private static Address fillAddress(Call call, Address a) {
        String name = call.require("name", "请填写收货人");
        String mobile = call.require("mobile", "请填写手机号码");
        String address = call.require("address", "请填写地址");
        if (!mobile.matches("[0-9]{11}")) {
            throw ApiError.business("mobile_invalid", "手机号码格式不规范");
        }
        try {
            JsonObject o = new JsonParser().parse(address).getAsJsonObject();
            if (!o.has("province") || !o.has("detail")) {
                throw ApiError.business("address_invalid", "地址不完整");
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            throw ApiError.business("address_invalid", "地址不完整");
        }
        a.name = name;
        a.mobile = mobile;
        a.address = address;
        return a;
    }

    // ------------------------------------------------------------------ settlement and orders

    /** What an order of this request would hold (not yet stored). */
    private final class Draft {
        final Order order;
        final List<CartItem> fromCart = new ArrayList<CartItem>();
        double depositPrice;

        Draft(Order order) {
            this.order = order;
        }
    }

    /**
     * ShopSettleParam / IndentCreateParam: type 1 buy now (key = goods code, num, property), 2 the
     * cart (key = cart ids), 3 join a group buy (key = goods code, discountId). A goods code
     * shared by a distributor ("id-rid") credits that distributor.
     */
    private Draft draft(Call call, Role r, long now) {
        int type = call.intParam("type", 1);
        String key = call.require("key", "参数错误: key");
        Order o = new Order();
        Draft d = new Draft(o);
        if (type == 2) {
            for (CartItem c : cartItems(r, key)) {
                d.fromCart.add(c);
                addLine(o, c.goods, c.num, c.property, mall.priceNow(c.goods, now));
            }
        } else if (type == 1) {
            Goods g = goods(goodsIdOf(key));
            addLine(o, g, call.intParam("num", 1), call.param("property"), mall.priceNow(g, now));
            o.sharerRid = sharerOf(key);
        } else if (type == 3) {
            Discount disc = mall.groupBuy.get(call.longParam("discountId", 0));
            Goods g = goods(goodsIdOf(key));
            if (disc == null || disc.goods != g || now >= disc.endTime) {
                throw ApiError.business("group_buy_over", "团购已结束");
            }
            Line l = addLine(o, g, 1, call.param("property"), disc.sellPrice);
            l.depositPrice = disc.depositPrice;
            o.discountId = disc.id;
            o.sharerRid = sharerOf(key);
        } else {
            throw ApiError.business("invalid_type", "参数错误: type");
        }
        if (o.lines.isEmpty()) {
            throw ApiError.business("no_goods", "请选择商品");
        }
        for (Line l : o.lines) {
            if (l.num < 1 || l.num > l.goods.stock) {
                throw ApiError.business("stock_not_enough", l.goods.name + "库存不足");
            }
            o.goodsTotal += l.realPrice * l.num;
            o.carriage = Math.max(o.carriage, l.goods.carriage);
        }
        o.goodsTotal = MallStore.round(o.goodsTotal);
        return d;
    }

    private Line addLine(Order o, Goods g, int num, String property, double price) {
        Line l = new Line();
        Discount sale = mall.runningSeckill(g, System.currentTimeMillis());
        if (sale != null && price == sale.sellPrice) {
            l.seckill = sale;
        }
        l.goods = g;
        l.num = num;
        l.property = property;
        l.realPrice = price;
        o.lines.add(l);
        return l;
    }

    private List<Coupon> usableCoupons(Role r, double goodsTotal, long now) {
        List<Coupon> list = new ArrayList<Coupon>();
        for (Coupon c : mall.couponsOf(r.id)) {
            if (c.status(now) == MallStore.COUPON_UNUSED && goodsTotal >= c.kind.minPrice) {
                list.add(c);
            }
        }
        return list;
    }

    private Order ownOrder(Role r, long id) {
        Order o = mall.order(id);
        if (o == null || o.rid != r.id || o.status == MallStore.DELETED) {
            throw ApiError.business("order_not_found", "订单不存在");
        }
        return o;
    }

    private void orders(Router router) {
        // CreateOrderActivity.loadSettle -> OrderSettleResponse {totlePrice, carriage, goods, coupons, address}
        volley(router, "/shop/settle", new Fn() {
            public JsonObject run(Call call) {
                Role r = memberRole(call);
                long now = System.currentTimeMillis();
                JsonObject j = new JsonObject();
                if (call.intParam("type", 1) == 4) {
                    // the balance of a group-buy deposit order: nothing is due before the group ends
                    ownOrder(r, call.longParam("key", 0));
                    throw ApiError.business("no_balance", "该订单没有待付尾款");
                }
                Draft d = draft(call, r, now);
                j.addProperty("remainTime", 0);
                j.addProperty("buyRoleNum", 0);
                j.addProperty("totlePrice", d.order.goodsTotal);
                j.addProperty("carriage", d.order.carriage);
                JsonArray goods = new JsonArray();
                for (Line l : d.order.lines) {
                    JsonObject g = new JsonObject();
                    g.addProperty("name", l.goods.name);
                    g.addProperty("type", l.goods.type);
                    g.addProperty("sellPrice", l.realPrice);
                    g.addProperty("num", l.num);
                    g.addProperty("property", l.property);
                    g.addProperty("image", image(call, l.goods.image));
                    goods.add(g);
                }
                j.add("goods", goods);
                JsonArray coupons = new JsonArray();
                for (Coupon c : usableCoupons(r, d.order.goodsTotal, now)) {
                    coupons.add(couponJson(call, c, now));
                }
                j.add("coupons", coupons);
                Address a = mall.defaultAddress(r.id);
                if (a != null) {
                    j.add("address", addressJson(a));
                }
                return j;
            }
        });
        // CreateOrderActivity.submitOrder (as settle + addressId, couponId, remark) -> IndentDetailResponse.indent
        volley(router, "/shop/indent/create", new Fn() {
            public JsonObject run(Call call) {
                Role r = memberRole(call);
                long now = System.currentTimeMillis();
                Draft d = draft(call, r, now);
                Address a = ownAddress(r, call.longParam("addressId", 0));
                Coupon coupon = null;
                long couponId = call.longParam("couponId", 0);
                if (couponId > 0) {
                    coupon = mall.coupon(couponId);
                    if (coupon == null || coupon.rid != r.id || coupon.status(now) != MallStore.COUPON_UNUSED
                            || d.order.goodsTotal < coupon.kind.minPrice) {
                        throw ApiError.business("coupon_unusable", "优惠券不可用");
                    }
                }
                Order o = mall.newOrder(r, now);
                o.lines.addAll(d.order.lines);
                o.goodsTotal = d.order.goodsTotal;
                o.carriage = d.order.carriage;
                o.sharerRid = d.order.sharerRid;
                o.discountId = d.order.discountId;
                o.name = a.name;
                o.phone = a.mobile;
                o.address = a.address;
                o.remark = call.param("remark", "");
                if (coupon != null) {
                    coupon.usedByOrder = o.id;
                    o.coupon = coupon;
                    o.couponMinus = coupon.kind.minusPrice;
                }
                for (CartItem c : d.fromCart) {
                    mall.removeFromCart(c);
                }
                return one("indent", orderJson(call, o));
            }
        });
        // OrderListFragment.loadOrders (num, queryTime: older than this create time, 0 the newest;
        // status 1 to pay, 2 to ship, 3 to receive, 4 to comment; none all) -> IndentListResponse.list
        volley(router, "/shop/indent/list", new Fn() {
            public JsonObject run(Call call) {
                Role r = memberRole(call);
                int num = call.intParam("num", 10);
                long before = call.longParam("queryTime", 0);
                int status = call.intParam("status", -1);
                JsonArray a = new JsonArray();
                for (Order o : mall.ordersOf(r.id)) {
                    if (a.size() >= num) {
                        break;
                    }
                    if ((before > 0 && o.createTime >= before) || !inTab(o.status, status)) {
                        continue;
                    }
                    a.add(orderJson(call, o));
                }
                return one("list", a);
            }
        });
        // OrderDetailActivity.loadOrder, OrderCommentActivity (id) -> IndentDetailResponse.indent
        volley(router, "/shop/indent/detail", new Fn() {
            public JsonObject run(Call call) {
                Role r = memberRole(call);
                return one("indent", orderJson(call, ownOrder(r, call.longParam("id", 0))));
            }
        });
        // IndentUpdateParam (id, status): 10 paid (after a payment session), 6 cancel an unpaid
        // order, 4 confirm receipt of a shipped one, 5 delete a closed one
        volley(router, "/shop/indent/update", new Fn() {
            public JsonObject run(Call call) {
                Role r = memberRole(call);
                Order o = ownOrder(r, call.longParam("id", 0));
                int to = call.intParam("status", 0);
                long now = System.currentTimeMillis();
                if (to == MallStore.PAID && o.status == MallStore.UNPAID) {
                    if (o.paySessions == 0) {
                        throw ApiError.business("not_paid", "订单尚未支付");
                    }
                    mall.markPaid(o, now);
                } else if (to == MallStore.CANCELLED && o.status == MallStore.UNPAID) {
                    o.status = MallStore.CANCELLED;
                    if (o.coupon != null) {
                        o.coupon.usedByOrder = null;
                    }
                } else if (to == MallStore.RECEIVED && o.status == MallStore.SHIPPED) {
                    mall.markReceived(o, now);
                } else if (to == MallStore.DELETED && (o.status == MallStore.CANCELLED || o.status == MallStore.COMMENTED
                        || o.status == MallStore.REFUNDED || o.status == 11)) {
                    o.status = MallStore.DELETED;
                } else {
                    throw ApiError.business("status_error", "订单状态已变化，请刷新");
                }
                return new JsonObject();
            }
        });
        // OrderCommentActivity.submitComment (id, score, content): a received order is commented
        volley(router, "/shop/indent/comment", new Fn() {
            public JsonObject run(Call call) {
                Role r = memberRole(call);
                Order o = ownOrder(r, call.longParam("id", 0));
                if (o.status != MallStore.RECEIVED) {
                    throw ApiError.business("status_error", "确认收货后才能评价");
                }
                o.score = Math.max(1, Math.min(5, call.intParam("score", 5)));
                o.comment = call.require("content", "请输入评价内容");
                o.status = MallStore.COMMENTED;
                return new JsonObject();
            }
        });
        // Alipay / WeChat payment of an unpaid order (gid = order id): a payment session for the SDK
        volley(router, "/order.alipay.create", new Fn() {
            public JsonObject run(Call call) {
                if (call.param("channel") != null) { // an outdoor order or sign-up fee
                    return OutdoorsRoutes.paySession(store, call, false);
                }
                Order o = payable(call);
                o.paySessions++;
                // The order string has no sign or sign_type field, which an Alipay
                // mobile.securitypay.pay order string carries. out_trade_no is indentUid plus "-"
                // and the session count, so each new session for the same order gets a new trade
                // number.
                String info = "partner=\"zenvolio\"&seller_id=\"mall@zenvolio.test\"&out_trade_no=\"" + o.indentUid
                        + "-" + o.paySessions + "\"&subject=\"" + o.lines.get(0).goods.name + "\"&total_fee=\""
                        + String.format("%.2f", o.total()) + "\"&notify_url=\"http://" + call.header("Host") + "/api/alipay/notify\""
                        + "&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"";
                return one("ret", new com.google.gson.JsonPrimitive(info));
            }
        });
        volley(router, "/order.wechat.create", new Fn() {
            public JsonObject run(Call call) {
                if (call.param("channel") != null) { // an outdoor order or sign-up fee
                    return OutdoorsRoutes.paySession(store, call, true);
                }
                Order o = payable(call);
                o.paySessions++;
                JsonObject j = new JsonObject();
                // No request goes to WeChat Pay. ret is the hex of a random double's bits, and
                // ret1 is "wx" followed by indentUid and the session count; both are made up here.
                j.addProperty("ret", Long.toHexString(Double.doubleToLongBits(Math.random())));
                j.addProperty("ret1", "wx" + o.indentUid + o.paySessions);
                j.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // sign is the upper-case hex hash code of indentUid joined with the session count,
                // not a WeChat Pay signature over the payment parameters.
                j.addProperty("sign", Integer.toHexString((o.indentUid + o.paySessions).hashCode()).toUpperCase());
                return j;
            }
        });
        // OrderDetailActivity.contactCustomerService -> CustomerServiceResponse.customerServices
        volley(router, "/shop/customer/service/list", new Fn() {
            public JsonObject run(Call call) {
                role(call);
                Role s = ShopStore.of(store).sellerRole();
                JsonObject o = new JsonObject();
                o.addProperty("uid", s.uid);
                o.addProperty("rid", s.id);
                o.addProperty("nickname", s.nickname);
                o.addProperty("img_path", s.imgPath);
                o.addProperty("label", s.label);
                JsonArray a = new JsonArray();
                a.add(o);
                return one("customerServices", a);
            }
        });
        // ShoppingLogisticsActivity (company, transportNumber) -> LogisticsDetailResponse.result.data
        volley(router, "/shop/logistics/detail", new Fn() {
            public JsonObject run(Call call) {
                call.user();
                String number = call.require("transportNumber", "请输入快递单号");
                JsonArray a = new JsonArray();
                for (Trace t : mall.traceOf(number)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("time", t.time);
                    o.addProperty("context", t.context);
                    a.add(o);
                }
                return one("result", one("data", a));
            }
        });
    }

    private Order payable(Call call) {
        Role r = memberRole(call);
        Order o = ownOrder(r, call.longParam("gid", 0));
        if (o.status != MallStore.UNPAID) {
            throw ApiError.business("status_error", "订单无需支付");
        }
        return o;
    }

    private static boolean inTab(int orderStatus, int tab) {
        switch (tab) {
            case -1:
                return orderStatus != MallStore.DELETED;
            case 2:
                return orderStatus == 2 || orderStatus == MallStore.PAID;
            default:
                return orderStatus == tab;
        }
    }

    // ------------------------------------------------------------------ coupons

    private void coupons(Router router) {
        // CouponListFragment (status 1 unused, 2 overdue, 3 used; pages) -> CouponListResponse.coupon
        volley(router, "/shop/coupon/list", new Fn() {
            public JsonObject run(Call call) {
                Role r = memberRole(call);
                int status = call.intParam("status", MallStore.COUPON_UNUSED);
                long now = System.currentTimeMillis();
                List<Coupon> list = new ArrayList<Coupon>();
                for (Coupon c : mall.couponsOf(r.id)) {
                    if (c.status(now) == status) {
                        list.add(c);
                    }
                }
                JsonArray a = new JsonArray();
                for (Coupon c : page(list, call.intParam("pageNumber", 1), call.intParam("pageSize", 20))) {
                    a.add(couponJson(call, c, now));
                }
                return one("coupon", a);
            }
        });
        // CouponsListActivity.exchangeCoupon (iid, code): a code the shop hands out, once per role
        volley(router, "/shop/coupon/exchange", new Fn() {
            public JsonObject run(Call call) {
                Role r = memberRole(call);
                CouponKind k = mall.couponKinds.get(call.require("code", "请输入优惠券码").trim().toUpperCase());
                if (k == null) {
                    throw ApiError.business("coupon_code_error", "优惠券码无效");
                }
                if (mall.hasCoupon(r.id, k)) {
                    throw ApiError.business("coupon_exchanged", "该优惠券已兑换");
                }
                mall.giveCoupon(r.id, k, System.currentTimeMillis());
                return new JsonObject();
            }
        });
    }

    // ------------------------------------------------------------------ distributors

    private Role distributorRole(Call call) {
        Role r = memberRole(call);
        if (!mall.isDistributor(r)) {
            throw ApiError.business("not_distributor", "您还没有开店");
        }
        return r;
    }

    /** module/shopping/bean/BusinessUser: the distributor's figures. */
    private JsonObject businessUser(Role r) {
        Distributor d = mall.distributor(r);
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        double totalCommission = 0, hasCommission = 0, totalBonus = 0, monthIncome = 0, totalSales = 0, monthSales = 0;
        int salesNum = 0, monthSalesNum = 0;
        for (CommissionBill b : mall.commissionBillsOf(r.id)) {
            if (b.status == MallStore.BILL_REFUNDED) {
                continue;
            }
            boolean thisMonth = b.order.createTime >= month.getTimeInMillis();
            totalCommission += b.commission;
            if (b.status == MallStore.BILL_SETTLED && d.account != null) {
                hasCommission += b.commission;
            }
            totalSales += b.line.realPrice * b.line.num;
            salesNum += b.line.num;
            if (thisMonth) {
                monthIncome += b.commission;
                monthSales += b.line.realPrice * b.line.num;
                monthSalesNum += b.line.num;
            }
        }
        for (BonusBill b : mall.bonusBillsOf(r.id)) {
            if (b.status != MallStore.BILL_REFUNDED) {
                totalBonus += b.bonus;
                if (b.from.order.createTime >= month.getTimeInMillis()) {
                    monthIncome += b.bonus;
                }
            }
        }
        List<Role> team = mall.teamOf(r);
        int team2 = 0;
        for (Role m : team) {
            team2 += mall.teamOf(m).size();
        }
        JsonObject o = new JsonObject();
        o.addProperty("iid", r.interestId);
        o.addProperty("rid", r.id);
        o.addProperty("nickname", r.nickname);
        o.addProperty("img_path", r.imgPath);
        o.addProperty("sex", r.sex);
        o.addProperty("label", r.label);
        o.addProperty("account", d.account);
        o.addProperty("accountType", d.accountType);
        o.addProperty("totalSales", MallStore.round(totalSales));
        o.addProperty("totalSalesNum", salesNum);
        o.addProperty("hasCommission", MallStore.round(hasCommission));
        o.addProperty("totalCommission", MallStore.round(totalCommission));
        o.addProperty("totalBonus", MallStore.round(totalBonus));
        o.addProperty("monthIncome", MallStore.round(monthIncome));
        o.addProperty("monthSales", MallStore.round(monthSales));
        o.addProperty("monthSalesNum", monthSalesNum);
        o.addProperty("teamNum", team.size() + team2);
        o.addProperty("team1Num", team.size());
        return o;
    }

    /** A bill's state for the app: 0 waiting, 1 paid to the bound account, 3 no account bound, 4 refunded. */
    private static int billStatus(int status, Distributor d) {
        if (status == MallStore.BILL_REFUNDED) {
            return 4;
        }
        if (status == MallStore.BILL_SETTLED) {
            return d.account != null ? 1 : 3;
        }
        return 0;
    }

    private void distributors(Router router) {
        // MyShoppingAccountActivity (iid, rid) -> MyAccountResponse {distributor, time}
        volley(router, "/distributor/account/summary", new Fn() {
            public JsonObject run(Call call) {
                JsonObject o = one("distributor", businessUser(distributorRole(call)));
                o.addProperty("time", System.currentTimeMillis());
                return o;
            }
        });
        // BindThreeMoneyAccountActivity (iid, rid) -> BindAccountGetResponse.distributor
        volley(router, "/distributor/account/get", new Fn() {
            public JsonObject run(Call call) {
                return one("distributor", businessUser(distributorRole(call)));
            }
        });
        // BindAccountActivity (payType 1 Alipay / 2 WeChat, payAccount, name, contactMobile): one account at a time
        volley(router, "/distributor/account/bind", new Fn() {
            public JsonObject run(Call call) {
                Distributor d = mall.distributor(distributorRole(call));
                int type = call.intParam("payType", 0);
                if (type != 1 && type != 2) {
                    throw ApiError.business("pay_type_error", "请选择收款方式");
                }
                if (d.account != null) {
                    throw ApiError.business("account_bound", "已绑定收款账号，请先解绑");
                }
                d.account = call.require("payAccount", "请输入收款账号");
                d.accountType = type;
                d.accountName = call.require("name", "请输入姓名");
                d.contactMobile = call.param("contactMobile");
                return new JsonObject();
            }
        });
        volley(router, "/distributor/account/unbind", new Fn() {
            public JsonObject run(Call call) {
                Distributor d = mall.distributor(distributorRole(call));
                if (d.account == null) {
                    throw ApiError.business("account_not_bound", "尚未绑定收款账号");
                }
                d.account = null;
                d.accountType = 0;
                d.accountName = null;
                d.contactMobile = null;
                return new JsonObject();
            }
        });
        // CommissionDetailActivity (pages) -> CommissionBillGetResponse.cBills
        volley(router, "/distributor/commission/bill/list", new Fn() {
            public JsonObject run(Call call) {
                Role r = distributorRole(call);
                Distributor d = mall.distributor(r);
                JsonArray a = new JsonArray();
                for (CommissionBill b : page(mall.commissionBillsOf(r.id), call.intParam("pageNumber", 1), call.intParam("pageSize", 15))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("commission", b.commission);
                    o.addProperty("goodsName", b.line.goods.name);
                    o.addProperty("image", image(call, b.line.goods.image));
                    o.addProperty("orderTime", b.order.createTime);
                    o.addProperty("status", billStatus(b.status, d));
                    a.add(o);
                }
                return one("cBills", a);
            }
        });
        // TeamIncomeBonusDetailActivity (pages) -> BonusBillGetResponse.bBills
        volley(router, "/distributor/bonus/bill/list", new Fn() {
            public JsonObject run(Call call) {
                Role r = distributorRole(call);
                Distributor d = mall.distributor(r);
                JsonArray a = new JsonArray();
                for (BonusBill b : page(mall.bonusBillsOf(r.id), call.intParam("pageNumber", 1), call.intParam("pageSize", 15))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("bonus", b.bonus);
                    if (b.sendTime > 0) {
                        o.addProperty("sendTime", b.sendTime);
                    }
                    o.addProperty("status", billStatus(b.status, d));
                    a.add(o);
                }
                return one("bBills", a);
            }
        });
        // MyTeamLevel1Activity (pages) -> MyTeamResponse {distributor, distributors}
        volley(router, "/distributor/team/list", new Fn() {
            public JsonObject run(Call call) {
                Role r = distributorRole(call);
                JsonObject o = one("distributor", businessUser(r));
                o.add("distributors", team(mall.teamOf(r), call));
                return o;
            }
        });
        // MyTeamLevel2Activity (queryRid: a member of the caller's team) -> MyTeamResponse
        volley(router, "/distributor/team/member/list", new Fn() {
            public JsonObject run(Call call) {
                Role r = distributorRole(call);
                Role member = store.role(call.longParam("queryRid", 0));
                if (member == null || mall.inviterOf(member) != r) {
                    throw ApiError.business("not_team_member", "不是您的团队成员");
                }
                JsonObject o = one("distributor", businessUser(member));
                o.add("distributors", team(mall.teamOf(member), call));
                return o;
            }
        });
        // ShoppingInvitationFriendActivity (iid, rid) -> InvitationCodeGetResponse.ret
        volley(router, "/distributor/invitation/code/get", new Fn() {
            public JsonObject run(Call call) {
                return one("ret", new com.google.gson.JsonPrimitive(mall.inviteCode(distributorRole(call))));
            }
        });
        // ApplyInviteActivity.loadApplyInfo -> ApplyInfoGetResponse.ret (each question as JSON text)
        volley(router, "/distributor/apply/info/get", new Fn() {
            public JsonObject run(Call call) {
                JsonArray a = new JsonArray();
                for (JsonObject q : mall.applyQuestions) {
                    a.add(q.toString());
                }
                return one("ret", a);
            }
        });
        // ApplyInviteActivity.submit (name, mobile, applyInfo: [{question: answer}]) -> kept for the shop to review
        volley(router, "/distributor/code/apply", new Fn() {
            public JsonObject run(Call call) {
                String name = call.require("name", "请输入姓名");
                String mobile = call.require("mobile", "请输入手机号码");
                if (!mobile.matches("[0-9]{11}")) {
                    throw ApiError.business("mobile_invalid", "手机号码格式不规范");
                }
                JsonArray answers;
                try {
                    answers = new JsonParser().parse(call.require("applyInfo", "请回答问题")).getAsJsonArray();
                } catch (JsonSyntaxException | IllegalStateException e) {
                    throw ApiError.business("apply_info_invalid", "请回答问题");
                }
                if (answers.size() != mall.applyQuestions.size()) {
                    throw ApiError.business("apply_info_invalid", "请回答所有问题");
                }
                JsonObject o = new JsonObject();
                o.addProperty("name", name);
                o.addProperty("mobile", mobile);
                o.add("answers", answers);
                o.addProperty("time", System.currentTimeMillis());
                mall.applications.add(o);
                return new JsonObject();
            }
        });
    }

    private JsonArray team(List<Role> members, Call call) {
        JsonArray a = new JsonArray();
        for (Role m : page(members, call.intParam("pageNumber", 1), call.intParam("pageSize", 20))) {
            a.add(businessUser(m));
        }
        return a;
    }
}
