/*
 * Serializable holder for one video record: room number, title, summary, cover, token, module and
 * area ids, durations, two m3u8 playlist strings, status, play count and nickname. Each field has
 * a plain getter and setter that store and return values unchanged. Boxed fields such as
 * timestamp, during, moduleId, status and playTimes stay null until set, while rid, finishDur and
 * live default to 0 and false. Equality is checked against Video rather than HttpVideo, keyed on
 * roomNo.
 */
package com.zenvolio.core.video.bean;

import java.io.Serializable;

public class HttpVideo implements Serializable {

    private Long timestamp;
    private String roomNo;
    private String summary;
    private String cover;
    private String title;
    private String token;

    private Integer moduleId;
    private String areaId;
    private Long during;
    private String indexM3u8;
    private String vodM3u8;

    private long rid;
    /**
     * A stored flag written only by setLive, unlike Video.isLive, which derives liveness from
     * status.
     */
    private boolean live;

    private Integer status;
    private String imgPath;

    private long finishDur;
    /**
     * playTimes is an Integer here but a long in Video, so counts above Integer.MAX_VALUE can't be
     * held in this class.
     */
    private Integer playTimes;

    private String nickname;


    @Override
    public boolean equals(Object o) {
        // Apart from this object itself, only a Video argument can ever match. Any other HttpVideo
        // argument gives false, because HttpVideo does not extend Video.
        if (this == o) {
            return true;
        }
        if (o instanceof Video) {
            Video video = (Video) o;

            // A Video with the same non-null roomNo matches.
            if (roomNo != null && roomNo.equals(video.getRoomNo())) {
                return true;
            }
            // this == o was already ruled out above, so Object's identity check here always
            // returns false.
            return super.equals(o);
        }
        return false;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Returns null when during was never set, so a caller unboxing it to long gets a
     * NullPointerException; the same holds for the other boxed getters.
     */
    public Long getDuring() {
        return during;
    }

    public long getFinishDur() {
        return finishDur;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getIndexM3u8() {
        return indexM3u8;
    }

    public Integer getModuleId() {
        return moduleId;
    }

    public String getNickname() {
        return nickname;
    }

    public Integer getPlayTimes() {
        return playTimes;
    }

    public long getRid() {
        return rid;
    }

    public String getRoomNo() {
        return roomNo;
    }

    /**
     * status here is a nullable Integer with no derived meaning, unlike Video, where status 1
     * makes isLive true.
     */
    public Integer getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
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

    public String getVodM3u8() {
        return vodM3u8;
    }

    public boolean isLive() {
        return live;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDuring(Long during) {
        this.during = during;
    }

    public void setFinishDur(long finishDur) {
        this.finishDur = finishDur;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setIndexM3u8(String indexM3u8) {
        this.indexM3u8 = indexM3u8;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setModuleId(Integer moduleId) {
        this.moduleId = moduleId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPlayTimes(Integer playTimes) {
        this.playTimes = playTimes;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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

    public void setVodM3u8(String vodM3u8) {
        this.vodM3u8 = vodM3u8;
    }
}
