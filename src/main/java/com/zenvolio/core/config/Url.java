/*
 * Builds every server address the app calls from one host[:port] value, read once from a system
 * property when the class loads. The api, yun and order hosts prefix that value, while the chat
 * gate uses the value minus its port plus a port computed from it. Endpoint constants join a host
 * with a path starting with "/", so the host constants carry no trailing slash. BASE_DOMAIN is not
 * a compile-time constant, so no derived string is inlined into callers; all are fixed at class
 * initialization, and setting the property later changes nothing.
 */
package com.zenvolio.core.config;

/**
 * Server addresses. Every host is derived from one setting, the system property
 * "zenvolio.domain" (host[:port]), so no address is fixed in the code.
 */
public class Url {

    /**
     * Falls back to zenvolio.test:8023 when the property is unset. It must come first, because
     * every later field reads it while the class initializes. Everything after the first colon is
     * taken as the port and must be a decimal integer. A value like "host:" or "host:abc" makes
     * Integer.parseInt throw and the class fail to initialize. For example, "zenvolio.test:9000"
     * gives BASE_HOST "zenvolio.test" and CHAT_PORT 3991.
     */
    public static final String BASE_DOMAIN = System.getProperty("zenvolio.domain", "zenvolio.test:8023");

    /** BASE_DOMAIN without its port, for the chat socket which has a port of its own. */
    public static final String BASE_HOST = BASE_DOMAIN.indexOf(':') >= 0
            ? BASE_DOMAIN.substring(0, BASE_DOMAIN.indexOf(':')) : BASE_DOMAIN;

    /** REST api server (/v1/...). */
    public static final String HEAD_SERVER_URL = "http://api." + BASE_DOMAIN;
    /** Cloud server: live rooms (/online/*), m3u8 playback, OSS keys. */
    public static final String YUN_SERVER_URL = "http://yun." + BASE_DOMAIN;
    /** Order server. */
    public static final String ORDER_SERVER_URL = "http://order." + BASE_DOMAIN;
    /** Chat gate host. */
    public static final String CHAT_HOST = "chat." + BASE_HOST;
    /**
     * Chat gate port. It follows the port of BASE_DOMAIN (port P gives P - 5009; 8023, or no port,
     * gives 3014), so a server on another port keeps its gate beside it.
     */
    public static final int CHAT_PORT = (BASE_DOMAIN.indexOf(':') >= 0
            ? Integer.parseInt(BASE_DOMAIN.substring(BASE_DOMAIN.indexOf(':') + 1)) : 8023) - 5009;

    /** App version file. */
    public static final String APP_VERSION_URL = HEAD_SERVER_URL + "/ver.json";

    // account
    public static final String FORGET_PWD_URL = HEAD_SERVER_URL + "/v1/forgetV2/reset_pwd";
    /**
     * Despite the similar name, this path lies under forgetV2, while GET_PHONE_VERIFYCODE_URL
     * below lies under users/bind_phone.
     */
    public static final String GET_PHONE_VERIFYCODE_V2_URL = HEAD_SERVER_URL + "/v1/forgetV2/send_code";
    public static final String ROLES_V2_CREATE_SIMPLE_URL = HEAD_SERVER_URL + "/v1/rolesV2/create_simple";
    public static final String GET_TAGS_BY_ROLE_URL = HEAD_SERVER_URL + "/v1/interest/interest/get/tags/with/role";
    public static final String USERS_BAN_URL = HEAD_SERVER_URL + "/v1/users/ban";
    public static final String APP_REPORT_URL = HEAD_SERVER_URL + "/v1/app/report";
    public static final String COMMON_REPORT_URL = HEAD_SERVER_URL + "/v1/common/report";
    public static final String CHECK_LOGIN_NAME_URL = HEAD_SERVER_URL + "/v1/registerV2/check_login_name";
    public static final String GET_PHONE_VERIFYCODE_URL = HEAD_SERVER_URL + "/v1/users/bind_phone/send_code";
    public static final String BIND_PHONE_URL = HEAD_SERVER_URL + "/v1/users/bind_phone";
    public static final String INTEGRAL_INFO = HEAD_SERVER_URL + "/v1/integral/info";

    // friends, remarks, recommendations
    public static final String FRIENDSHIPS_CREATE_URL = HEAD_SERVER_URL + "/v1/friendships/create";
    /**
     * Pairs with FRIENDSHIPS_CREATE_URL; both sit under /v1/friendships on the api host.
     */
    public static final String FRIENDSHIPS_DESTROY_URL = HEAD_SERVER_URL + "/v1/friendships/destroy";
    public static final String ADD_REMARK = HEAD_SERVER_URL + "/v1/remarks/add";
    public static final String GET_ALL_REMARKS = HEAD_SERVER_URL + "/v1/remarks/all";
    public static final String USER_RECOMMEND_LIST = HEAD_SERVER_URL + "/v1/users/recommend/list";
    public static final String PRAISE_GET_LIST_URL = HEAD_SERVER_URL + "/v1/praise/get/list";
    public static final String LBS_NEARBY_USERS_CREATE_URL = HEAD_SERVER_URL + "/v1/lbs/nearby_users/create";

    // circles
    public static final String CIRCLE_RECOMMEND_LIST = HEAD_SERVER_URL + "/v1/clubs/recommend/list";
    /**
     * The circle constants all use /v1/clubs paths, including CIRCLE_RECOMMEND_LIST.
     */
    public static final String CLUBS_PROFILE_URL = HEAD_SERVER_URL + "/v1/clubs/profile";
    public static final String CLUBS_TYPE_GET_URL = HEAD_SERVER_URL + "/v1/clubs/type/get";
    public static final String CLUBS_UPDATE_TYPE_URL = HEAD_SERVER_URL + "/v1/clubs/update_type";
    public static final String CLUBS_MEMBERS_LEAVE_URL = HEAD_SERVER_URL + "/v1/clubs/members/leave";

    // feeds, information
    public static final String FEEDS_USER_DESTROY_URL = HEAD_SERVER_URL + "/v1/feeds/user_destroy";
    public static final String FEED_LIST_BY_SUBJECT = HEAD_SERVER_URL + "/v1/feeds/subject/list";
    public static final String HOT_FEED_SUBJECT = HEAD_SERVER_URL + "/v1/feeds/subject/hot";
    /**
     * EX_CHANGE_URL and GET_PLAY_OUT_URL go to /v1/user/zen on the api host, even though they are
     * grouped with the feed constants.
     */
    public static final String EX_CHANGE_URL = HEAD_SERVER_URL + "/v1/user/zen/exchange";
    public static final String GET_PLAY_OUT_URL = HEAD_SERVER_URL + "/v1/user/zen/playout/get";
    public static final String INFORMATION_LIST = HEAD_SERVER_URL + "/v1/information/list";

    // charged videos
    public static final String VIDEO_LIST_GET = HEAD_SERVER_URL + "/v1/svideo/list";
    /**
     * Every charged-video endpoint lives under /v1/svideo on the api host. The follow and cancel
     * paths differ only by the trailing /cancel.
     */
    public static final String VIDEO_DETAILS_GET = HEAD_SERVER_URL + "/v1/svideo/detail";
    public static final String SPECIAL_VIDEO_LIST_GET = HEAD_SERVER_URL + "/v1/svideo/special/list";
    public static final String BUY_VIDEO_LIST = HEAD_SERVER_URL + "/v1/svideo/buy/list";
    public static final String FOLLOW_VIDEO_GET = HEAD_SERVER_URL + "/v1/svideo/follow";
    public static final String CANCEL_FOLLOW_VIDEO_GET = HEAD_SERVER_URL + "/v1/svideo/follow/cancel";
    public static final String FOLLOW_VIDEO_LIST_GET = HEAD_SERVER_URL + "/v1/svideo/follow/list";

    // live rooms
    public static final String ONLINE_GET_BY_RID = YUN_SERVER_URL + "/online/getByRid";
    /**
     * The live-room endpoints use YUN_SERVER_URL rather than the api host, so they follow the yun.
     * prefix of BASE_DOMAIN.
     */
    public static final String ONLINE_REPORT = YUN_SERVER_URL + "/online/report";
    public static final String ONLINE_JIANXIANG_REPORT = YUN_SERVER_URL + "/online/jianxiang/report";
    public static final String CLOSE_VIDEO_URL = YUN_SERVER_URL + "/online/close";
    /**
     * The constant name and its path differ: ZEN_WARD_URL points at /online/reward.
     */
    public static final String ZEN_WARD_URL = YUN_SERVER_URL + "/online/reward";

}
