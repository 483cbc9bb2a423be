/*
 * Builds a comment listing request for an item and key point, positioned by ctime, with isLt sent
 * as a boolean flag beside them. The four boxed values are optional and fill their URL
 * placeholders with empty strings when unset. isLt is a primitive and is always sent. The reply is
 * ComponentCommentGetResponse, which carries a comment list and a count.
 */
package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class ComponentCommentGetParam extends AbstractParam {
    public ComponentCommentGetParam(String uid) {
        super(uid);
    }


    private Long apiIid;

    private String apiKeyPoint;

    private String apiSubKeyPoint;

    private Long apiCtime;
    /**
     * Primitive, so it starts false and cannot be absent; a caller that never calls setLt sends
     * false.
     */
    private boolean isLt;

    public void setApiIid(Long apiIid) {
        this.apiIid = apiIid;
    }


    public void setApiKeyPoint(String apiKeyPoint) {
        this.apiKeyPoint = apiKeyPoint;
    }


    public void setApiSubKeyPoint(String apiSubKeyPoint) {
        this.apiSubKeyPoint = apiSubKeyPoint;
    }


    public void setApiCtime(Long apiCtime) {
        this.apiCtime = apiCtime;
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


    public Long getApiCtime() {
        return apiCtime;
    }


    public boolean isLt() {
        return isLt;
    }

    public void setLt(boolean lt) {
        isLt = lt;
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
        if (apiCtime != null) {
            setPathParams("ctime", valueToString(apiCtime));
        } else {
            setPathParams("ctime", "");
        }
        // No null check is needed because isLt is primitive; like the other keys, it is written on
        // every call.
        setPathParams("isLt", valueToString(isLt));
        return pathParams;
    }

    @Override
    public String getRestUrl() {
        // Unlike the other comment URLs, this template ends with the isLt placeholder and has no
        // trailing ampersand.
        return Url.HEAD_SERVER_URL +
                "/v1/component/comment/get?" +
                "iid={iid}&" +
                "keyPoint={keyPoint}&" +
                "subKeyPoint={subKeyPoint}&" +
                "ctime={ctime}&" +
                "isLt={isLt}";
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Class<ComponentCommentGetResponse> getResponseClazz() {
        return ComponentCommentGetResponse.class;
    }
}
