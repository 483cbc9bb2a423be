/*
 * Reply model that RegisterV2CreateUserShopParam names as its response type, with fields bound by
 * Gson's @SerializedName and exposed through plain accessors. It reads the same nine keys as
 * RegisterV2CreateUserOfThreeResponse, including access_token, loginName and iname, but declares
 * them in another order and with one type change. Missing primitive fields stay at 0 and missing
 * lists stay null.
 */
package com.zenvolio.app.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.request.account.Avatar;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.google.gson.annotations.SerializedName;


import java.util.List;

public class RegisterV2CreateUserShopResponse extends AbstractResponse {
    @SerializedName("uid")
    private long uid;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("loginName")
    private String loginName;
    @SerializedName("iname")
    private String iname;
    @SerializedName("iid")
    private long iid;
    /**
     * A primitive long here, so an absent last_used_role reads as 0 and cannot be told apart from
     * a role id of 0; RegisterV2CreateUserOfThreeResponse keeps this key as a nullable Long.
     */
    @SerializedName("last_used_role")
    private long lastUsedRole;
    @SerializedName("discoverType")
    private int discoverType;
    /**
     * avatars and roles are left null, not empty, when their keys are missing from the reply.
     */
    @SerializedName("avatars")
    private List<Avatar> avatars;
    @SerializedName("roles")
    private List<UserRole> roles;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getIname() {
        return iname;
    }

    public void setIname(String iname) {
        this.iname = iname;
    }

    public long getIid() {
        return iid;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public long getLastUsedRole() {
        return lastUsedRole;
    }

    public void setLastUsedRole(long lastUsedRole) {
        this.lastUsedRole = lastUsedRole;
    }

    public int getDiscoverType() {
        return discoverType;
    }

    public void setDiscoverType(int discoverType) {
        this.discoverType = discoverType;
    }

    public List<Avatar> getAvatars() {
        return avatars;
    }

    public void setAvatars(List<Avatar> avatars) {
        this.avatars = avatars;
    }

    public List<UserRole> getRoles() {
        return roles;
    }

    public void setRoles(List<UserRole> roles) {
        this.roles = roles;
    }

}
