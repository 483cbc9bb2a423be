package com.zenvolio.app.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.request.account.Avatar;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of /v1/rolesV2/create: the user's roles after the new one was added, and their avatars.
 */
public class RolesV2CreateResponse extends AbstractResponse {
	@SerializedName("roles")
	private List<UserRole> rolesList;
	@SerializedName("avatars")
	private List<Avatar> avatars;

	public List<Avatar> getAvatars() {
		return avatars;
	}

	public List<UserRole> getRolesList() {
		return rolesList;
	}

}
