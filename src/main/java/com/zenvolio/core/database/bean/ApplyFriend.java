/*
 * Holds one stored friend request as a plain bean with a String key, sixteen other columns, and a
 * getter and setter for each. It is filled either field by field through the setters or all at
 * once through the full constructor. Nothing here validates or links the values.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "APPLY_FRIEND" (greenDAO 2 schema).
 */
public class ApplyFriend {

    /**
     * The key is a String that stays null until a constructor or setId supplies it; the bean never
     * makes one itself.
     */
    private String id;
    private long uid;
    private long rid;
    private long roleid;
    private long cid;
    private int sex;
    private int level;
    private int status;
    private int syscode;
    /**
     * Kept as an int rather than a boolean, so it is read and written as a number through
     * getIsUnRead and setIsUnRead.
     */
    private int isUnRead;
    private long updatetime;
    private String verifyCode;
    private String headImg;
    private String nickName;
    private String message;
    private String label;
    private String clubName;

    /**
     * Leaves every numeric field at 0 and every String at null.
     */
    public ApplyFriend() {
    }

    /**
     * Key-only constructor; all other columns keep their defaults of 0 or null.
     */
    public ApplyFriend(String id) {
        this.id = id;
    }

    /**
     * Arguments are positional and follow the field order. Four longs (uid, rid, roleid, cid) are
     * followed by five ints (sex, level, status, syscode, isUnRead) and then the long updatetime,
     * and six Strings close the list. Swapping two arguments of the same type compiles without
     * error and silently stores wrong values.
     */
    public ApplyFriend(String id, long uid, long rid, long roleid, long cid, int sex, int level, int status, int syscode, int isUnRead, long updatetime, String verifyCode, String headImg, String nickName, String message, String label, String clubName) {
        this.id = id;
        this.uid = uid;
        this.rid = rid;
        this.roleid = roleid;
        this.cid = cid;
        this.sex = sex;
        this.level = level;
        this.status = status;
        this.syscode = syscode;
        this.isUnRead = isUnRead;
        this.updatetime = updatetime;
        this.verifyCode = verifyCode;
        this.headImg = headImg;
        this.nickName = nickName;
        this.message = message;
        this.label = label;
        this.clubName = clubName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public long getRoleid() {
        return roleid;
    }

    public void setRoleid(long roleid) {
        this.roleid = roleid;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSyscode() {
        return syscode;
    }

    public void setSyscode(int syscode) {
        this.syscode = syscode;
    }

    public int getIsUnRead() {
        return isUnRead;
    }

    public void setIsUnRead(int isUnRead) {
        this.isUnRead = isUnRead;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

}
