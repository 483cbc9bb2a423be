/*
 * Holds one LOCAL_MESSAGE_OBJ row as a mutable bean with forty-two fields. It is filled either
 * through the all-fields constructor or field by field through the setters, and read back through
 * one getter per field. Nothing is computed: each getter returns the stored value and each setter
 * overwrites it without checks. Fields declared with boxed types (Long, Integer, Boolean) can be
 * null. Primitive fields read 0, 0.0 or false until set, which is the main thing a caller must
 * watch when reading a partly filled object.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "LOCAL_MESSAGE_OBJ" (greenDAO 2 schema).
 */
public class LocalMessageObj {

    /**
     * autoID is a boxed Long, separate from the primitive id below, and it is null for objects
     * built with the no-arg constructor.
     */
    private Long autoID;
    /**
     * myRoleId is boxed and may be null, whereas roleID further down is a primitive long that
     * defaults to 0.
     */
    private Long myRoleId;
    /**
     * id, date, tempID, uid, roleID, interestID and time are primitive longs. An unset one reads 0
     * and cannot be told apart from a stored 0.
     */
    private long id;
    private long date;
    private int scope;
    /**
     * cid is held as a String here, not as a number, so any numeric comparison needs an explicit
     * parse by the caller.
     */
    private String cid;
    private long tempID;
    private long uid;
    private long roleID;
    private long interestID;
    private String interestName;
    private String nick_name;
    private String avatar;
    private String label;
    /**
     * type is a primitive int, so an object that never had setType called reports 0.
     */
    private int type;
    private String text;
    private long time;
    private String imageUrl;
    private String videoImageUrl;
    /**
     * videoLength and voiceLength are boxed Integers and stay null until set. Unboxing either of
     * them into an int while it is null throws NullPointerException.
     */
    private Integer videoLength;
    private String videoUrl;
    private String voiceUrl;
    private Integer voiceLength;
    /**
     * rid is a boxed Long that may be null, unlike the primitive roleID and uid.
     */
    private Long rid;
    private String userNickname;
    /**
     * userLevel and userGender are boxed Integers and may be null when the sender details were
     * never filled in.
     */
    private Integer userLevel;
    private Integer userGender;
    private String userAvatar;
    private String userLabel;
    private String unknownTypeBody;
    /**
     * isShowSendTime, isShowFailureIcon and isSendingSuccess are boxed Booleans with three
     * possible states: true, false, or null when never set.
     */
    private Boolean isShowSendTime;
    private Boolean isShowFailureIcon;
    private Boolean isSendingSuccess;
    /**
     * isUnRead is a primitive boolean, so it reads false until set and can never be null.
     */
    private boolean isUnRead;
    private String feed;
    private String articleString;
    private String operateCardString;
    private String cardString;
    private String emoticon;
    private String address;
    /**
     * latitude and longitude default to 0.0, which reads the same as a real coordinate of zero.
     */
    private double latitude;
    private double longitude;

    /**
     * Every reference field starts null and every primitive starts at its zero value; callers fill
     * the object through the setters.
     */
    public LocalMessageObj() {
    }

    /**
     * Only autoID is set; all other fields keep their default values.
     */
    public LocalMessageObj(Long autoID) {
        this.autoID = autoID;
    }

    /**
     * Arguments are assigned strictly by position, in the same order as the field declarations.
     * Several neighbouring parameters share a type, for example tempID, uid, roleID and interestID
     * are all long, and so are the many String parameters. Swapping two of them still compiles but
     * stores the values in the wrong fields.
     */
    public LocalMessageObj(Long autoID, Long myRoleId, long id, long date, int scope, String cid, long tempID, long uid, long roleID, long interestID, String interestName, String nick_name, String avatar, String label, int type, String text, long time, String imageUrl, String videoImageUrl, Integer videoLength, String videoUrl, String voiceUrl, Integer voiceLength, Long rid, String userNickname, Integer userLevel, Integer userGender, String userAvatar, String userLabel, String unknownTypeBody, Boolean isShowSendTime, Boolean isShowFailureIcon, Boolean isSendingSuccess, boolean isUnRead, String feed, String articleString, String operateCardString, String cardString, String emoticon, String address, double latitude, double longitude) {
        this.autoID = autoID;
        this.myRoleId = myRoleId;
        this.id = id;
        this.date = date;
        this.scope = scope;
        this.cid = cid;
        this.tempID = tempID;
        this.uid = uid;
        this.roleID = roleID;
        this.interestID = interestID;
        this.interestName = interestName;
        this.nick_name = nick_name;
        this.avatar = avatar;
        this.label = label;
        this.type = type;
        this.text = text;
        this.time = time;
        this.imageUrl = imageUrl;
        this.videoImageUrl = videoImageUrl;
        this.videoLength = videoLength;
        this.videoUrl = videoUrl;
        this.voiceUrl = voiceUrl;
        this.voiceLength = voiceLength;
        this.rid = rid;
        this.userNickname = userNickname;
        this.userLevel = userLevel;
        this.userGender = userGender;
        this.userAvatar = userAvatar;
        this.userLabel = userLabel;
        this.unknownTypeBody = unknownTypeBody;
        this.isShowSendTime = isShowSendTime;
        this.isShowFailureIcon = isShowFailureIcon;
        this.isSendingSuccess = isSendingSuccess;
        this.isUnRead = isUnRead;
        this.feed = feed;
        this.articleString = articleString;
        this.operateCardString = operateCardString;
        this.cardString = cardString;
        this.emoticon = emoticon;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Long getAutoID() {
        return autoID;
    }

    public void setAutoID(Long autoID) {
        this.autoID = autoID;
    }

    public Long getMyRoleId() {
        return myRoleId;
    }

    public void setMyRoleId(Long myRoleId) {
        this.myRoleId = myRoleId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public long getTempID() {
        return tempID;
    }

    public void setTempID(long tempID) {
        this.tempID = tempID;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getRoleID() {
        return roleID;
    }

    public void setRoleID(long roleID) {
        this.roleID = roleID;
    }

    public long getInterestID() {
        return interestID;
    }

    public void setInterestID(long interestID) {
        this.interestID = interestID;
    }

    public String getInterestName() {
        return interestName;
    }

    public void setInterestName(String interestName) {
        this.interestName = interestName;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoImageUrl() {
        return videoImageUrl;
    }

    public void setVideoImageUrl(String videoImageUrl) {
        this.videoImageUrl = videoImageUrl;
    }

    /**
     * This may return null. Check it before unboxing it into an int.
     */
    public Integer getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(Integer videoLength) {
        this.videoLength = videoLength;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public Integer getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(Integer voiceLength) {
        this.voiceLength = voiceLength;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public Integer getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(Integer userLevel) {
        this.userLevel = userLevel;
    }

    public Integer getUserGender() {
        return userGender;
    }

    public void setUserGender(Integer userGender) {
        this.userGender = userGender;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserLabel() {
        return userLabel;
    }

    public void setUserLabel(String userLabel) {
        this.userLabel = userLabel;
    }

    public String getUnknownTypeBody() {
        return unknownTypeBody;
    }

    public void setUnknownTypeBody(String unknownTypeBody) {
        this.unknownTypeBody = unknownTypeBody;
    }

    /**
     * Returns the boxed value as stored, which may be null. Using it directly in a condition
     * unboxes it and throws NullPointerException when it is null.
     */
    public Boolean getIsShowSendTime() {
        return isShowSendTime;
    }

    public void setIsShowSendTime(Boolean isShowSendTime) {
        this.isShowSendTime = isShowSendTime;
    }

    public Boolean getIsShowFailureIcon() {
        return isShowFailureIcon;
    }

    public void setIsShowFailureIcon(Boolean isShowFailureIcon) {
        this.isShowFailureIcon = isShowFailureIcon;
    }

    public Boolean getIsSendingSuccess() {
        return isSendingSuccess;
    }

    public void setIsSendingSuccess(Boolean isSendingSuccess) {
        this.isSendingSuccess = isSendingSuccess;
    }

    /**
     * Returns a primitive boolean, unlike the three Boolean-typed flag getters above, so no null
     * check is needed.
     */
    public boolean getIsUnRead() {
        return isUnRead;
    }

    public void setIsUnRead(boolean isUnRead) {
        this.isUnRead = isUnRead;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public String getArticleString() {
        return articleString;
    }

    public void setArticleString(String articleString) {
        this.articleString = articleString;
    }

    public String getOperateCardString() {
        return operateCardString;
    }

    public void setOperateCardString(String operateCardString) {
        this.operateCardString = operateCardString;
    }

    public String getCardString() {
        return cardString;
    }

    public void setCardString(String cardString) {
        this.cardString = cardString;
    }

    public String getEmoticon() {
        return emoticon;
    }

    public void setEmoticon(String emoticon) {
        this.emoticon = emoticon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

}
