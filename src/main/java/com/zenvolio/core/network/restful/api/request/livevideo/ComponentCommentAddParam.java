/*
 * Builds a request that adds a comment under an item id and key point, with optional reply fields.
 * Every value, including the comment text and the ext string, travels in the URL query.
 * getPathParams writes all nine keys into the inherited path-parameter map, and getRestUrl
 * supplies a placeholder for each, so the comment body becomes part of the URL. getParams returns
 * the inherited map untouched, and the reply is ComponentCommentAddResponse.
 */
package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class ComponentCommentAddParam extends AbstractParam {

    public ComponentCommentAddParam(String uid) {
        super(uid);
    }


    /**
     * Nine optional values, each null until set and sent as an empty string when null. A request
     * that sets only iid, keyPoint and comment still fills all nine placeholders, six of them with
     * empty values.
     */
    private Long apiIid;

    private String apiKeyPoint;

    private String apiSubKeyPoint;

    private Long apiRoleId;

    private Long apiReplyroleid;

    /**
     * The String fields go through the same valueToString call as the numeric ones before filling
     * their placeholders.
     */
    private String apiReplyname;

    private String apiComment;

    private String apiExt;

    private Long apiReplyCommentId;

    public void setApiIid(Long apiIid) {
        this.apiIid = apiIid;
    }


    public void setApiKeyPoint(String apiKeyPoint) {
        this.apiKeyPoint = apiKeyPoint;
    }


    public void setApiSubKeyPoint(String apiSubKeyPoint) {
        this.apiSubKeyPoint = apiSubKeyPoint;
    }


    public void setApiRoleId(Long apiRoleId) {
        this.apiRoleId = apiRoleId;
    }


    public void setApiReplyroleid(Long apiReplyroleid) {
        this.apiReplyroleid = apiReplyroleid;
    }


    public void setApiReplyname(String apiReplyname) {
        this.apiReplyname = apiReplyname;
    }


    public void setApiComment(String apiComment) {
        this.apiComment = apiComment;
    }


    public void setApiExt(String apiExt) {
        this.apiExt = apiExt;
    }


    public void setApiReplyCommentId(Long apiReplyCommentId) {
        this.apiReplyCommentId = apiReplyCommentId;
    }


    public Long getApiIid() {
        return apiIid;
    }


    public String getApiKeyPoint() {
        return apiKeyPoint;
    }


    public String getApiSubKeyPoint() {
        return apiSubKeyPoint;
    }


    public Long getApiRoleId() {
        return apiRoleId;
    }


    public Long getApiReplyroleid() {
        return apiReplyroleid;
    }


    public String getApiReplyname() {
        return apiReplyname;
    }


    public String getApiComment() {
        return apiComment;
    }


    public String getApiExt() {
        return apiExt;
    }


    public Long getApiReplyCommentId() {
        return apiReplyCommentId;
    }


    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getPathParams() {
        // Runs in full on every call, so it reflects whatever the setters hold at that moment. The
        // key strings must match the getRestUrl placeholders one for one, including the lower-case
        // replyroleid and replyname.
        if (apiIid != null) {
            setPathParams("iid", valueToString(apiIid));
        } else {
            setPathParams("iid", "");
        }
        if (apiKeyPoint != null) {
            setPathParams("keyPoint", valueToString(apiKeyPoint));
        } else {
            setPathParams("keyPoint", "");
        }
        if (apiSubKeyPoint != null) {
            setPathParams("subKeyPoint", valueToString(apiSubKeyPoint));
        } else {
            setPathParams("subKeyPoint", "");
        }
        if (apiRoleId != null) {
            setPathParams("roleId", valueToString(apiRoleId));
        } else {
            setPathParams("roleId", "");
        }
        if (apiReplyroleid != null) {
            setPathParams("replyroleid", valueToString(apiReplyroleid));
        } else {
            setPathParams("replyroleid", "");
        }
        if (apiReplyname != null) {
            setPathParams("replyname", valueToString(apiReplyname));
        } else {
            setPathParams("replyname", "");
        }
        if (apiComment != null) {
            setPathParams("comment", valueToString(apiComment));
        } else {
            setPathParams("comment", "");
        }
        if (apiExt != null) {
            setPathParams("ext", valueToString(apiExt));
        } else {
            setPathParams("ext", "");
        }
        if (apiReplyCommentId != null) {
            setPathParams("replyCommentId", valueToString(apiReplyCommentId));
        } else {
            setPathParams("replyCommentId", "");
        }
        return pathParams;
    }

    @Override
    public String getRestUrl() {
        // Nine placeholders, each followed by an ampersand. Adding a field means adding its key in
        // getPathParams and its placeholder here together.
        return Url.HEAD_SERVER_URL +
                "/v1/component/comment/add?" +
                "iid={iid}&" +
                "keyPoint={keyPoint}&" +
                "subKeyPoint={subKeyPoint}&" +
                "roleId={roleId}&" +
                "replyroleid={replyroleid}&" +
                "replyname={replyname}&" +
                "comment={comment}&" +
                "ext={ext}&" +
                "replyCommentId={replyCommentId}&";
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Class<ComponentCommentAddResponse> getResponseClazz() {
        return ComponentCommentAddResponse.class;
    }
}
