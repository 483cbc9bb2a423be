/*
 * Stores one history account entry, made of a String ip, a long userId, and String userImg and
 * phone values, with plain accessors and no logic.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "HISTORY_ACCOUNT" (greenDAO 2 schema).
 */
public class HistoryAccount {

    /**
     * The one-argument constructor sets only ip, so userId starts at 0 and userImg and phone start
     * as null.
     */
    private String ip;
    private long userId;
    private String userImg;
    private String phone;

    public HistoryAccount() {
    }

    public HistoryAccount(String ip) {
        this.ip = ip;
    }

    public HistoryAccount(String ip, long userId, String userImg, String phone) {
        this.ip = ip;
        this.userId = userId;
        this.userImg = userImg;
        this.phone = phone;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
