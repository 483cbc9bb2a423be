/*
 * Gson model of a reply carrying two lists, read from the JSON keys "avatars" and "roles_list";
 * either list stays null, not empty, when its key is missing from the reply.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RolesV2CreateSimpleResponse extends AbstractResponse {
	@SerializedName("avatars")
	private List<Avatar> avatars;
	@SerializedName("roles_list")
	private List<UserRole> rolesList;

	public List<Avatar> getAvatars() {
		return avatars;
	}

	public List<UserRole> getRolesList() {
		return rolesList;
	}

	public void setAvatars(List<Avatar> avatars) {
		this.avatars = avatars;
	}

	public void setRolesList(List<UserRole> rolesList) {
		this.rolesList = rolesList;
	}

}
