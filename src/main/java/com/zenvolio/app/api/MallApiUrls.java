/*
 * Collects endpoint URLs as public static final strings, each formed once at class initialization
 * by appending a path to a base. Mall shop, payment-order and distributor endpoints use
 * MALL_BASE_URL, a plain http address on the mall subdomain of BASE_DOMAIN. Activity,
 * registration, search, VIP, integral and zen endpoints use HEAD_SERVER_URL, and order calculation
 * and creation use ORDER_SERVER_URL; both of those bases come from Url. The class holds strings
 * only and contains no request logic.
 */
package com.zenvolio.app.api;

import com.zenvolio.core.config.Url;

public class MallApiUrls extends Url {
    /**
     * 普通商城接口
     */
    public static final String MALL_BASE_URL = "http://mall." + BASE_DOMAIN + "/api";
    /**
     * The Alipay and WeChat order-create endpoints sit on the mall base, apart from the
     * order-server endpoints further down.
     */
    public static final String ORDER_ALIPAY_CREATE = MALL_BASE_URL + "/order.alipay.create";
    public static final String ORDER_WECHAT_CREATE = MALL_BASE_URL + "/order.wechat.create";
    public static final String PAGE_SHOW_LIST = MALL_BASE_URL + "/shop/pageShow/list";
    public static final String HOME_PAGE_GOODS_LIST = MALL_BASE_URL + "/shop/homePage/goods/list";
    public static final String SEARCH_GOODS_INFO = MALL_BASE_URL + "/shop/search/goodsInfo";
    public static final String SEARCH_GOODS_TYPE_LIST = MALL_BASE_URL + "/shop/search/goods/type/list";
    /**
     * Distributor endpoints: one reads the application info, the other applies with a code.
     */
    public static final String DISTRIBUTOR_APPLY_INFO_GET = MALL_BASE_URL + "/distributor/apply/info/get";
    public static final String DISTRIBUTOR_CODE_APPLY = MALL_BASE_URL + "/distributor/code/apply";
    public static final String GOODS_LIST = MALL_BASE_URL + "/shop/goods/list";
    /**
     * Add and delete share the little/shop path prefix and differ only in the last segment.
     */
    public static final String LITTLE_SHOP_ADD = MALL_BASE_URL + "/shop/little/shop/add";
    public static final String LITTLE_SHOP_DELETE = MALL_BASE_URL + "/shop/little/shop/delete";
    public static final String HOT_SEARCH = MALL_BASE_URL + "/shop/hot/search";
    public static final String SECKILL_GOODS_LIST = MALL_BASE_URL + "/shop/list/seckill/goods";
    public static final String GROUP_BUY_LIST_URL = MALL_BASE_URL + "/shop/list/groupBuy/goods";
    public static final String ORDER_NUM = MALL_BASE_URL + "/shop/ordernum";

    /**头部服务器*/
    /**
     * 活动模块
     */
    public static final String OUTDOOR_FLOW_LIST = HEAD_SERVER_URL + "/v1/pageContent/list";
    /**
     * Several activity endpoints come in pairs, an activity path and a simpleAct path (join, join
     * list, cancel join), so a caller must pick the one that matches the activity kind.
     */
    public static final String JOIN_ACTIVITY = HEAD_SERVER_URL + "/v1/activity/join";
    public static final String SIMPLE_ACT_JOIN = HEAD_SERVER_URL+"/v1/simpleAct/join";
    public static final String ACTIVITY_CONTACT_LIST = HEAD_SERVER_URL + "/v1/activity/getContacts";
    public static final String ADD_ACTIVITY_MEMBER = HEAD_SERVER_URL + "/v1/activity/addContact";
    public static final String UPDATE_ACTIVITY_MEMBER = HEAD_SERVER_URL + "/v1/activity/updateContact";
    public static final String SIMPLE_ACTIVITY_JOINED_MEMBERS = HEAD_SERVER_URL + "/v1/simpleAct/getJoinList";
    public static final String ACTIVITY_JOINED_MEMBERS = HEAD_SERVER_URL + "/v1/activity/getJoinList";
    public static final String SIMPLE_ACT_GET_JOIN_INFO = HEAD_SERVER_URL + "/v1/simpleAct/getJoinInfo";
    public static final String ACTIVITY_CANCEL_JOIN = HEAD_SERVER_URL + "/v1/activity/cancelJoin/by/ids";
    public static final String SIMPLE_ACTIVITY_CANCEL_JOIN = HEAD_SERVER_URL + "/v1/simpleAct/cancelJoin/by/ids";

    /**
     * The mate join endpoint is separate from both activity join paths.
     */
    public static final String MATE_JOIN = HEAD_SERVER_URL + "/v1/mate/join";

    /**
     * 注册模块
     */
    public static final String REGISTER_SEND_VERIFY_CODE_URL = HEAD_SERVER_URL + "/v1/registerV2/send_code";
    /**
     * Registration and login use the registerV2 prefix, with one create path per sign-up channel
     * (wx, weibo, qq) and a separate guest login.
     */
    public static final String REGISTER_CREATE_USER_URL = HEAD_SERVER_URL + "/v1/registerV2/create_user";
    public static final String ROLES_V2_CREATE = HEAD_SERVER_URL + "/v1/rolesV2/create";
    public static final String LOGIN_URL = HEAD_SERVER_URL + "/v1/registerV2/login";
    public static final String REGISTER_CREATE_WX_USER = HEAD_SERVER_URL + "/v1/registerV2/create_wxuser";
    public static final String REGISTER_CREATE_WEIBO_USER = HEAD_SERVER_URL + "/v1/registerV2/create_weibouser";
    public static final String REGISTER_V2_CREATE_USER_OF_THREE = HEAD_SERVER_URL + "/v1/registerV2/create_qquser";
    /**
     * Contact upload, recommended roles and batch friendship creation sit on the same head server
     * as registration.
     */
    public static final String USERS_CONTACTS_UPLOAD = HEAD_SERVER_URL + "/v1/users/contacts/upload";
    public static final String ROLES_RECOMMEND_LIST = HEAD_SERVER_URL + "/v1/roles/recommend/list";
    public static final String FRIENDSHIPS_BATCH_CREATE = HEAD_SERVER_URL + "/v1/friendships/batch_create";
    public static final String URL_LOGIN_GUEST = HEAD_SERVER_URL + "/v1/registerV2/login/guest";

    /**
     * 搜索接口
     */
    public static final String URL_SEARCH_WORDS_HOT = HEAD_SERVER_URL + "/v1/search/words/hot";
    /**
     * Hot words, hot activities and activity search share the /v1/search prefix.
     */
    public static final String HOT_ACTIVITIES_URL = HEAD_SERVER_URL + "/v1/search/activity/hot";
    public static final String SEARCH_ACTIVITIES_URL = HEAD_SERVER_URL + "/v1/search/activity/search";

    public static final String ROLES_INFO_UPDATE = HEAD_SERVER_URL + "/v1/roles/info/update";

    /**
     * 活动签到接口
     */
    public static final String CHECK_IN_URL = HEAD_SERVER_URL + "/v1/activity/user/checkIn";

    public static final String ROLE_SCAN_URL = HEAD_SERVER_URL + "/v1/users/role/scan/id";

    public static final String INTEREST_GET_ID_URL = HEAD_SERVER_URL + "/v1/interest/get/id";

    //民宿查找
    public static final String BNB_LIST = HEAD_SERVER_URL+"/v1/bnb/search";

    /**
     * Order calculation and creation go to ORDER_SERVER_URL. create and createV2 are distinct
     * endpoints, so the chosen constant decides which one a caller reaches.
     */
    public static final String ORDER_CONFIRM_URL = ORDER_SERVER_URL + "/v1/order/calculate";
    public static final String PAY_ORDER_CREATE = ORDER_SERVER_URL + "/v1/order/create";
    public static final String PAY_ORDER_CREATE_URL = ORDER_SERVER_URL + "/v1/order/createV2";
    /**
     * Unlike the order constants around it, this join endpoint is built on HEAD_SERVER_URL.
     */
    public static final String ACTIVITY_JOIN_IN_ONE = HEAD_SERVER_URL + "/v1/activity/joinInOne";


    /**小视频购买*/
    public static final String CHARGE_VIDEO_BUY_URL = HEAD_SERVER_URL + "/v1/svideo/buy";


    /**
     * VIP endpoints share the /v1/vip prefix; the recharge and integral endpoints that follow use
     * the same server.
     */
    public static final String UPDATE_VIP_CODE = HEAD_SERVER_URL + "/v1/vip/create_code";
    public static final String VIP_INFO = HEAD_SERVER_URL + "/v1/vip/info";
    public static final String VIP_LIST = HEAD_SERVER_URL + "/v1/vip/list";
    public static final String VIP_BUY_URL = HEAD_SERVER_URL + "/v1/vip/buy";
    public static final String VIP_SCAN_INFO = HEAD_SERVER_URL + "/v1/vip/scan/info";
    public static final String VIP_CHECK_VERIFY = HEAD_SERVER_URL + "/v1/vip/check_verify";
    public static final String GET_VIP_PHONE_VERIFYCODE_URL = HEAD_SERVER_URL + "/v1/vip/send_code";
    public static final String RECHARGE_LIST = HEAD_SERVER_URL + "/v1/recharge/list";
    public static final String INTEGRAL_RECORD_LIST = HEAD_SERVER_URL + "/v1/integral/record/list";
    /**
     * The zen apply, withdraw, coin and ratio endpoints that follow also use HEAD_SERVER_URL,
     * under /v1/user/zen or /v1/zen.
     */
    public static final String GIVE_BASIC_URL = HEAD_SERVER_URL + "/v1/integral/give_basic";

    /**
     * 申请赞赏作者
     */
    public static final String CERTIFICATION_APPLY_URL = HEAD_SERVER_URL+"/v1/user/zen/apply";
    /**
     * 获取申请赞赏作者信息
     */
    public static final String GET_CERTIFICATION_URL = HEAD_SERVER_URL + "/v1/user/zen/apply/get";
    /**
     * 赞赏作者提现
     */
    public static final String WITHDRAW_URL = HEAD_SERVER_URL+"/v1/user/zen/withdraw";
    /**
     * 重新设置申请赞赏作者所需金额
     */
    public static final String SET_COIN_NUM =  HEAD_SERVER_URL+"/v1/user/zen/needCoin/set";
    /**
     * 获取平台与作者分润比例
     */
    public static final String ZEN_RATIO_URL = HEAD_SERVER_URL+"/v1/zen/ratio/get";
}
