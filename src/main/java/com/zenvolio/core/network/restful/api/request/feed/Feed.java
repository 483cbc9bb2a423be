/*
 * Holds one feed: its id, type code, content string and time, where it belongs, and counters for
 * forwards, praises and replies. It also records whether the current user praised it, the attached
 * roles, and the sender's id, uid, image, label, name, sex and level. Every field except source,
 * reward and senderUid has a setter, and every field except senderLevel has a getter.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.network.restful.api.request.account.UserRole;
import java.util.List;

/**
 * A feed as the server sends it; feedContent is the JSON of the content of its feedType.
 */
public class Feed {

    private long feedId;

    private int feedType;

    /**
     * feedContent stays a raw string here, and nothing in this class parses it against feedType.
     */
    private String feedContent;

    private long feedTime;

    /**
     * This is the only boxed number in the class, so it alone can be null. The other ids and
     * counts default to zero.
     */
    private Long feedBelongId;

    /**
     * belongClub and feedBelongId are set independently through their own setters, and nothing
     * here keeps them consistent with each other.
     */
    private boolean belongClub;

    private String phoneType;

    private String source;

    private String location;

    private int forwardNum;

    private int praiseNum;

    /**
     * getRelpyNum and setRelpyNum carry the field's spelling, so renaming it means changing all
     * three.
     */
    private int relpyNum;

    /**
     * praiseByMe and praiseNum are separate fields. setPraiseByMe does not touch praiseNum, and
     * setPraiseNum does not touch the flag, so updating one leaves the other as it was.
     */
    private boolean praiseByMe;

    private int reward;

    /**
     * setRoles stores the list reference it is given, so later changes to that list show through
     * getRoles.
     */
    private List<UserRole> roles;

    /**
     * senderId and senderUid are two separate longs, and only senderId has a setter.
     */
    private long senderId;

    private long senderUid;

    private String senderImg;

    private String senderLabel;

    private String senderName;

    private int senderSex;

    /**
     * senderLevel can be set, but this class has no getter for it.
     */
    private int senderLevel;

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public String getFeedContent() {
        return feedContent;
    }

    public void setFeedContent(String feedContent) {
        this.feedContent = feedContent;
    }

    public long getFeedTime() {
        return feedTime;
    }

    public void setFeedTime(long feedTime) {
        this.feedTime = feedTime;
    }

    public Long getFeedBelongId() {
        return feedBelongId;
    }

    public void setFeedBelongId(Long feedBelongId) {
        this.feedBelongId = feedBelongId;
    }

    public boolean isBelongClub() {
        return belongClub;
    }

    public void setBelongClub(boolean belongClub) {
        this.belongClub = belongClub;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getSource() {
        return source;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getForwardNum() {
        return forwardNum;
    }

    public void setForwardNum(int forwardNum) {
        this.forwardNum = forwardNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getRelpyNum() {
        return relpyNum;
    }

    public void setRelpyNum(int relpyNum) {
        this.relpyNum = relpyNum;
    }

    public boolean isPraiseByMe() {
        return praiseByMe;
    }

    public void setPraiseByMe(boolean praiseByMe) {
        this.praiseByMe = praiseByMe;
    }

    public int getReward() {
        return reward;
    }

    public List<UserRole> getRoles() {
        return roles;
    }

    public void setRoles(List<UserRole> roles) {
        this.roles = roles;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public long getSenderUid() {
        return senderUid;
    }

    public String getSenderImg() {
        return senderImg;
    }

    public void setSenderImg(String senderImg) {
        this.senderImg = senderImg;
    }

    public String getSenderLabel() {
        return senderLabel;
    }

    public void setSenderLabel(String senderLabel) {
        this.senderLabel = senderLabel;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getSenderSex() {
        return senderSex;
    }

    public void setSenderSex(int senderSex) {
        this.senderSex = senderSex;
    }

    public void setSenderLevel(int senderLevel) {
        this.senderLevel = senderLevel;
    }

}
