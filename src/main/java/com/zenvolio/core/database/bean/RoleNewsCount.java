/*
 * Holds one ROLE_NEWS_COUNT row as a mutable bean: a role number with two int counters.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "ROLE_NEWS_COUNT" (greenDAO 2 schema).
 */
public class RoleNewsCount {

    /**
     * All three fields are primitive, so a new object reports role 0 with both counts at 0.
     */
    private long roleId;
    private int count;
    private int chatCount;

    public RoleNewsCount() {
    }

    /**
     * Only roleId is set. count and chatCount start at 0, and the setters accept any int,
     * including negatives.
     */
    public RoleNewsCount(long roleId) {
        this.roleId = roleId;
    }

    public RoleNewsCount(long roleId, int count, int chatCount) {
        this.roleId = roleId;
        this.count = count;
        this.chatCount = chatCount;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getChatCount() {
        return chatCount;
    }

    public void setChatCount(int chatCount) {
        this.chatCount = chatCount;
    }

}
