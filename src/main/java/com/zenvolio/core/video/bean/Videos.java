/*
 * Holds one page of videos as a plain list; the list is null until setVideos is called.
 */
package com.zenvolio.core.video.bean;

import java.util.List;

/**
 * 某用户发布的视频列表（一页）
 */
public class Videos {

    private List<Video> videos;

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }
}
