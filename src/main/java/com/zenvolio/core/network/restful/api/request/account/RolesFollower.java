/*
 * Holds a follower entry: the follower's UserRole, a long addTime and a bilateralFollow flag.
 */
package com.zenvolio.core.network.restful.api.request.account;

public class RolesFollower {

    private long addTime;

    private UserRole role;

    private boolean bilateralFollow;

    public long getAddTime() {
        return addTime;
    }

    public UserRole getRole() {
        return role;
    }

    public boolean isBilateralFollow() {
        return bilateralFollow;
    }

    /**
     * This is the only setter in the class, so bilateralFollow can be changed after the object is
     * filled, while addTime and role cannot.
     */
    public void setBilateralFollow(boolean bilateralFollow) {
        this.bilateralFollow = bilateralFollow;
    }

}
