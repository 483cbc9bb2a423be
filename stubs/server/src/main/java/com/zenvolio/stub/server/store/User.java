package com.zenvolio.stub.server.store;

/**
 * An account. The guest account (id 1, the app's "default user") has no login name.
 */
public class User {

    public final long id;
    public final String loginName;
    /** The password exactly as registration sent it (see Passwords). */
    public String password;
    public final long createTime;
    public String deviceInfo;
    public String registImei;
    /** "type" and "source" of the registration form (2 = by name and password; 1 buyer, 2 shop). */
    public int type;
    public int source;
    public String inviteCode;
    public String sellerCode;
    /** The role the user last made a request as (baseRoleId), 0 before the first. */
    public long lastUsedRoleId;
    /**
     * 莲花 (the recharge_coin of /v1/integral/info): what the user holds of the app's own coin;
     * the shop's lianhuaPay spends it (ten to the yuan) and its refunds give it back.
     */
    public long rechargeCoin;

    User(long id, String loginName, String password, long createTime) {
        this.id = id;
        this.loginName = loginName;
        this.password = password;
        this.createTime = createTime;
    }

    public boolean isGuest() {
        return loginName == null;
    }
}
