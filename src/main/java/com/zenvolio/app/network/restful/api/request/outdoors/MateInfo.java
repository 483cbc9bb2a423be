/*
 * Data model of one meet-up as received and later reused from the cache, carrying leader details,
 * schedule, location, choice fields and social counts. Most fields are read-only through getters.
 * Only the praise state (praiseNum, isPraise and praises) has setters, so that is the only part
 * client code can change after deserialising.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.core.network.restful.api.request.account.UserRole;
import java.util.List;

/**
 * A meet-up ("mate") as listed and shown: who leads it, when and where, its cost/number/type
 * choices (costType, mateNum, mateType), praises and comments. Gson-serialised into the local cache.
 */
public class MateInfo {

    private long id;
    private long iid;
    private String iname;
    private String title;
    private String poster;
    private String address;
    /**
     * Coordinates arrive as Strings, so a caller that needs numbers must parse them and handle a
     * null or empty value itself.
     */
    private String lat;
    private String lng;
    /**
     * startTime is a boxed Long while createTime is a primitive long, so startTime can be null and
     * must be checked before unboxing.
     */
    private Long startTime;
    private long createTime;
    /**
     * costType, mateType and mateNum are Integer and can be null, unlike dataType; unboxing them
     * without a null check throws NullPointerException.
     */
    private Integer costType;
    private Integer mateType;
    private Integer mateNum;
    private int dataType;
    private String introduce;
    private String label;
    private String leaderHead;
    private String leaderName;
    private String leaderPhone;
    private long leaderRid;
    private long leaderUid;
    private String tags;
    private int commentNum;
    private int praiseNum;
    private boolean isPraise;
    /**
     * Kept apart from praiseNum: setPraises replaces the list without touching the count, so the
     * two stay consistent only if both are updated.
     */
    private List<UserRole> praises;

    public long getId() {
        return id;
    }

    public long getIid() {
        return iid;
    }

    public String getIname() {
        return iname;
    }

    public String getTitle() {
        return title;
    }

    public String getPoster() {
        return poster;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public Long getStartTime() {
        return startTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Integer getCostType() {
        return costType;
    }

    public Integer getMateType() {
        return mateType;
    }

    public Integer getMateNum() {
        return mateNum;
    }

    public int getDataType() {
        return dataType;
    }

    public String getIntroduce() {
        return introduce;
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

    public String getLeaderPhone() {
        return leaderPhone;
    }

    public long getLeaderRid() {
        return leaderRid;
    }

    public long getLeaderUid() {
        return leaderUid;
    }

    public String getTags() {
        return tags;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public List<UserRole> getPraises() {
        return praises;
    }

    public void setPraises(List<UserRole> praises) {
        this.praises = praises;
    }
}
