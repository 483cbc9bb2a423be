/*
 * Holds one LOCAL_USER_ROLE row as a mutable bean: a role number paired with one JSON-named
 * string.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "LOCAL_USER_ROLE" (greenDAO 2 schema).
 */
public class LocalUserRole {

    /**
     * roleId is the only numeric field and is primitive, so it is 0 until set and never null.
     */
    private long roleId;
    private String userRoleJson;

    public LocalUserRole() {
    }

    public LocalUserRole(long roleId) {
        this.roleId = roleId;
    }

    public LocalUserRole(long roleId, String userRoleJson) {
        this.roleId = roleId;
        this.userRoleJson = userRoleJson;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public String getUserRoleJson() {
        return userRoleJson;
    }

    public void setUserRoleJson(String userRoleJson) {
        this.userRoleJson = userRoleJson;
    }

}
