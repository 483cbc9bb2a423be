/*
 * Holds the friends/apply reply with the same shape as FriendsAcceptResponse: an isFriend flag and
 * a RoleFriend, mapped by Gson from keys of those names, with setFriend and isFriend as the flag's
 * accessors.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.google.gson.annotations.SerializedName;

public class FriendsApplyResponse extends AbstractResponse {

	@SerializedName("isFriend")
	private boolean isFriend;
	@SerializedName("roleFriend")
	private RoleFriend roleFriend;

	public RoleFriend getRoleFriend() {
		return roleFriend;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public void setRoleFriend(RoleFriend roleFriend) {
		this.roleFriend = roleFriend;
	}

}
