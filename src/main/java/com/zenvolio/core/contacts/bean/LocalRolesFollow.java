/*
 * Wraps a RolesFollower together with a followed flag that starts as true. The setters replace
 * either part on its own, and nothing here keeps the flag in step with the wrapped object.
 */
package com.zenvolio.core.contacts.bean;

import com.zenvolio.core.network.restful.api.request.account.RolesFollower;

public class LocalRolesFollow {
	private RolesFollower rolesFollow;
	private boolean isFollowed=true;
	
	public LocalRolesFollow(RolesFollower rolesFollow) {
		this.rolesFollow = rolesFollow;
	}
	public RolesFollower getRolesFollow() {
		return rolesFollow;
	}
	public boolean isFollowed() {
		return isFollowed;
	}
	public void setFollowed(boolean isFollowed) {
		this.isFollowed = isFollowed;
	}
	public void setRolesFollow(RolesFollower rolesFollow) {
		this.rolesFollow = rolesFollow;
	}
	
	
}
