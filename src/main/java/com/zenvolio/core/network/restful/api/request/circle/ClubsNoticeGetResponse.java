/*
 * Read-only notice reply: announcement text, a noticeImg string and a long noticeTime.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.network.restful.api.AbstractResponse;

public class ClubsNoticeGetResponse extends AbstractResponse {

    private String announcement;

    private String noticeImg;

    private long noticeTime;

    public String getAnnouncement() {
        return announcement;
    }

    public String getNoticeImg() {
        return noticeImg;
    }

    public long getNoticeTime() {
        return noticeTime;
    }

}
