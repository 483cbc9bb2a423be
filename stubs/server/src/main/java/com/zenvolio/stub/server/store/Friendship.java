package com.zenvolio.stub.server.store;

/**
 * One side of a friendship: role roleId has friend friendRoleId since addTime, made by source.
 * Store keeps both sides.
 */
public class Friendship {

    public final long roleId;
    public final long friendRoleId;
    public final long addTime;
    public final int source;

    Friendship(long roleId, long friendRoleId, long addTime, int source) {
        this.roleId = roleId;
        this.friendRoleId = friendRoleId;
        this.addTime = addTime;
        this.source = source;
    }
}
