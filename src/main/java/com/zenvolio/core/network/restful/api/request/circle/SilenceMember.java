/*
 * Holds one entry of SilenceGetResponse's list: a role id, a club role code, a UserRole, and the
 * open, wait and remaining times.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.network.restful.api.request.account.UserRole;

/**
 * A silenced club member: when the silence started, how long it lasts and how long remains.
 */
public class SilenceMember {

    private int clubRole;

    private long openTime;

    private long remainTime;

    /**
     * rid has a getter but no setter, so code outside the class can read it but cannot change it.
     */
    private long rid;

    private UserRole role;

    /**
     * waitTime has a setter, but this class has no getter for it.
     */
    private long waitTime;

    public int getClubRole() {
        return clubRole;
    }

    public void setClubRole(int clubRole) {
        this.clubRole = clubRole;
    }

    public long getOpenTime() {
        return openTime;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

    public long getRid() {
        return rid;
    }

    public UserRole getRole() {
        return role;
    }

    public void setRole(UserRole role) {
        this.role = role;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

}
