/*
 * Reply model that RegisterV2CreateUserParam names as its response type, with fields bound by
 * Gson's @SerializedName and read through plain accessors. Its keys use another style than the
 * other two registration replies, interest_name, login_name and token, where those read iname,
 * loginName and access_token. uid and iid are primitive longs, so a missing key leaves them at 0.
 */
package com.zenvolio.app.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.google.gson.annotations.SerializedName;

public class RegisterV2CreateUserResponse extends AbstractResponse {
    @SerializedName("interest_name")
    private String interestName;
    @SerializedName("uid")
    private long uid;
    @SerializedName("iid")
    private long iid;
    @SerializedName("login_name")
    private String loginName;
    @SerializedName("token")
    private String token;
    /**
     * A primitive int, so an absent discoverType key reads as 0.
     */
    @SerializedName("discoverType")
    private int discoverType;



    public int getDiscoverType() {
        return discoverType;
    }

    public void setDiscoverType(int discoverType) {
        this.discoverType = discoverType;
    }

    public String getInterestName() {
        return interestName;
    }

    public void setInterestName(String interestName) {
        this.interestName = interestName;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getIid() {
        return iid;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
