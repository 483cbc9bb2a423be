/*
 * Reply type of the create-room request, named by CreateRoomParam.getResponseClazz.
 * AbstractResponse carries the shared envelope, and video carries the created room's details.
 * Online_videoEntity is a plain bean of getters and setters for the room number, cover, playlist
 * paths, token, timestamp and status fields.
 */
package com.zenvolio.core.video.live.request;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * 创建直播房间的返回结果
 */

public class CreateRoomResponse extends AbstractResponse {
    /**
     * Null until it is filled from the reply or by setVideo, so callers must check it before
     * reading any room field.
     */
    private Online_videoEntity video;


    /**
     * A non-static inner class, so code outside must create one through an enclosing instance, as
     * outer.new Online_videoEntity().
     */
    public class Online_videoEntity {
        private String cover;
        /**
         * iid and rid are held as int (at most 2147483647), while the request setters take them as
         * long.
         */
        private int iid;
        private String imgPath;
        private String indexM3u8;
        /**
         * As primitives, live reads false and playTimes, rid, iid and status read 0 when nothing
         * sets them.
         */
        private boolean live;
        private String nickname;
        private int playTimes;
        private int rid;
        private String roomNo;
        private int status;
        private String summary;
        private String title;
        private String vodM3u8;
        private String token;
        private long timestamp;

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public int getIid() {
            return iid;
        }

        public void setIid(int iid) {
            this.iid = iid;
        }

        public String getImgPath() {
            return imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public String getIndexM3u8() {
            return indexM3u8;
        }

        public void setIndexM3u8(String indexM3u8) {
            this.indexM3u8 = indexM3u8;
        }

        public boolean isLive() {
            return live;
        }

        public void setLive(boolean live) {
            this.live = live;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getPlayTimes() {
            return playTimes;
        }

        public void setPlayTimes(int playTimes) {
            this.playTimes = playTimes;
        }

        public int getRid() {
            return rid;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }

        public String getRoomNo() {
            return roomNo;
        }

        public void setRoomNo(String roomNo) {
            this.roomNo = roomNo;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVodM3u8() {
            return vodM3u8;
        }

        public void setVodM3u8(String vodM3u8) {
            this.vodM3u8 = vodM3u8;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    public Online_videoEntity getVideo() {
        return video;
    }

    public void setVideo(Online_videoEntity video) {
        this.video = video;
    }
}
