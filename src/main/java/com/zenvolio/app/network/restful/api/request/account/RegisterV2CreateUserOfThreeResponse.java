/*
 * Reply model for a registration call, with each field bound by Gson's @SerializedName to the JSON
 * key named above it and read through plain accessors. It carries the account's uid and iid,
 * access token, login name, interest name, avatars, roles and discoverType. The primitive uid, iid
 * and discoverType stay 0 when their keys are absent, and the lists stay null.
 */
package com.zenvolio.app.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.request.account.Avatar;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.google.gson.annotations.SerializedName;


import java.util.List;

public class RegisterV2CreateUserOfThreeResponse extends AbstractResponse {
	@SerializedName("iname")
	private String iname;
	@SerializedName("iid")
	private long iid;
	@SerializedName("access_token")
	private String accessToken;
	@SerializedName("uid")
	private long uid;
	@SerializedName("loginName")
	private String loginName;

	/**
	 * A boxed Long, unlike the primitive long read from the same key in
	 * RegisterV2CreateUserShopResponse, so it is null when last_used_role is missing and must be
	 * checked before unboxing.
	 */
	@SerializedName("last_used_role")
	private Long lastUsedRole;
	@SerializedName("avatars")
	private List<Avatar> avatars;
	@SerializedName("roles")
	private List<UserRole> roles;
	@SerializedName("discoverType")
	private int discoverType;

	public String getAccessToken() {
		return accessToken;
	}

	public List<Avatar> getAvatars() {
		return avatars;
	}

	public int getDiscoverType() {
		return discoverType;
	}

	public long getIid() {
		return iid;
	}

	public String getIname() {
		return iname;
	}

	public Long getLastUsedRole() {
		return lastUsedRole;
	}

	public String getLoginName() {
		return loginName;
	}

	public List<UserRole> getRoles() {
		return roles;
	}

	public long getUid() {
		return uid;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAvatars(List<Avatar> avatars) {
		this.avatars = avatars;
	}

	public void setDiscoverType(int discoverType) {
		this.discoverType = discoverType;
	}

	public void setIid(long iid) {
		this.iid = iid;
	}

	public void setIname(String iname) {
		this.iname = iname;
	}

	public void setLastUsedRole(Long lastUsedRole) {
		this.lastUsedRole = lastUsedRole;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setRoles(List<UserRole> roles) {
		this.roles = roles;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

}
