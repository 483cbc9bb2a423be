/*
 * Serializable record for a video or live room: ids, titles, counters, praise and follow flags,
 * coordinates, lists of UserRole visitors and likers, and a list of nested OnlineAction entries.
 * Identity is keyed on roomNo: equals and hashCode treat any two Videos with the same non-null
 * roomNo as the same, so they collapse to one entry in hash-based collections. When roomNo is
 * null, they fall back to object identity. isLive is derived from status rather than stored, and
 * several setters have boxed overloads that unbox their argument.
 */
package com.zenvolio.core.video.bean;

import com.zenvolio.core.network.restful.api.request.account.UserRole;

import java.io.Serializable;
import java.util.List;

public class Video implements Serializable {
    private long rid;
    private String title;
    private String cover;
    private String signature;
    private String token;

    private long dur;
    private long finishDur;
    private String roomNo;
    /**
     * timestamp, like status, is a primitive, so the boxed getters below never return null and
     * unset values read as 0.
     */
    private long timestamp;
    private long playTimes;

    private long createTime;

    private int liveNum;
    private int sex;
    private int followNum;
    private long finishTime;
    private int status; //1 正在直播
    private int followerNum;
    private String label;
    private String imgPath;

    private String area;
    private String vsize;
    private int isAction;


    private int praiseNum;    //点赞人数
    private int commentNum;
    private int reward;
    /**
     * These flags are read through isPraise() and isFollow() and written through setPraise and
     * setFollow.
     */
    private boolean isPraise; //是否点赞
    private boolean isFollow; //是否关注主播
    private boolean canJianXiang;//是否支持监厢

    /**
     * The setters store these lists by reference and the getters return the same instance, so
     * changes made through either side are seen by this object.
     */
    private List<Video.OnlineAction> actions;
    private List<UserRole> visitRoles; //最近访问列表
    private List<UserRole> praiseRoles; //点赞列表
    private String nickname;

    /**
     * Coordinates default to 0.0, so an unset location can't be told apart from a real point at
     * 0,0.
     */
    private double longitude;
    private double latitude;


    @Override
    public boolean equals(Object o) {
        if (o instanceof Video) {
            Video video = (Video) o;
            // Videos with the same non-null roomNo are equal. A null roomNo falls through to identity.
            if (this.roomNo != null && this.roomNo.equals(video.getRoomNo())) {
                return true;
            }
        }
        // Non-Video arguments are never this object, so they always give false. A Video without a
        // matching roomNo is equal only to itself.
        return super.equals(o);
    }

    /**
     * Kept consistent with equals: two Videos with roomNo "A" are equal and both hash to
     * "A".hashCode(), while a null roomNo uses the identity hash. Changing roomNo after the object
     * is put in a HashSet or used as a HashMap key moves its hash, so later lookups miss it.
     */
    @Override
    public int hashCode() {
        return roomNo != null ? roomNo.hashCode() : super.hashCode();
    }

    public List<Video.OnlineAction> getActions() {
        return actions;
    }

    public String getArea() {
        return area;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getCover() {
        return cover;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDur() {
        return dur;
    }

    public long getFinishDur() {
        return finishDur;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public int getFollowNum() {
        return followNum;
    }

    public int getFollowerNum() {
        return followerNum;
    }

    public String getImgPath() {
        return imgPath;
    }

    public int getIsAction() {
        return isAction;
    }

    public String getLabel() {
        return label;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getLiveNum() {
        return liveNum;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNickname() {
        return nickname;
    }

    public long getPlayTimes() {
        return playTimes;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public List<UserRole> getPraiseRoles() {
        return praiseRoles;
    }

    public int getReward() {
        return reward;
    }

    public long getRid() {
        return rid;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public int getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Boxes the int field, so the result is never null even though the return type is Integer.
     */
    public Integer getStatus() {
        return status;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public List<UserRole> getVisitRoles() {
        return visitRoles;
    }

    public String getVsize() {
        return vsize;
    }

    public boolean isCanJianXiang() {
        return canJianXiang;
    }

    public boolean isFollow() {
        return isFollow;
    }

    /**
     * getStatus() is unboxed for the comparison with 1; for example, status 1 gives true and 0,
     * the default, gives false.
     */
    public boolean isLive() {
        return getStatus() == 1;
    }

    public boolean isPraise() {
        return isPraise;
    }

    /**
     * Takes List<OnlineAction>, the same type as the field, since Video.OnlineAction and
     * OnlineAction name the same nested class.
     */
    public void setActions(List<OnlineAction> actions) {
        this.actions = actions;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCanJianXiang(boolean canJianXiang) {
        this.canJianXiang = canJianXiang;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDur(long dur) {
        this.dur = dur;
    }

    public void setFinishDur(long finishDur) {
        this.finishDur = finishDur;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public void setFollowerNum(int followerNum) {
        this.followerNum = followerNum;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException; a plain int call resolves
     * to the int overload above. setStatus(Integer) and setTimestamp(Long) behave the same way.
     */
    public void setFollowerNum(Integer followerNum) {
        this.followerNum = followerNum;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setIsAction(int isAction) {
        this.isAction = isAction;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLiveNum(int liveNum) {
        this.liveNum = liveNum;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPlayTimes(long playTimes) {
        this.playTimes = playTimes;
    }

    public void setPraise(boolean praise) {
        isPraise = praise;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setPraiseRoles(List<UserRole> praiseRoles) {
        this.praiseRoles = praiseRoles;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * With both overloads present, setStatus(1) binds here and setStatus(Integer.valueOf(1)) binds
     * to the boxed one below.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVisitRoles(List<UserRole> visitRoles) {
        this.visitRoles = visitRoles;
    }

    public void setVsize(String vsize) {
        this.vsize = vsize;
    }

    /**
     * One serializable entry of a Video's actions list, holding two long ids, a time, name and
     * action strings, a sex code and a nullable Integer type, with plain accessors.
     */
    public static class OnlineAction implements Serializable {
        private long id;
        private long time;
        private String name;
        private String action;
        private long rid;
        private int sex;
        private Integer type;

        public String getAction() {
            return action;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public long getRid() {
            return rid;
        }

        public int getSex() {
            return sex;
        }

        public long getTime() {
            return time;
        }

        /**
         * type is the only boxed field here, so this returns null when it was never set.
         */
        public Integer getType() {
            return type;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRid(long rid) {
            this.rid = rid;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setType(Integer type) {
            this.type = type;
        }
    }
}
