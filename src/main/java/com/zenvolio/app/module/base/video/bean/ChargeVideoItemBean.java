/*
 * Holds one entry of the items list in ChargeVideoDetails. It has the same fields as that class
 * apart from coin, the follow and praise flags, the praise roles and the nested items, and it has
 * updateTime in place of uplongTime. Members are plain getters and setters over single fields,
 * with no checks or derived values.
 */
package com.zenvolio.app.module.base.video.bean;

public class ChargeVideoItemBean{

    private int videoId;
    private long id;
    /**
     * ChargeVideoDetails stores its time under uplongTime, not under this name.
     */
    private long updateTime;
    private String url;
    private String imgPath;
    private String name;
    private long size;
    private double dur;
    private String thumb;
    /**
     * cost is a double; this class carries no coin field, unlike ChargeVideoDetails.
     */
    private double cost;
    private int payType;
    private long iid;
    private long rid;
    private long createTime;
    private String nickname;
    /**
     * vsize is a String kept apart from the numeric size field.
     */
    private String vsize;
    /**
     * These counts are ints and default to 0 until set.
     */
    private int playTimes;
    private int commentNum;
    private int praiseNum;
    private int status;
    /**
     * Defaults to false when never set, so an entry with no purchase data reads as not bought. It
     * is independent of the isBuy flag on the enclosing details.
     */
    private boolean isBuy;//是否购买
    /**
     * Defaults to 0 when unset and is not tied to isBuy in any way here.
     */
    private int buyNum;//购买人数

    public int getBuyNum() {
        return buyNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public double getCost() {
        return cost;
    }

    public long getCreateTime() {
        return createTime;
    }

    public double getDur() {
        return dur;
    }

    public long getId() {
        return id;
    }

    public long getIid() {
        return iid;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPayType() {
        return payType;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public long getRid() {
        return rid;
    }

    public long getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public String getThumb() {
        return thumb;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getVsize() {
        return vsize;
    }

    /**
     * isBuy and setBuy read and write the isBuy field; the setter name drops the is prefix.
     */
    public boolean isBuy() {
        return isBuy;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDur(double dur) {
        this.dur = dur;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setVsize(String vsize) {
        this.vsize = vsize;
    }
}
