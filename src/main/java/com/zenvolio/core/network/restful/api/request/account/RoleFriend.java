package com.zenvolio.core.network.restful.api.request.account;

/**
 * A friend of a role: the friend role, when it was added and from where.
 */
public class RoleFriend {

    private long addTime;

    private int source;

    private UserRole role;

    public long getAddTime() {
        return addTime;
    }

    public int getSource() {
        return source;
    }

    public UserRole getRole() {
        return role;
    }

}
