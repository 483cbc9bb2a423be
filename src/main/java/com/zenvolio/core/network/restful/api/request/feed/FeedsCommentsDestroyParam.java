/*
 * POST request to /v1/feeds/comments/destroy that names a comment by its feed id and comment id,
 * sent as the form keys feedId and commentId. The reply is read as FeedsCommentsDestroyResponse.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class FeedsCommentsDestroyParam extends AbstractParam {

    private Long apiFeedId;

    private Long apiCommentId;

    /**
     * The string only reaches the base constructor; both ids that are sent come from the setters.
     */
    public FeedsCommentsDestroyParam(String apiFeedId) {
        super(apiFeedId);
    }

    public Long getApiCommentId() {
        return apiCommentId;
    }

    public Long getApiFeedId() {
        return apiFeedId;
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
     * Both keys are always written, with a null id sent as "". If setApiCommentId is never called,
     * commentId is still sent, with an empty value.
     */
    @Override
    public Map<String, String> getParams() {
        if (apiFeedId != null) {
            setParam("feedId", valueToString(apiFeedId));
        } else {
            setParam("feedId", "");
        }
        if (apiCommentId != null) {
            setParam("commentId", valueToString(apiCommentId));
        } else {
            setParam("commentId", "");
        }
        return params;
    }

    @Override
    public Map<String, String> getPathParams() {
        return pathParams;
    }

    @Override
    public Class<FeedsCommentsDestroyResponse> getResponseClazz() {
        return FeedsCommentsDestroyResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/feeds/comments/destroy";
    }

    public void setApiCommentId(Long apiCommentId) {
        this.apiCommentId = apiCommentId;
    }

    public void setApiFeedId(Long apiFeedId) {
        this.apiFeedId = apiFeedId;
    }

}
