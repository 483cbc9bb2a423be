/*
 * Holds one outdoor activity as a bean whose field names follow the JSON keys, so it can be parsed
 * from and written back to JSON. Most fields are read-only; only id, title, shareDesc, poster,
 * joinNumber, praiseNum and isPraise have setters. Nested lists such as assembly points and groups
 * stay as raw JSON strings here and are parsed separately into ActivityAddress and
 * ActivityGroupInfo lists.
 */
package com.zenvolio.app.module.outdoors.bean;

import java.io.Serializable;

/**
 * An outdoor activity (event). Travels between screens as JSON and as a Serializable extra.
 * subType 2 = weekly (subTag is a weekday bit mask), 3 = a date range.
 */
public class ActivityInfo implements Serializable {

    /**
     * Primitive ids such as id, iid, uiid, leaderRid and leaderUid read 0 when never set.
     */
    private long id;
    private String title;
    private String shareDesc;
    private String poster;
    /**
     * Boxed Integer and Long fields can be null, unlike the primitive ones, so callers must check
     * them before unboxing.
     */
    private Integer activityStatus;
    private Integer activityType;
    private String address;
    /**
     * JSON text of a list of ActivityAddress, not a parsed list.
     */
    private String assembleInfo;
    private String begAddr;
    private String endAddr;
    /**
     * cost is a number while costV2 is a String; both are kept side by side, and neither is
     * derived from the other here.
     */
    private double cost;
    private String costV2;
    /**
     * startTime and endTime are boxed, so an activity may carry no times at all.
     */
    private Long startTime;
    private Long endTime;
    /**
     * JSON text of a list of ActivityGroupInfo.
     */
    private String eventGroupInfo;
    private long iid;
    private String iname;
    private String introduce;
    private int isNeedCheck;
    private int isNeedIdCode;
    private Integer joinNumber;
    private String label;
    private String leaderHead;
    private String leaderName;
    private long leaderRid;
    private long leaderUid;
    private int mateNum;
    private int payType;
    private String registNotice;
    /**
     * A weekday bit mask when subType is 2; the class itself never interprets it.
     */
    private Integer subTag;
    private Integer subType;
    private String tags;
    private Integer tripDur;
    private long uiid;
    /**
     * Settable along with isPraise, so the count and the flag can be updated together on the same
     * object.
     */
    private Integer praiseNum;
    private boolean isPraise;

    // A meet-up page hands its mate here too (as "activityInfo"); these keep the mate's own
    // fields through the JSON that the mate editor (TogetherPublishActivity) parses as MateInfo.
    private String lat;
    private String lng;
    private Integer costType;
    private Integer mateType;
    private int dataType;
    private String leaderPhone;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public Integer getActivityStatus() {
        return activityStatus;
    }

    public Integer getActivityType() {
        return activityType;
    }

    public String getAddress() {
        return address;
    }

    public String getAssembleInfo() {
        return assembleInfo;
    }

    public String getBegAddr() {
        return begAddr;
    }

    public String getEndAddr() {
        return endAddr;
    }

    public double getCost() {
        return cost;
    }

    public String getCostV2() {
        return costV2;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getEventGroupInfo() {
        return eventGroupInfo;
    }

    public long getIid() {
        return iid;
    }

    public String getIname() {
        return iname;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getIsNeedCheck() {
        return isNeedCheck;
    }

    public int getIsNeedIdCode() {
        return isNeedIdCode;
    }

    public Integer getJoinNumber() {
        return joinNumber;
    }

    public void setJoinNumber(Integer joinNumber) {
        this.joinNumber = joinNumber;
    }

    public String getLabel() {
        return label;
    }

    public String getLeaderHead() {
        return leaderHead;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public long getLeaderRid() {
        return leaderRid;
    }

    public long getLeaderUid() {
        return leaderUid;
    }

    public int getMateNum() {
        return mateNum;
    }

    public int getPayType() {
        return payType;
    }

    public String getRegistNotice() {
        return registNotice;
    }

    public Integer getSubTag() {
        return subTag;
    }

    public Integer getSubType() {
        return subType;
    }

    public String getTags() {
        return tags;
    }

    public Integer getTripDur() {
        return tripDur;
    }

    public long getUiid() {
        return uiid;
    }

    public Integer getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(Integer praiseNum) {
        this.praiseNum = praiseNum;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean praise) {
        this.isPraise = praise;
    }
}
