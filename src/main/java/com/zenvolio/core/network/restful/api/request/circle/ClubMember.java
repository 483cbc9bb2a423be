/*
 * Gson data object that pairs a member's UserRole with the time the member joined and the member's
 * role inside the club, keyed by role, add_time and club_role.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.google.gson.annotations.SerializedName;

public class ClubMember {

    /**
     * role is a nested object, so Gson fills it from a JSON object under role and leaves it null
     * when the key is absent.
     */
    @SerializedName("role")
	private UserRole role;

    //入群时间
    @SerializedName("add_time")
	private long addTime;

    //群内角色
    @SerializedName("club_role")
	private int clubRole;

	public long getAddTime() {
		return addTime;
	}
	public int getClubRole() {
		return clubRole;
	}
	public UserRole getRole() {
		return role;
	}
	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
	public void setClubRole(int clubRole) {
		this.clubRole = clubRole;
	}
	public void setRole(UserRole role) {
		this.role = role;
	}

}
