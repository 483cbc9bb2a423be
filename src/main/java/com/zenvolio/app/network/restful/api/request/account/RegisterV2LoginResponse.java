/*
 * Carries the token, user id, login name, roles, avatars and discover type from the sign-in reply,
 * and each getter returns the parsed value as is. The @SerializedName keys decide what is read,
 * not the field names. A field can be renamed, but its key cannot.
 */
package com.zenvolio.app.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.request.account.Avatar;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of /v1/registerV2/login. LoginFlow also copies other sign-in replies into this class
 * through JSON, so the JSON names match RegisterV2CreateUserOfThreeResponse.
 */
public class RegisterV2LoginResponse extends AbstractResponse {
	@SerializedName("access_token")
	private String accessToken;
	@SerializedName("avatars")
	private List<Avatar> avatars;
	@SerializedName("roles")
	private List<UserRole> roles;
	/**
	 * uid and discoverType are primitives, so they stay 0 when the reply has no such key; the
	 * lists and strings stay null.
	 */
	@SerializedName("uid")
	private long uid;
	@SerializedName("loginName")
	private String loginName;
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

	public String getLoginName() {
		return loginName;
	}

	public List<UserRole> getRoles() {
		return roles;
	}

	public long getUid() {
		return uid;
	}

}
