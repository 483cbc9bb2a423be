/*
 * Carries one video's details: counts, prices, flags, the user roles who praised it and a list of
 * ChargeVideoItemBean entries. Every member is a plain getter or setter over one field, with
 * nothing derived or checked. Fields never set keep Java defaults: 0 for numbers, false for flags
 * and null for strings and lists.
 */
package com.zenvolio.app.module.base.video.bean;

import com.zenvolio.core.network.restful.api.request.account.UserRole;

import java.util.List;

public class ChargeVideoDetails {

    /**
     * videoId is an int while id is a long; both are stored exactly as given.
     */
    private int videoId;
    private long id;
    /**
     * Named uplongTime here, while ChargeVideoItemBean uses updateTime, so code copying between
     * the two must map the names by hand.
     */
    private long uplongTime;
    private String url;
    private String imgPath;
    private String name;
    /**
     * size is a long while vsize is a separate String; neither is computed from the other.
     */
    private long size;
    private double dur;
    private String thumb;
    /**
     * cost is a double and coin is a separate int; neither is derived from the other in this
     * class.
     */
    private double cost;
    private int coin;
    private int payType;
    private long iid;
    private long rid;
    private long createTime;
    private String nickname;
    private String vsize;
    private int playTimes;
    private int commentNum;
    private int praiseNum;
    private int status;
    /**
     * The flag fields carry an is prefix while their setters drop it, as in setFollow writing
     * isFollow.
     */
    private boolean isFollow;
    private boolean isPraise;
    private int buyNum;//购买人数
    /**
     * Kept apart from the isBuy flag of each entry in items; nothing here keeps the two in step.
     */
    private boolean isBuy;
    /**
     * Both lists are stored and returned by reference and stay null until set, so check for null
     * before iterating them.
     */
    private List<UserRole> praiseRoles;
    private List<ChargeVideoItemBean> items;

    public int getBuyNum() {
        return buyNum;
    }

    public int getCoin() {
        return coin;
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

    public List<ChargeVideoItemBean> getItems() {
        return items;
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

    /**
     * getPraise and isPraise both return the same field, so either name gives the same value.
     */
    public boolean getPraise() {
        return isPraise;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public List<UserRole> getPraiseRoles() {
        return praiseRoles;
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

    public long getUplongTime() {
        return uplongTime;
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

    public boolean isBuy() {
        return isBuy;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCoin(int coin) {
        this.coin = coin;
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

    public void setFollow(boolean follow) {
        isFollow = follow;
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

    public void setItems(List<ChargeVideoItemBean> items) {
        this.items = items;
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

    public void setPraise(boolean praise) {
        isPraise = praise;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    /**
     * Replaces the list reference rather than copying its entries.
     */
    public void setPraiseRoles(List<UserRole> praiseRoles) {
        this.praiseRoles = praiseRoles;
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

    public void setUplongTime(long uplongTime) {
        this.uplongTime = uplongTime;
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
