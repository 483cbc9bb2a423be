/*
 * Serves the app's account, points and VIP, B&B, home-tab, paid-video and order requests from
 * in-memory data. register keeps the shared Store and its BaseStore view in fields and binds each
 * path to a private method, so it must run before any handler. Most handlers resolve the token's
 * user and owned role from the Call, read or change the stores, and return a JsonObject reply.
 * Orders pass through quote, which prices the keys from rooms, packages, rule lists or payables.
 * calculate shows that price, and createOrder keeps the order and may spend points. markPaid runs
 * when under half a cent is left to pay, or when payNotify reports TRADE_SUCCESS. Bare image names
 * become /static/base/ addresses on the request's Host, and the png route answers those with a
 * one-colour square.
 */
package com.zenvolio.stub.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvolio.stub.server.ApiError;
import com.zenvolio.stub.server.Call;
import com.zenvolio.stub.server.Handler;
import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.BaseStore;
import com.zenvolio.stub.server.store.BaseStore.Account;
import com.zenvolio.stub.server.store.BaseStore.Order;
import com.zenvolio.stub.server.store.BaseStore.Payable;
import com.zenvolio.stub.server.store.BaseStore.Record;
import com.zenvolio.stub.server.store.MallStore;
import com.zenvolio.stub.server.store.OutdoorsStore;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes of accounts, B&B, points and VIP, orders. On the api host
 * (Url.HEAD_SERVER_URL, MallApiUrls) unless a route says otherwise; the order endpoints are on the
 * order host (Url.ORDER_SERVER_URL). Reply keys are those of the app's Response classes named at
 * each route; data is kept in BaseStore.
 */
public class BaseRoutes implements Routes {

    static final String API = "api";
    static final String ORDER = "order";
    static final String MALL = "mall";

    private Store store;
    private BaseStore base;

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
        this.base = BaseStore.of(store);
        // ---- accounts
        // BusinessForgetPwdActivity.sendVerifyCode (source, loginName) -> ForgetV2SendCodeResponse
        volley(router, API, "/v1/forgetV2/send_code", new Fn() {
            public JsonObject run(Call call) {
                return forgetSendCode(call);
            }
        });
        // BusinessForgetPwdActivity.resetPassword (mobile, verifyCode, password) -> ApiResponse
        volley(router, API, "/v1/forgetV2/reset_pwd", new Fn() {
            public JsonObject run(Call call) {
                return forgetReset(call);
            }
        });
        // CertificationAccountActivity.requestVerifyCode, BindVipPhoneActivity (loginName) -> ApiResponse
        volley(router, API, "/v1/vip/send_code", new Fn() {
            public JsonObject run(Call call) {
                return phoneSendCode(call);
            }
        });
        // CertificationAccountActivity.loadCertificationInfo (baseRoleId, iid) -> CertificationAccountResponse
        volley(router, API, "/v1/user/zen/apply/get", new Fn() {
            public JsonObject run(Call call) {
                return certificationGet(call);
            }
        });
        // CertificationAccountActivity.submitCertification -> ApiResponse
        volley(router, API, "/v1/user/zen/apply", new Fn() {
            public JsonObject run(Call call) {
                return certificationApply(call);
            }
        });
        // ---- points, lotus, VIP
        // SignInActivity, PayIntegralActivity (iid, rid, uid) -> SignInResponse
        volley(router, API, "/v1/integral/info", new Fn() {
            public JsonObject run(Call call) {
                return integralInfo(call);
            }
        });
        // PayIntegralActivity type 0 / 1 (iid) -> IntegralPayListResponse
        volley(router, API, "/v1/recharge/list", new Fn() {
            public JsonObject run(Call call) {
                return rules(call, "recharge");
            }
        });
        volley(router, API, "/v1/vip/list", new Fn() {
            public JsonObject run(Call call) {
                return rules(call, "vip");
            }
        });
        // PayIntegralActivity.buyVip (iid, secret, channel, ruleId, rid) -> ApiResponse
        volley(router, API, "/v1/vip/buy", new Fn() {
            public JsonObject run(Call call) {
                return vipBuy(call);
            }
        });
        // VipActivity (iid, rid, uid) -> VipResponse
        volley(router, API, "/v1/vip/info", new Fn() {
            public JsonObject run(Call call) {
                return vipInfo(call);
            }
        });
        // MyVipCodeActivity (iid, rid) -> UpdateVipCodeResponse
        volley(router, API, "/v1/vip/create_code", new Fn() {
            public JsonObject run(Call call) {
                return vipCode(call);
            }
        });
        // IntegralRecordActivity (iid, rid, uid, pageNumber, pageSize) -> IntegralRecordListResponse
        volley(router, API, "/v1/integral/record/list", new Fn() {
            public JsonObject run(Call call) {
                return recordList(call);
            }
        });
        // SignInActivity.exchangeCoin (secret, channel, rid, coinNum) -> ApiResponse
        volley(router, API, "/v1/integral/give_basic", new Fn() {
            public JsonObject run(Call call) {
                return exchange(call);
            }
        });
        // SetCoinNumActivity (baseRoleId, iid, num) -> ApiResponse
        volley(router, API, "/v1/user/zen/needCoin/set", new Fn() {
            public JsonObject run(Call call) {
                return setNeedCoin(call);
            }
        });
        // WithdrawActivity.loadZenRatio (type, baseRoleId, iid) -> ZenRatioResponse
        volley(router, API, "/v1/zen/ratio/get", new Fn() {
            public JsonObject run(Call call) {
                JsonObject o = new JsonObject();
                o.addProperty("data", base.number("zenRatio"));
                return o;
            }
        });
        // WithdrawActivity.submitWithdraw (baseRoleId, iid, name, mobile, account, desc, num) -> ApiResponse
        volley(router, API, "/v1/user/zen/withdraw", new Fn() {
            public JsonObject run(Call call) {
                return withdraw(call);
            }
        });
        // ---- B&B
        // BnbListFragment.loadFromNetwork (moduleId, iid, rid, min/maxPrice, checkIn, checkOut, pageSize, pageNumber) -> BnbListResponse
        volley(router, API, "/v1/bnb/search", new Fn() {
            public JsonObject run(Call call) {
                return bnbSearch(call);
            }
        });
        // BnbDetailFragment.loadBnbDetail (bnbId) -> BnbDetailResponse
        volley(router, API, "/v1/bnb/get", new Fn() {
            public JsonObject run(Call call) {
                return bnbGet(call);
            }
        });
        // BnbDetailFragment.loadRooms (bnbId, checkIn, checkOut, pageSize, pageNumber) -> BnbRoomResponse
        volley(router, API, "/v1/room/getList", new Fn() {
            public JsonObject run(Call call) {
                return roomList(call);
            }
        });
        // BnbDetailFragment.loadPackages (bnbId, checkIn, pageSize, pageNumber) -> BnbPackageResponse
        volley(router, API, "/v1/package/getList", new Fn() {
            public JsonObject run(Call call) {
                return packageList(call);
            }
        });
        // outdoors PackageDetailFragment (packageId, checkIn) -> BnbPackageDetailResponse
        volley(router, API, "/v1/package/detail/get", new Fn() {
            public JsonObject run(Call call) {
                return packageDetail(call);
            }
        });
        // BnbCalendarDialogActivity.onRangeChanged (bnbId, roomId, startDate, endDate) -> BnbPackageNumResponse
        volley(router, API, "/v1/room/num/list", new Fn() {
            public JsonObject run(Call call) {
                return roomNums(call);
            }
        });
        // ---- home tab (mall host)
        // HomeGoodsFragment.loadHomePage (HomePageParam: iid, roleId, type) -> HomePageResponse
        volley(router, MALL, "/api/shop/pageShow/list", new Fn() {
            public JsonObject run(Call call) {
                return homePage(call);
            }
        });
        // HomeGoodsFragment.loadSortedGoods (HomeGoodsParam) -> HomeGoodsResponse; the goods are the
        // mall's (MallStore, ShoppingRoutes)
        volley(router, MALL, "/api/shop/homePage/goods/list", new Fn() {
            public JsonObject run(Call call) {
                return homeGoods(call);
            }
        });
        // PraiseParam (iid, rid, key, type 1 goods / 2 recommendation ...) -> PraiseResponse
        volley(router, MALL, "/api/shop/praise", new Fn() {
            public JsonObject run(Call call) {
                return praise(call, call.require("type", "参数错误"), call.require("key", "参数错误"));
            }
        });
        // HomeGoodsFragment.sendRecommend (RecommendParam: iid, rid, content, goodsId) -> RecommendResponse
        volley(router, MALL, "/api/shop/goods/recommend", new Fn() {
            public JsonObject run(Call call) {
                return recommend(call);
            }
        });
        // RecommendWordsActivity (RecommendWordsParam: goodsId, pageNumber, pageSize) -> RecommendWordsResponse
        volley(router, MALL, "/api/shop/goods/recommend/list", new Fn() {
            public JsonObject run(Call call) {
                return recommendList(call);
            }
        });
        // GoodsLikerActivity (GoodsLikerParam: key = goods id, pageNum) -> GoodsLikerResponse
        volley(router, MALL, "/api/shop/goods/praise/list", new Fn() {
            public JsonObject run(Call call) {
                return likerList(call);
            }
        });
        // ---- paid videos (Url.*VIDEO*, MallApiUrls.CHARGE_VIDEO_BUY_URL); their praise
        // (ComnPraiseParam, keyPoint "svideo_<id>") is OutdoorsRoutes' /v1/comn/praise
        // ChargeVideoListFragment2 (iid, queryKey, pageNumber, pageSize) -> ChargeVideoListResponse
        volley(router, API, "/v1/svideo/special/list", new Fn() {
            public JsonObject run(Call call) {
                return albumList(call, false);
            }
        });
        // FollowChargeVideoFragment -> ChargeVideoListResponse
        volley(router, API, "/v1/svideo/follow/list", new Fn() {
            public JsonObject run(Call call) {
                return albumList(call, true);
            }
        });
        // ChargeVideoListFragment (videoId = album, queryKey, pageNumber, pageSize) -> ChargeVideoItemResponse
        volley(router, API, "/v1/svideo/list", new Fn() {
            public JsonObject run(Call call) {
                return videoList(call, false);
            }
        });
        // BuyChargeVideoListFragment -> ChargeVideoItemResponse
        volley(router, API, "/v1/svideo/buy/list", new Fn() {
            public JsonObject run(Call call) {
                return videoList(call, true);
            }
        });
        // ChargeVideoPlayActivity (iid, itemId) -> ChargeVideoDedailsResponse
        volley(router, API, "/v1/svideo/detail", new Fn() {
            public JsonObject run(Call call) {
                return videoDetail(call);
            }
        });
        // VideoPlayFragment.unlockVideo (iid, rid, itemId) -> ChargeBuyVideoResponse
        volley(router, API, "/v1/svideo/buy", new Fn() {
            public JsonObject run(Call call) {
                return videoBuy(call);
            }
        });
        // VideoDetailFragment follow / cancel (iid, videoId = album) -> ApiResponse
        volley(router, API, "/v1/svideo/follow", new Fn() {
            public JsonObject run(Call call) {
                return follow(call, true);
            }
        });
        volley(router, API, "/v1/svideo/follow/cancel", new Fn() {
            public JsonObject run(Call call) {
                return follow(call, false);
            }
        });
        // ---- the images named in base.json, drawn as plain squares of one colour each
        router.plain(Router.ANY_HOST, "/static/base/{name}", new Handler() {
            public JsonElement handle(Call call) {
                call.raw(200, png(call.param("name")), "image/png");
                return null;
            }
        });
        // ---- orders (order host)
        // BnbOrderConfirmActivity, OutdoorsOrderConfirmActivity -> OrderConfirmResponse
        volley(router, ORDER, "/v1/order/calculate", new Fn() {
            public JsonObject run(Call call) {
                return calculate(call);
            }
        });
        // BnbOrderConfirmActivity, OutdoorsOrderConfirmActivity -> PayOrderCreateResponse
        volley(router, ORDER, "/v1/order/createV2", new Fn() {
            public JsonObject run(Call call) {
                return createOrder(call);
            }
        });
        // PayIntegralActivity.createOrder (iid, orderType 6, rid, keys = ruleId, payType) -> PayOrderCreateResponse
        volley(router, ORDER, "/v1/order/create", new Fn() {
            public JsonObject run(Call call) {
                return createOrder(call);
            }
        });
        // OutdoorOrderDetailActivity.loadOrderDetail (iid, rid, orderId) -> OrderDetailResponse
        volley(router, ORDER, "/v1/order/detail", new Fn() {
            public JsonObject run(Call call) {
                JsonObject o = new JsonObject();
                o.add("t", orderJson(ownOrder(call)));
                return o;
            }
        });
        // The payment provider's notice (Alipay notify_url / WeChat notify): out_trade_no,
        // trade_status TRADE_SUCCESS. Marks the order paid and hands over what it buys.
        volley(router, ORDER, "/v1/pay/notify", new Fn() {
            public JsonObject run(Call call) {
                return payNotify(call);
            }
        });
    }

    // ------------------------------------------------------------------ helpers

    private Role role(Call call, User user) {
        String name = call.param("rid") != null ? "rid" : "baseRoleId";
        return call.ownRole(user, name);
    }

    private static String image(Call call, String name) {
        if (name == null || name.isEmpty() || name.startsWith("http")) {
            return name;
        }
        String host = call.header("Host");
        return "http://" + (host == null ? "" : host) + "/static/base/" + name;
    }

    private static byte[] png(String name) {
        int rgb = 0x405060 | ((name == null ? 0 : name.hashCode()) & 0x3f3f3f);
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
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

    private static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** The "uid,rid,time" a screen encrypted with CipherUtils under key (AES/ECB, URL-safe Base64). */
    private static void checkSecret(String secret, String key, User user, Role role) {
        String plain = null;
        try {
            byte[] data = Base64.getUrlDecoder().decode(secret);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            plain = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            plain = null;
        }
        if (plain == null || !plain.startsWith(user.id + "," + role.id + ",")) {
            throw ApiError.business("secret_error", "请求校验失败");
        }
    }

    private static String dateText(long time) {
        return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date(time));
    }

    // ------------------------------------------------------------------ accounts

    /** Issues a code for a registered name; the test gateway is the store (Store.codeFor). */
    private JsonObject forgetSendCode(Call call) {
        String loginName = call.require("loginName", "请输入手机号");
        if (store.userByLoginName(loginName) == null) {
            throw ApiError.business("user_not_exist", "帐号不存在");
        }
        sendCode(loginName);
        JsonObject o = new JsonObject();
        o.addProperty("stauts", 1);
        o.addProperty("message", "");
        return o;
    }

    private void sendCode(String phone) {
        String code = store.issueCode(phone);
        System.out.println("[stub-server] [sms] verification code for " + phone + ": " + code);
        System.out.flush();
    }

    /** Sets the new password as the screen sends it (Passwords compares either form). */
    private JsonObject forgetReset(Call call) {
        String mobile = call.require("mobile", "请输入手机号");
        User user = store.userByLoginName(mobile);
        if (user == null) {
            throw ApiError.business("user_not_exist", "帐号不存在");
        }
        if (!store.useCode(mobile, call.param("verifyCode"))) {
            throw ApiError.business("verify_code_error", "验证码错误");
        }
        user.password = call.require("password", "请输入密码");
        return new JsonObject();
    }

    private JsonObject phoneSendCode(Call call) {
        String phone = call.require("loginName", "请输入手机号");
        if (phone.length() != 11 || !phone.matches("[0-9]+")) {
            throw ApiError.business("phone_error", "手机号码格式有问题");
        }
        sendCode(phone);
        return new JsonObject();
    }

    private JsonObject certificationGet(Call call) {
        User user = call.user();
        Role role = role(call, user);
        JsonObject o = new JsonObject();
        JsonObject apply = base.account(user.id).certification.get(role.id);
        o.add("data", apply == null ? JsonNull.INSTANCE : apply.deepCopy());
        return o;
    }

    /** Keeps the application (status 1, under review) after checking the code sent to mobile. */
    private JsonObject certificationApply(Call call) {
        User user = call.user();
        Role role = role(call, user);
        Account account = base.account(user.id);
        JsonObject old = account.certification.get(role.id);
        if (old != null && (old.get("status").getAsInt() == 1 || old.get("status").getAsInt() == 2)) {
            throw ApiError.business("apply_exists", "认证申请已提交");
        }
        String realName = call.require("realName", "请填写真实姓名");
        String mobile = call.require("mobile", "请输入正确的手机号码");
        String idCode = call.require("idCode", "请输入正确的身份证号码");
        if (idCode.length() != 18) {
            throw ApiError.business("id_code_error", "请输入正确的身份证号码");
        }
        JsonArray images;
        try {
            images = new JsonParser().parse(call.require("images", "请上传身份证图片")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw ApiError.business("images_error", "请上传身份证图片");
        }
        if (images.size() < 2) {
            throw ApiError.business("images_error", "请上传身份证图片");
        }
        if (!store.useCode(mobile, call.param("verifyCode"))) {
            throw ApiError.business("verify_code_error", "验证码错误");
        }
        JsonObject apply = new JsonObject();
        apply.addProperty("iid", role.interestId);
        apply.addProperty("rid", role.id);
        apply.addProperty("realName", realName);
        apply.addProperty("useRealName", call.intParam("useRealName", 0));
        apply.addProperty("mobile", mobile);
        apply.addProperty("idCode", idCode);
        apply.addProperty("images", images.toString());
        apply.addProperty("desc", call.param("desc", ""));
        apply.addProperty("status", 1);
        apply.addProperty("remark", "");
        apply.addProperty("createTime", System.currentTimeMillis());
        apply.addProperty("auditTime", 0);
        account.certification.put(role.id, apply);
        return new JsonObject();
    }

    // ------------------------------------------------------------------ points, lotus, VIP

    private JsonObject integralInfo(Call call) {
        User user = call.user();
        Role role = role(call, user);
        Account a = base.account(user.id);
        JsonObject t1 = new JsonObject();
        t1.addProperty("give_coin", a.giveCoin);
        t1.addProperty("recharge_coin", user.rechargeCoin);
        t1.addProperty("todaySignCount", 0);
        t1.addProperty("totalSignCount", a.totalSignCount);
        t1.addProperty("rid", role.id);
        t1.addProperty("uid", user.id);
        JsonObject o = new JsonObject();
        o.add("t1", t1);
        o.add("t2", base.seed("integralRules"));
        return o;
    }

    private JsonObject rules(Call call, String list) {
        call.user();
        JsonObject o = new JsonObject();
        o.add("data", base.seed(list));
        return o;
    }

    /** Buys membership months with lotus (channel consume): the plan's yuan price in lotus. */
    private JsonObject vipBuy(Call call) {
        User user = call.user();
        Role role = role(call, user);
        checkSecret(call.require("secret", "请求校验失败"), "", user, role);
        JsonObject rule = base.rule("vip", call.require("ruleId", "请选择会员套餐"));
        if (rule == null) {
            throw ApiError.business("rule_not_found", "会员套餐不存在");
        }
        long lotus = Math.round(rule.get("price").getAsDouble() * base.number("lotusPerYuan"));
        if (user.rechargeCoin < lotus) {
            throw ApiError.business("coin_not_enough", "莲花不足，请先充值");
        }
        user.rechargeCoin -= lotus;
        base.extendVip(user, rule.get("target_num").getAsLong());
        base.record(user, role.id, role.interestId, "consume", lotus, 2, rule.get("summary").getAsString(), null);
        return new JsonObject();
    }

    private JsonObject vipInfo(Call call) {
        User user = call.user();
        Role role = role(call, user);
        Account a = base.account(user.id);
        JsonObject t1 = new JsonObject();
        t1.addProperty("iid", role.interestId);
        t1.addProperty("rid", role.id);
        t1.addProperty("uid", user.id);
        t1.addProperty("nickname", role.nickname);
        t1.addProperty("imgPath", role.imgPath);
        t1.addProperty("level", role.level);
        t1.addProperty("invalid_time", a.vipInvalidTime);
        t1.addProperty("update_time", a.vipUpdateTime);
        t1.addProperty("vip_no", a.vipNo);
        t1.addProperty("mobile_no", user.loginName);
        JsonObject o = new JsonObject();
        o.add("t1", t1);
        o.add("t2", base.seed("vipRules"));
        return o;
    }

    /** A fresh code time for the member's QR (what a shop's scan checks against). */
    private JsonObject vipCode(Call call) {
        User user = call.user();
        role(call, user);
        if (!base.isVip(user.id)) {
            throw ApiError.business("not_vip", "您还不是会员");
        }
        Account a = base.account(user.id);
        a.vipCodeTime = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("data", a.vipCodeTime);
        return o;
    }

    private JsonObject recordList(Call call) {
        User user = call.user();
        role(call, user);
        List<Record> all = new ArrayList<Record>(base.account(user.id).records);
        Collections.reverse(all);
        int page = Math.max(1, call.intParam("pageNumber", 1));
        int size = Math.max(1, call.intParam("pageSize", 20));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            Record r = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("uid", r.uid);
            o.addProperty("rid", r.rid);
            o.addProperty("iid", r.iid);
            o.addProperty("channel", r.channel);
            o.addProperty("coin_num", r.coinNum);
            o.addProperty("op_type", r.opType);
            o.addProperty("summary", r.summary);
            o.addProperty("trade_no", r.tradeNo);
            o.addProperty("update_time", r.time);
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("data", a);
        return o;
    }

    /** Spends points (give_coin) on what channel names (phone credit). */
    private JsonObject exchange(Call call) {
        User user = call.user();
        Role role = role(call, user);
        checkSecret(call.require("secret", "请求校验失败"), "", user, role);
        long num = call.longParam("coinNum", 0);
        Account a = base.account(user.id);
        if (num < base.number("minExchange")) {
            throw ApiError.business("coin_too_few", "兑换数量不能小于" + (long) base.number("minExchange"));
        }
        if (num > a.giveCoin) {
            throw ApiError.business("coin_not_enough", "兑换数量不能大于总积分");
        }
        a.giveCoin -= num;
        base.record(user, role.id, role.interestId, call.param("channel", "phone"), num, 2, "积分兑换", null);
        return new JsonObject();
    }

    private JsonObject setNeedCoin(Call call) {
        User user = call.user();
        Role role = role(call, user);
        long num = call.longParam("num", -1);
        if (num < 0) {
            throw ApiError.business("invalid_param", "请输入正确的莲花数量");
        }
        base.account(user.id).needCoin.put(role.id, num);
        return new JsonObject();
    }

    /** Takes the lotus off the balance and keeps the application for review. */
    private JsonObject withdraw(Call call) {
        User user = call.user();
        Role role = role(call, user);
        long num = call.longParam("num", 0);
        if (num < base.number("minWithdraw")) {
            throw ApiError.business("coin_too_few", "兑换莲花数量最低" + (long) base.number("minWithdraw"));
        }
        if (num > user.rechargeCoin) {
            throw ApiError.business("coin_not_enough", "莲花数量不足");
        }
        user.rechargeCoin -= num;
        JsonObject w = new JsonObject();
        w.addProperty("rid", role.id);
        w.addProperty("name", call.require("name", "请填写真实姓名"));
        w.addProperty("mobile", call.require("mobile", "请输入正确的手机号码"));
        w.addProperty("account", call.require("account", "请输入正确的用户号码"));
        w.addProperty("desc", call.param("desc", ""));
        w.addProperty("num", num);
        w.addProperty("yuan", money(num * base.number("zenRatio")));
        w.addProperty("time", System.currentTimeMillis());
        base.account(user.id).withdrawals.add(w);
        base.record(user, role.id, role.interestId, "withdraw", num, 2, "提现", null);
        return new JsonObject();
    }

    // ------------------------------------------------------------------ B&B

    private JsonObject bnbSearch(Call call) {
        User user = call.user();
        Role role = role(call, user);
        long checkIn = call.longParam("checkIn", System.currentTimeMillis());
        long checkOut = call.longParam("checkOut", checkIn + BaseStore.DAY_MS);
        long minPrice = call.longParam("minPrice", 0);
        long maxPrice = call.longParam("maxPrice", 0);
        long moduleId = call.longParam("moduleId", 0);
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject b : base.bnbs()) {
            if (b.get("iid").getAsLong() != call.longParam("iid", role.interestId)
                    || (moduleId != 0 && b.get("moduleId").getAsLong() != moduleId)) {
                continue;
            }
            double price = -1;
            for (JsonObject r : base.roomsOf(b.get("id").getAsLong())) {
                if (base.roomsLeft(r.get("id").getAsLong(), checkIn, checkOut) > 0) {
                    double p = r.get("basePrice").getAsDouble();
                    price = price < 0 ? p : Math.min(price, p);
                }
            }
            if (price < 0 || price < minPrice || (maxPrice > 0 && price > maxPrice)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", b.get("id").getAsLong());
            o.addProperty("name", b.get("name").getAsString());
            o.addProperty("desc", b.get("desc").getAsString());
            o.addProperty("image", image(call, b.get("image").getAsString()));
            o.addProperty("hostImg", image(call, b.get("hostImg").getAsString()));
            o.addProperty("price", price);
            hits.add(o);
        }
        int page = Math.max(1, call.intParam("pageNumber", 1));
        int size = Math.max(1, call.intParam("pageSize", 10));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < hits.size() && i < page * size; i++) {
            list.add(hits.get(i));
        }
        JsonArray banners = new JsonArray();
        if (page == 1) {
            for (JsonElement e : base.seed("banners").getAsJsonArray()) {
                JsonObject b = e.getAsJsonObject();
                if (moduleId == 0 || b.get("moduleid").getAsLong() == moduleId) {
                    b.addProperty("bannerimage", image(call, b.get("bannerimage").getAsString()));
                    banners.add(b);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("bnbs", list);
        o.add("banners", banners);
        return o;
    }

    private JsonObject bnbOf(Call call) {
        JsonObject b = base.bnb(call.longParam("bnbId", 0));
        if (b == null) {
            throw ApiError.notFound("民宿不存在");
        }
        return b;
    }

    private JsonObject bnbGet(Call call) {
        call.user();
        JsonObject b = bnbOf(call).deepCopy();
        b.remove("moduleId");
        b.addProperty("image", image(call, b.get("image").getAsString()));
        b.addProperty("hostImg", image(call, b.get("hostImg").getAsString()));
        JsonArray images = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("imageList")) {
            images.add(image(call, e.getAsString()));
        }
        b.add("imageList", images);
        b.add("customers", new JsonArray());
        JsonObject o = new JsonObject();
        o.add("bnb", b);
        return o;
    }

    private JsonObject roomJson(Call call, JsonObject r, long checkIn, long checkOut) {
        JsonObject o = r.deepCopy();
        o.addProperty("iid", base.bnb(r.get("bnbId").getAsLong()).get("iid").getAsLong());
        o.addProperty("image", image(call, r.get("image").getAsString()));
        JsonArray images = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("imageList")) {
            images.add(image(call, e.getAsString()));
        }
        o.add("imageList", images);
        o.addProperty("num", base.roomsLeft(r.get("id").getAsLong(), checkIn, checkOut));
        return o;
    }

    private static <T> List<T> page(Call call, List<T> all, int dfltSize) {
        int page = Math.max(1, call.intParam("pageNumber", 1));
        int size = Math.max(1, call.intParam("pageSize", dfltSize));
        List<T> out = new ArrayList<T>();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private JsonObject roomList(Call call) {
        call.user();
        JsonObject b = bnbOf(call);
        long checkIn = call.longParam("checkIn", System.currentTimeMillis());
        long checkOut = call.longParam("checkOut", checkIn + BaseStore.DAY_MS);
        JsonArray a = new JsonArray();
        for (JsonObject r : page(call, base.roomsOf(b.get("id").getAsLong()), 10)) {
            a.add(roomJson(call, r, checkIn, checkOut));
        }
        JsonObject o = new JsonObject();
        o.add("rooms", a);
        return o;
    }

    private JsonObject packJson(Call call, JsonObject p) {
        JsonObject o = new JsonObject();
        long id = p.get("id").getAsLong();
        o.addProperty("id", id);
        o.addProperty("name", p.get("name").getAsString());
        o.addProperty("image", image(call, p.get("image").getAsString()));
        o.addProperty("basePrice", p.get("basePrice").getAsDouble());
        o.addProperty("num", base.packagesLeft(id));
        o.addProperty("saleCount", base.packageSales(id));
        return o;
    }

    private JsonObject packageList(Call call) {
        call.user();
        JsonObject b = bnbOf(call);
        JsonArray a = new JsonArray();
        for (JsonObject p : page(call, base.packagesOf(b.get("id").getAsLong()), 10)) {
            a.add(packJson(call, p));
        }
        JsonObject o = new JsonObject();
        o.add("packs", a);
        return o;
    }

    private JsonObject packageDetail(Call call) {
        call.user();
        JsonObject p = base.pack(call.longParam("packageId", 0));
        if (p == null) {
            throw ApiError.notFound("套餐不存在");
        }
        JsonObject pack = packJson(call, p);
        pack.addProperty("content", p.get("content").getAsString());
        JsonObject o = new JsonObject();
        o.add("pack", pack);
        return o;
    }

    /** Rooms left and price per day from startDate to endDate (RoomNumBean: date, rem, price). */
    private JsonObject roomNums(Call call) {
        call.user();
        JsonObject room = base.room(call.longParam("roomId", 0));
        if (room == null) {
            throw ApiError.notFound("房间不存在");
        }
        long start = call.longParam("startDate", System.currentTimeMillis());
        long end = call.longParam("endDate", start + 30 * BaseStore.DAY_MS);
        JsonArray dates = new JsonArray();
        for (long d = BaseStore.day(start); d <= BaseStore.day(end) && dates.size() < 62; d++) {
            long time = d * BaseStore.DAY_MS - java.util.TimeZone.getDefault().getOffset(d * BaseStore.DAY_MS);
            JsonObject o = new JsonObject();
            o.addProperty("date", time);
            o.addProperty("rem", base.roomsLeft(room.get("id").getAsLong(), d));
            o.addProperty("price", room.get("basePrice").getAsInt());
            o.addProperty("isSpecial", false);
            dates.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("dates", dates);
        return o;
    }

    // ------------------------------------------------------------------ orders

    /** What an order of this kind and keys costs, priced from the catalogue or its payable. */
    private Order quote(Call call, User user, Role role) {
        int type = call.intParam("orderType", 0);
        String keys = call.require("keys", "订单参数错误");
        int num = Math.max(1, call.intParam("num", 1));
        Order q = new Order();
        q.orderType = type;
        q.keys = keys;
        q.num = num;
        JsonObject property = null;
        if (call.param("property") != null) {
            try {
                property = new JsonParser().parse(call.param("property")).getAsJsonObject();
            } catch (RuntimeException e) {
                property = null;
            }
        }
        if (type == BaseStore.ROOM || type == BaseStore.PACKAGE) {
            long id = parseId(keys);
            q.targetId = id;
            q.checkIn = property != null && property.has("checkInDate") ? property.get("checkInDate").getAsLong() : System.currentTimeMillis();
            if (type == BaseStore.ROOM) {
                JsonObject room = base.room(id);
                if (room == null) {
                    throw ApiError.notFound("房间不存在");
                }
                q.checkOut = property != null && property.has("checkOutDate") && property.get("checkOutDate").getAsLong() > q.checkIn
                        ? property.get("checkOutDate").getAsLong() : q.checkIn + BaseStore.DAY_MS;
                long nights = Math.max(1, BaseStore.day(q.checkOut) - BaseStore.day(q.checkIn));
                if (base.roomsLeft(id, q.checkIn, q.checkOut) < num) {
                    throw ApiError.business("room_full", "房间已满");
                }
                q.title = base.bnb(room.get("bnbId").getAsLong()).get("name").getAsString() + " " + room.get("name").getAsString();
                q.totalPrice = money(room.get("basePrice").getAsDouble() * nights * num);
                q.remark = "入住" + dateText(q.checkIn) + " 离店" + dateText(q.checkOut) + " 共" + nights + "晚";
            } else {
                JsonObject p = base.pack(id);
                if (p == null) {
                    throw ApiError.notFound("套餐不存在");
                }
                if (base.packagesLeft(id) < num) {
                    throw ApiError.business("package_sold_out", "套餐已售完");
                }
                q.title = p.get("name").getAsString();
                q.totalPrice = money(p.get("basePrice").getAsDouble() * num);
                q.remark = "使用日期" + dateText(q.checkIn);
            }
        } else if (type == BaseStore.LOTUS || type == BaseStore.VIP) {
            JsonObject rule = base.rule(type == BaseStore.LOTUS ? "recharge" : "vip", keys);
            if (rule == null) {
                throw ApiError.business("rule_not_found", "充值套餐不存在");
            }
            q.num = 1;
            q.title = rule.get("summary").getAsString();
            q.totalPrice = rule.get("price").getAsDouble();
            q.targetNum = rule.get("target_num").getAsLong();
        } else {
            Payable p = base.payable(type, keys);
            if (p == null) {
                throw ApiError.business("order_not_found", "没有待支付的报名");
            }
            q.num = p.num;
            q.targetId = p.targetId;
            q.title = p.title;
            q.remark = p.desc;
            q.totalPrice = money(p.price * p.num);
        }
        return q;
    }

    private static long parseId(String keys) {
        try {
            return Long.parseLong(keys.trim());
        } catch (NumberFormatException e) {
            throw ApiError.business("invalid_param", "订单参数错误");
        }
    }

    /** OrderConfirm: totals, no coupons, disp1 (what is bought), disp2 (price lines), usable points. */
    private JsonObject calculate(Call call) {
        User user = call.user();
        Role role = role(call, user);
        Order q = quote(call, user, role);
        double percent = base.number("coinPercent");
        JsonObject t = new JsonObject();
        t.add("coupons", new JsonArray());
        JsonArray disp1 = new JsonArray();
        JsonObject d1 = new JsonObject();
        d1.addProperty("title", q.orderType == BaseStore.ROOM ? q.remark : q.title);
        d1.addProperty("desc1", q.remark);
        d1.addProperty("price", q.totalPrice);
        disp1.add(d1);
        t.add("disp1", disp1);
        JsonArray disp2 = new JsonArray();
        JsonObject d2 = new JsonObject();
        d2.addProperty("title", q.title);
        d2.addProperty("desc1", "x" + q.num);
        d2.addProperty("price", q.totalPrice);
        disp2.add(d2);
        t.add("disp2", disp2);
        long coin = Math.min(base.account(user.id).giveCoin, (long) Math.ceil(q.totalPrice / percent - 1e-9));
        t.addProperty("coin", q.orderType == BaseStore.ROOM || q.orderType == BaseStore.PACKAGE ? 0 : coin);
        t.addProperty("coinPercent", percent);
        t.addProperty("totalPrice", q.totalPrice);
        t.addProperty("carriage", 0);
        t.addProperty("needPay", q.totalPrice);
        t.addProperty("remark", q.orderType == BaseStore.ROOM || q.orderType == BaseStore.PACKAGE ? "请于30分钟内完成支付" : "");
        JsonObject o = new JsonObject();
        o.add("t", t);
        return o;
    }

    /**
     * Keeps the order (unpaid; a room or package is held until it lapses), spends the points
     * when useCoin is sent, and answers what the chosen payment needs: Alipay's order string in
     * ret; WeChat's prepay id in ret1, nonce in ret, timestamp and sign. An order the points
     * cover wholly is paid at once.
     */
    private JsonObject createOrder(Call call) {
        User user = call.user();
        Role role = role(call, user);
        Order q = quote(call, user, role);
        Order o = base.newOrder(user, role.id, call.longParam("iid", role.interestId), q.orderType);
        o.keys = q.keys;
        o.targetId = q.targetId;
        o.title = q.title;
        o.num = q.num;
        o.totalPrice = q.totalPrice;
        o.checkIn = q.checkIn;
        o.checkOut = q.checkOut;
        o.targetNum = q.targetNum;
        o.name = call.param("name");
        o.phone = call.param("phone");
        o.remark = call.param("remark", "");
        o.payType = call.intParam("payType", 1);
        o.payPrice = q.totalPrice;
        if (call.intParam("useCoin", 0) == 1) {
            double percent = base.number("coinPercent");
            Account a = base.account(user.id);
            long coin = Math.min(a.giveCoin, (long) Math.ceil(q.totalPrice / percent - 1e-9));
            if (coin > 0) {
                a.giveCoin -= coin;
                o.coinUsed = coin;
                o.discount = money(Math.min(q.totalPrice, coin * percent));
                o.payPrice = money(q.totalPrice - o.discount);
                base.record(user, role.id, role.interestId, "order", coin, 2, o.title, o.tradeNo);
            }
        }
        if (o.payPrice < 0.005) {
            base.markPaid(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("orderId", o.id);
        String host = call.header("Host");
        if (o.payType == 2) {
            r.addProperty("ret1", "wx" + o.tradeNo);
            r.addProperty("ret", Long.toHexString(Double.doubleToLongBits(Math.random())));
            r.addProperty("timestamp", String.valueOf(o.createTime / 1000));
            r.addProperty("sign", Integer.toHexString((o.tradeNo + o.payPrice).hashCode()));
        } else {
            r.addProperty("ret", "out_trade_no=\"" + o.tradeNo + "\"&subject=\"" + o.title + "\"&total_fee=\"" + o.payPrice
                    + "\"&notify_url=\"http://" + (host == null ? "" : host) + "/v1/pay/notify\"");
        }
        return r;
    }

    private Order ownOrder(Call call) {
        User user = call.user();
        Order o = base.order(call.longParam("orderId", 0));
        if (o == null || o.uid != user.id) {
            throw ApiError.notFound("订单不存在");
        }
        return o;
    }

    /** outdoors/bean/OutdoorOrder. */
    private JsonObject orderJson(Order o) {
        if (o.status == BaseStore.UNPAID && o.invalidTime < System.currentTimeMillis()) {
            o.status = BaseStore.CANCELLED;
        }
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("orderType", o.orderType);
        j.addProperty("targetId", o.targetId);
        j.addProperty("name", o.name);
        j.addProperty("title", o.title);
        j.addProperty("status", o.status);
        j.addProperty("statusName", o.status == BaseStore.UNPAID ? "待支付" : o.status == BaseStore.PAID ? "已支付" : "已取消");
        j.addProperty("createTime", o.createTime);
        j.addProperty("payTime", o.payTime);
        j.addProperty("invalidTime", o.invalidTime);
        j.addProperty("payPrice", o.payPrice);
        j.addProperty("totalPrice", o.totalPrice);
        j.addProperty("tradeNo", o.tradeNo);
        j.addProperty("phone", o.phone);
        j.addProperty("guestRemark", o.remark);
        JsonArray items = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("title", o.title);
        item.addProperty("desc1", "x" + o.num);
        item.addProperty("desc2", "￥" + o.totalPrice);
        items.add(item);
        j.add("payItemList", items);
        JsonArray discounts = new JsonArray();
        if (o.coinUsed > 0) {
            JsonObject d = new JsonObject();
            d.addProperty("title", "积分抵扣");
            d.addProperty("desc1", o.coinUsed + "积分");
            d.addProperty("desc2", "-￥" + o.discount);
            discounts.add(d);
        }
        j.add("discountItemList", discounts);
        return j;
    }

    private JsonObject payNotify(Call call) {
        String tradeNo = call.param("out_trade_no");
        Order o = tradeNo != null ? base.orderByTradeNo(tradeNo) : base.order(call.longParam("orderId", 0));
        if (o == null) {
            throw ApiError.notFound("订单不存在");
        }
        if ("TRADE_SUCCESS".equals(call.param("trade_status"))) {
            base.markPaid(o);
        }
        return new JsonObject();
    }

    // ------------------------------------------------------------------ home tab

    private JsonObject homePage(Call call) {
        User user = call.user();
        Role role = call.ownRole(user, "roleId");
        long iid = call.longParam("iid", role.interestId);
        int type = call.intParam("type", 0);
        JsonArray sections = new JsonArray();
        for (JsonElement e : base.seed("home").getAsJsonArray()) {
            JsonObject section = e.getAsJsonObject();
            if (section.get("iid").getAsLong() != iid || section.get("pageType").getAsInt() != type) {
                continue;
            }
            section.remove("pageType");
            for (JsonElement c : section.getAsJsonArray("content")) {
                JsonObject item = c.getAsJsonObject();
                if (item.has("image")) {
                    item.addProperty("image", image(call, item.get("image").getAsString()));
                }
            }
            sections.add(section);
        }
        JsonObject o = new JsonObject();
        o.add("page_show", sections);
        return o;
    }

    private String mallImage(Call call, String name) {
        String host = call.header("Host");
        return "http://" + (host == null ? "" : host) + MallStore.of(store).imagePath + name;
    }

    private MallStore.Goods mallGoods(long id) {
        MallStore.Goods g = MallStore.of(store).goods.get(id);
        if (g == null) {
            throw ApiError.notFound("商品不存在");
        }
        return g;
    }

    private int cheers(MallStore.Goods g) {
        return g.cheerCount + base.praises("1", String.valueOf(g.id)).size();
    }

    private JsonObject recommendText(BaseStore.Recommendation r) {
        Role author = store.role(r.rid);
        JsonObject o = new JsonObject();
        o.addProperty("content", r.content);
        o.addProperty("nickname", author == null ? "" : author.nickname);
        o.addProperty("img_path", author == null ? "" : author.imgPath);
        o.addProperty("createTime", r.createTime);
        return o;
    }

    /**
     * GoodsDetails of a mall goods (MallStore) as the role sees it: cheers and the praisers'
     * avatars, its own latest recommendation.
     */
    private JsonObject goodsJson(Call call, MallStore.Goods g, Role viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        o.addProperty("desc", g.desc);
        o.addProperty("image", mallImage(call, g.image));
        o.addProperty("price", g.price);
        o.addProperty("realPrice", g.realPrice);
        o.addProperty("commission", g.commission);
        o.addProperty("type", g.type);
        o.addProperty("sacle_count", g.saleCount);
        List<Long> praisedBy = base.praises("1", String.valueOf(g.id));
        o.addProperty("cheer_count", cheers(g));
        o.addProperty("isPraise", praisedBy.contains(viewer.id));
        o.addProperty("comment_count", base.recommendations(g.id).size());
        JsonArray avatars = new JsonArray();
        for (Long rid : praisedBy) {
            Role r = store.role(rid);
            if (r != null) {
                JsonObject a = new JsonObject();
                a.addProperty("rid", r.id);
                a.addProperty("img_path", r.imgPath);
                a.addProperty("interest_id", r.interestId);
                avatars.add(a);
            }
        }
        o.add("praises", avatars);
        List<BaseStore.Recommendation> texts = base.recommendations(g.id);
        for (int i = texts.size() - 1; i >= 0; i--) {
            if (texts.get(i).rid == viewer.id) {
                o.add("recomm_text", recommendText(texts.get(i)));
                break;
            }
        }
        return o;
    }

    /** One page of the mall's goods, sorted by the column (1 newest, 2 most liked, 3 best sold). */
    private JsonObject homeGoods(Call call) {
        User user = call.user();
        final Role role = role(call, user);
        final int column = call.intParam("sortColum", 1);
        final boolean desc = !"0".equals(call.param("sortType", "1"));
        List<MallStore.Goods> all = new ArrayList<MallStore.Goods>(MallStore.of(store).goods.values());
        Collections.sort(all, new Comparator<MallStore.Goods>() {
            public int compare(MallStore.Goods a, MallStore.Goods b) {
                int c = column == 2 ? Integer.compare(cheers(a), cheers(b))
                        : column == 3 ? Integer.compare(a.saleCount, b.saleCount) : Long.compare(a.id, b.id);
                return desc ? -c : c;
            }
        });
        JsonArray list = new JsonArray();
        for (MallStore.Goods g : page(call, all, 20)) {
            list.add(goodsJson(call, g, role));
        }
        JsonObject o = new JsonObject();
        o.add("goods_info", list);
        return o;
    }

    /** A praise of a goods (type 1), of a recommendation text (type 2), or of another item. */
    private JsonObject praise(Call call, String type, String key) {
        User user = call.user();
        Role role = role(call, user);
        if ("1".equals(type)) {
            mallGoods(parseId(key));
        }
        if (!base.praise(type, key, role.id)) {
            throw ApiError.business("praised", "已经赞过了");
        }
        return new JsonObject();
    }

    private JsonObject recommend(Call call) {
        User user = call.user();
        Role role = role(call, user);
        MallStore.Goods g = mallGoods(call.longParam("goodsId", 0));
        String content = call.require("content", "输入的内容不能为空").trim();
        if (content.isEmpty()) {
            throw ApiError.business("missing_content", "输入的内容不能为空");
        }
        base.recommend(g.id, role.id, content);
        return new JsonObject();
    }

    /** RecommendWordsResponse: the goods' images and its recommendations, newest first. */
    private JsonObject recommendList(Call call) {
        User user = call.user();
        Role viewer = role(call, user);
        MallStore.Goods g = mallGoods(call.longParam("goodsId", 0));
        List<BaseStore.Recommendation> all = new ArrayList<BaseStore.Recommendation>(base.recommendations(g.id));
        Collections.reverse(all);
        JsonArray list = new JsonArray();
        for (BaseStore.Recommendation r : page(call, all, 20)) {
            JsonObject o = recommendText(r);
            Role author = store.role(r.rid);
            o.addProperty("id", r.id);
            o.addProperty("rid", r.rid);
            o.addProperty("sex", author == null ? 0 : author.sex);
            List<Long> cheers = base.praises("2", String.valueOf(r.id));
            o.addProperty("cheerCount", cheers.size());
            o.addProperty("isPraise", cheers.contains(viewer.id));
            list.add(o);
        }
        JsonArray images = new JsonArray();
        images.add(mallImage(call, g.image));
        for (String image : g.images) {
            images.add(mallImage(call, image));
        }
        JsonObject o = new JsonObject();
        o.add("images", images);
        o.add("recommends", list);
        return o;
    }

    /** GoodsLikerResponse: the roles that praised the goods, newest first (pages of 20, pageNum from 1). */
    private JsonObject likerList(Call call) {
        call.user();
        MallStore.Goods g = mallGoods(parseId(call.require("key", "参数错误")));
        int page = Math.max(1, call.intParam("pageNum", 1));
        List<Long> all = base.praises("1", String.valueOf(g.id));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * 20; i < all.size() && i < page * 20; i++) {
            Role r = store.role(all.get(i));
            if (r != null) {
                JsonObject o = new JsonObject();
                o.addProperty("rid", r.id);
                o.addProperty("nickname", r.nickname);
                o.addProperty("img_path", r.imgPath);
                o.addProperty("sex", r.sex);
                o.addProperty("signature", r.signature);
                o.addProperty("createTime", r.createTime);
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("praiseInfos", list);
        return o;
    }

    // ------------------------------------------------------------------ paid videos

    private JsonObject albumJson(Call call, JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.get("id").getAsLong());
        o.addProperty("title", a.get("title").getAsString());
        o.addProperty("desc", a.get("desc").getAsString());
        o.addProperty("image", image(call, a.get("image").getAsString()));
        o.addProperty("cost", a.get("cost").getAsInt());
        o.addProperty("num", base.videosOf(a.get("id").getAsLong()).size());
        return o;
    }

    private JsonObject albumList(Call call, boolean followed) {
        User user = call.user();
        Role role = role(call, user);
        String query = call.param("queryKey");
        List<JsonObject> hits = new ArrayList<JsonObject>();
        List<Long> ids = base.follows(role.id);
        if (followed) {
            for (int i = ids.size() - 1; i >= 0; i--) {
                hits.add(base.album(ids.get(i)));
            }
        } else {
            hits.addAll(base.albums());
        }
        JsonArray a = new JsonArray();
        for (JsonObject album : page(call, filter(hits, "title", query), 20)) {
            a.add(albumJson(call, album));
        }
        JsonObject o = new JsonObject();
        o.add("data", a);
        return o;
    }

    private static List<JsonObject> filter(List<JsonObject> all, String field, String query) {
        if (query == null) {
            return all;
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : all) {
            if (o.get(field).getAsString().contains(query)) {
                out.add(o);
            }
        }
        return out;
    }

    /** ChargeVideoItemBean; the address only for a video the user may watch. */
    private JsonObject videoJson(Call call, JsonObject v, User user) {
        long id = v.get("id").getAsLong();
        JsonObject album = base.album(v.get("videoId").getAsLong());
        JsonObject o = v.deepCopy();
        o.addProperty("iid", album.get("iid").getAsLong());
        o.addProperty("nickname", album.get("nickname").getAsString());
        o.addProperty("imgPath", image(call, v.get("imgPath").getAsString()));
        o.addProperty("thumb", image(call, v.get("thumb").getAsString()));
        o.addProperty("updateTime", v.get("createTime").getAsLong());
        o.addProperty("url", base.canWatch(user.id, id) ? image(call, v.get("url").getAsString()) : "");
        o.addProperty("isBuy", base.bought(user.id).contains(id));
        o.addProperty("buyNum", base.buyers(id));
        o.addProperty("playTimes", base.playTimes(id));
        o.addProperty("praiseNum", OutdoorsStore.of(store).praisesOf("svideo_" + id).size());
        o.addProperty("commentNum", 0);
        o.addProperty("status", 1);
        return o;
    }

    private JsonObject videoList(Call call, boolean boughtOnly) {
        User user = call.user();
        role(call, user);
        List<JsonObject> hits = new ArrayList<JsonObject>();
        if (boughtOnly) {
            List<Long> ids = base.bought(user.id);
            for (int i = ids.size() - 1; i >= 0; i--) {
                hits.add(base.video(ids.get(i)));
            }
        } else {
            if (base.album(call.longParam("videoId", 0)) == null) {
                throw ApiError.notFound("专辑不存在");
            }
            hits.addAll(base.videosOf(call.longParam("videoId", 0)));
        }
        JsonArray a = new JsonArray();
        for (JsonObject v : page(call, filter(hits, "name", call.param("queryKey")), 20)) {
            a.add(videoJson(call, v, user));
        }
        JsonObject o = new JsonObject();
        o.add("data", a);
        return o;
    }

    /** ChargeVideoDetails: the video, the user's lotus (coin), the album's other videos, praisers. */
    private JsonObject videoDetail(Call call) {
        User user = call.user();
        Role role = role(call, user);
        JsonObject v = base.video(call.longParam("itemId", 0));
        if (v == null) {
            throw ApiError.notFound("视频不存在");
        }
        long id = v.get("id").getAsLong();
        base.played(id);
        JsonObject d = videoJson(call, v, user);
        d.addProperty("coin", user.rechargeCoin);
        d.addProperty("isFollow", base.follows(role.id).contains(v.get("videoId").getAsLong()));
        List<Long> praisedBy = OutdoorsStore.of(store).praisesOf("svideo_" + id);
        d.addProperty("isPraise", praisedBy.contains(role.id));
        JsonArray praisers = new JsonArray();
        for (Long rid : praisedBy) {
            Role r = store.role(rid);
            if (r != null) {
                praisers.add(Shapes.role(store, r, null));
            }
        }
        d.add("praiseRoles", praisers);
        JsonArray items = new JsonArray();
        for (JsonObject other : base.videosOf(v.get("videoId").getAsLong())) {
            items.add(videoJson(call, other, user));
        }
        d.add("items", items);
        JsonObject o = new JsonObject();
        o.add("data", d);
        return o;
    }

    /** Unlocks the video for its cost in lotus; answers its address. */
    private JsonObject videoBuy(Call call) {
        User user = call.user();
        Role role = role(call, user);
        JsonObject v = base.video(call.longParam("itemId", 0));
        if (v == null) {
            throw ApiError.notFound("视频不存在");
        }
        long id = v.get("id").getAsLong();
        if (!base.canWatch(user.id, id)) {
            long cost = v.get("cost").getAsLong();
            if (user.rechargeCoin < cost) {
                throw ApiError.business("coin_not_enough", "莲花不足，请先充值");
            }
            user.rechargeCoin -= cost;
            base.bought(user.id).add(id);
            base.record(user, role.id, role.interestId, "svideo", cost, 2, v.get("name").getAsString(), null);
        }
        JsonObject o = new JsonObject();
        o.addProperty("data", image(call, v.get("url").getAsString()));
        return o;
    }

    private JsonObject follow(Call call, boolean on) {
        User user = call.user();
        Role role = role(call, user);
        long albumId = call.longParam("videoId", 0);
        if (base.album(albumId) == null) {
            throw ApiError.notFound("专辑不存在");
        }
        List<Long> list = base.follows(role.id);
        list.remove(albumId);
        if (on) {
            list.add(albumId);
        }
        return new JsonObject();
    }
}
