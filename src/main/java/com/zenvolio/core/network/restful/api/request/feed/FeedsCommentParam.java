/*
 * POST request that adds a comment to a feed through /v1/feeds/comment and reads the reply as
 * FeedsCommentResponse. getParams copies the four fields into the form map as feedId, comment,
 * replayUserId and isForward. Unlike the list requests in this package, it uses no path values, so
 * pathParams is returned as inherited.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class FeedsCommentParam extends AbstractParam {

    private Long apiFeedId;

    private String apiComment;

    /**
     * This value is sent under the key replayUserId, and a null gives an empty value, as with the
     * other fields.
     */
    private Long apiReplayUserId;

    /**
     * This flag is an Integer, while isBelongClub in the create and forward requests is a Boolean.
     */
    private Integer apiIsForward;

    /**
     * The string goes only to the base constructor; feedId is sent from the field set by
     * setApiFeedId.
     */
    public FeedsCommentParam(String apiFeedId) {
        super(apiFeedId);
    }

    public String getApiComment() {
        return apiComment;
    }

    public Long getApiFeedId() {
        return apiFeedId;
    }

    public Integer getApiIsForward() {
        return apiIsForward;
    }

    public Long getApiReplayUserId() {
        return apiReplayUserId;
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
     * Every key is written on each call, with null fields sent as "". A plain comment with a feed
     * id and text but no replayUserId or isForward still sends both of those keys, empty.
     */
    @Override
    public Map<String, String> getParams() {
        if (apiFeedId != null) {
            setParam("feedId", valueToString(apiFeedId));
        } else {
            setParam("feedId", "");
        }
        if (apiComment != null) {
            setParam("comment", valueToString(apiComment));
        } else {
            setParam("comment", "");
        }
        if (apiReplayUserId != null) {
            setParam("replayUserId", valueToString(apiReplayUserId));
        } else {
            setParam("replayUserId", "");
        }
        if (apiIsForward != null) {
            setParam("isForward", valueToString(apiIsForward));
        } else {
            setParam("isForward", "");
        }
        return params;
    }

    @Override
    public Map<String, String> getPathParams() {
        return pathParams;
    }

    @Override
    public Class<FeedsCommentResponse> getResponseClazz() {
        return FeedsCommentResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/feeds/comment";
    }

    public void setApiComment(String apiComment) {
        this.apiComment = apiComment;
    }

    public void setApiFeedId(Long apiFeedId) {
        this.apiFeedId = apiFeedId;
    }

    public void setApiIsForward(Integer apiIsForward) {
        this.apiIsForward = apiIsForward;
    }

    public void setApiReplayUserId(Long apiReplayUserId) {
        this.apiReplayUserId = apiReplayUserId;
    }

}
