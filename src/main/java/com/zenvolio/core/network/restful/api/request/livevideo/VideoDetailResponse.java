/*
 * Holds the reply to the video detail request: one Video plus an is_follow flag, on top of
 * whatever AbstractResponse carries.
 */
package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.video.bean.Video;

public class VideoDetailResponse extends AbstractResponse {
    private Video video;
    private boolean is_follow;

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public boolean isIs_follow() {
        return is_follow;
    }

    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }
}
