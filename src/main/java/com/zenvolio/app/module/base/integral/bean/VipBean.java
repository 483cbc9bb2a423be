/*
 * Holds a user's membership details, filled by Gson or by the setters. The keys invalid_time,
 * level_point, mobile_no, update_time and vip_no are mapped to camel-case fields through
 * SerializedName, and the rest match by field name. Missing numeric keys default to 0 and missing
 * strings to null. The one exception is index, which is a boxed Integer and stays null.
 */
package com.zenvolio.app.module.base.integral.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 会员信息
 */
public class VipBean {

    private long iid;
    private String imgPath;
    /**
     * Boxed so that a missing value is null. Code that unboxes getIndex into an int throws
     * NullPointerException in that case.
     */
    private Integer index;
    @SerializedName("invalid_time")
    private long invalidTime;
    private int level;
    /**
     * Read through getLevelPoint, separately from level.
     */
    @SerializedName("level_point")
    private int levelPoint;
    @SerializedName("mobile_no")
    private String mobileNo;
    private String nickname;
    private String remarks;
    private long rid;
    private String title;
    private long uid;
    @SerializedName("update_time")
    private long updateTime;
    @SerializedName("vip_no")
    private String vipNo;

    public long getIid() {
        return iid;
    }

    public String getImgPath() {
        return imgPath;
    }

    public Integer getIndex() {
        return index;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public int getLevel() {
        return level;
    }

    public int getLevelPoint() {
        return levelPoint;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemarks() {
        return remarks;
    }

    public long getRid() {
        return rid;
    }

    public String getTitle() {
        return title;
    }

    public long getUid() {
        return uid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getVipNo() {
        return vipNo;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setInvalidTime(long invalidTime) {
        this.invalidTime = invalidTime;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelPoint(int levelPoint) {
        this.levelPoint = levelPoint;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVipNo(String vipNo) {
        this.vipNo = vipNo;
    }
}
