/*
 * Holds the reply to the video list request: banners, a list of videos, an is_follow flag and a
 * success value. It does not extend AbstractResponse, so it declares its own success field.
 */
package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.network.restful.api.request.config.ArticleBanner;
import com.zenvolio.core.video.bean.Video;

import java.util.List;

public class VideoListResponse {
    private List<ArticleBanner> banners;
    private boolean is_follow;
    /**
     * success is kept as a String, not a boolean, so callers compare its text rather than test it.
     */
    private String success;
    private List<Video> videos;

    public List<ArticleBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<ArticleBanner> banners) {
        this.banners = banners;
    }

    public boolean isIs_follow() {
        return is_follow;
    }

    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }
}
