/*
 * Holds one club record in sixteen fields covering names, code, image, location, counts,
 * announcement, times and several int codes. Values go in through the full constructor or the
 * setters and come back unchanged from the getters. memberNum is the only numeric field that can
 * be null.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "LOCAL_CLUB" (greenDAO 2 schema).
 */
public class LocalClub {

    /**
     * A primitive long that defaults to 0 and can never be null.
     */
    private long id;
    private long roleid;
    private String clubName;
    private String clubDesc;
    private String clubCode;
    private String imgPath;
    private String loc;
    /**
     * A boxed Integer, so it can be null. Assigning getMemberNum() to an int while it is null
     * throws NullPointerException.
     */
    private Integer memberNum;
    /**
     * A primitive int, unlike memberNum, so it reads 0 rather than null when unset.
     */
    private int feedNum;
    private String announcement;
    /**
     * addTime and createDate are raw longs with no unit or conversion applied here.
     */
    private long addTime;
    private long createDate;
    /**
     * clubRole and useRoleClubRole are independent ints, and setting one never changes the other.
     */
    private int clubRole;
    private int useRoleClubRole;
    /**
     * status and type are plain ints with no range check, and any value is kept as set.
     */
    private int status;
    private int type;

    public LocalClub() {
    }

    public LocalClub(long id) {
        this.id = id;
    }

    /**
     * The memberNum parameter is an Integer, so null is accepted and stored. Every other numeric
     * argument is primitive and must be given a value.
     */
    public LocalClub(long id, long roleid, String clubName, String clubDesc, String clubCode, String imgPath, String loc, Integer memberNum, int feedNum, String announcement, long addTime, long createDate, int clubRole, int useRoleClubRole, int status, int type) {
        this.id = id;
        this.roleid = roleid;
        this.clubName = clubName;
        this.clubDesc = clubDesc;
        this.clubCode = clubCode;
        this.imgPath = imgPath;
        this.loc = loc;
        this.memberNum = memberNum;
        this.feedNum = feedNum;
        this.announcement = announcement;
        this.addTime = addTime;
        this.createDate = createDate;
        this.clubRole = clubRole;
        this.useRoleClubRole = useRoleClubRole;
        this.status = status;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRoleid() {
        return roleid;
    }

    public void setRoleid(long roleid) {
        this.roleid = roleid;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getClubDesc() {
        return clubDesc;
    }

    public void setClubDesc(String clubDesc) {
        this.clubDesc = clubDesc;
    }

    public String getClubCode() {
        return clubCode;
    }

    public void setClubCode(String clubCode) {
        this.clubCode = clubCode;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public Integer getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(Integer memberNum) {
        this.memberNum = memberNum;
    }

    public int getFeedNum() {
        return feedNum;
    }

    public void setFeedNum(int feedNum) {
        this.feedNum = feedNum;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getClubRole() {
        return clubRole;
    }

    public void setClubRole(int clubRole) {
        this.clubRole = clubRole;
    }

    public int getUseRoleClubRole() {
        return useRoleClubRole;
    }

    public void setUseRoleClubRole(int useRoleClubRole) {
        this.useRoleClubRole = useRoleClubRole;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
