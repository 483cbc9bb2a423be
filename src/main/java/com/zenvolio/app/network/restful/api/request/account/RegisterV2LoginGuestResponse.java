package com.zenvolio.app.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.request.account.Avatar;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of /v1/registerV2/login/guest. It is also kept as JSON in the prefs ("login_guest") and
 * read back later, so the JSON names must stay as they are.
 */
public class RegisterV2LoginGuestResponse extends AbstractResponse {
	@SerializedName("access_token")
	private String accessToken;
	@SerializedName("uid")
	private long uid;
	@SerializedName("last_used_role")
	private long lastUsedRole;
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

	public long getLastUsedRole() {
		return lastUsedRole;
	}

	public List<UserRole> getRoles() {
		return roles;
	}

	public long getUid() {
		return uid;
	}

}
