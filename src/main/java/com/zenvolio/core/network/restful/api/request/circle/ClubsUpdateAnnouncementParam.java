/*
 * Builds a POST request that updates a club's announcement. The request carries the club and
 * interest ids, the announcement text and image, and a separate clean flag for each of the text
 * and the image. getParams writes all six into the body map, sending "" for any that is unset. The
 * reply is a plain ApiResponse.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;
import java.util.Map;

public class ClubsUpdateAnnouncementParam extends AbstractParam {

    private Long apiCid;

    private Long apiInterestId;

    private String apiAnnouncement;

    /**
     * Each clean flag is its own field, independent of the value it sits beside. A caller can send
     * the flag with no announcement or image, or send both together.
     */
    private Boolean apiIsCleanCement;

    private String apiNoticeImg;

    private Boolean apiIsCleanNoticeImg;

    public ClubsUpdateAnnouncementParam(String token) {
        super(token);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public int getMethod() {
        // POST
        return 1;
    }

    /**
     * All six keys are rewritten on every call in a fixed order. Setting only cid and announcement
     * still sends interestId, isCleanCement, noticeImg and isCleanNoticeImg, each as an empty
     * string.
     */
    @Override
    public Map<String, String> getParams() {
        if (apiCid != null) {
            setParam("cid", valueToString(apiCid));
        } else {
            setParam("cid", "");
        }
        if (apiInterestId != null) {
            setParam("interestId", valueToString(apiInterestId));
        } else {
            setParam("interestId", "");
        }
        if (apiAnnouncement != null) {
            setParam("announcement", valueToString(apiAnnouncement));
        } else {
            setParam("announcement", "");
        }
        if (apiIsCleanCement != null) {
            setParam("isCleanCement", valueToString(apiIsCleanCement));
        } else {
            setParam("isCleanCement", "");
        }
        if (apiNoticeImg != null) {
            setParam("noticeImg", valueToString(apiNoticeImg));
        } else {
            setParam("noticeImg", "");
        }
        if (apiIsCleanNoticeImg != null) {
            setParam("isCleanNoticeImg", valueToString(apiIsCleanNoticeImg));
        } else {
            setParam("isCleanNoticeImg", "");
        }
        return params;
    }

    @Override
    public Map<String, String> getPathParams() {
        return pathParams;
    }

    @Override
    public Class<ApiResponse> getResponseClazz() {
        return ApiResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/clubs/update/announcement";
    }

    public void setApiCid(long apiCid) {
        this.apiCid = apiCid;
    }

    public void setApiInterestId(long apiInterestId) {
        this.apiInterestId = apiInterestId;
    }

    public void setApiAnnouncement(String apiAnnouncement) {
        this.apiAnnouncement = apiAnnouncement;
    }

    /**
     * The boolean setters take primitives, so once a flag is set on an instance it cannot return
     * to the unset "" value.
     */
    public void setApiIsCleanCement(boolean apiIsCleanCement) {
        this.apiIsCleanCement = apiIsCleanCement;
    }

    public void setApiNoticeImg(String apiNoticeImg) {
        this.apiNoticeImg = apiNoticeImg;
    }

    public void setApiIsCleanNoticeImg(boolean apiIsCleanNoticeImg) {
        this.apiIsCleanNoticeImg = apiIsCleanNoticeImg;
    }

}
