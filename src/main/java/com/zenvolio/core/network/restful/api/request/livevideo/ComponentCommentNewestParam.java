/*
 * Builds a request for the newest comments under an item and key point, with an optional sub key
 * point and ctime. It has the same shape as the comment listing request without the isLt flag. The
 * setters store the values, getPathParams copies each into the inherited path-parameter map under
 * the key named by its URL placeholder, and the reply is ComponentCommentNewestResponse.
 */
package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class ComponentCommentNewestParam extends AbstractParam {
    public ComponentCommentNewestParam(String uid) {
        super(uid);
    }

    private Long apiIid;

    private String apiKeyPoint;

    private String apiSubKeyPoint;

    /**
     * Like the other three fields, null until set and sent as an empty value.
     */
    private Long apiCtime;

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
        // Every call writes all four keys from the current fields. Setting only iid and keyPoint,
        // for example, leaves subKeyPoint and ctime as empty strings in the URL.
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
        return pathParams;
    }

    @Override
    public String getRestUrl() {
        // Keys and placeholders must stay in step; this template ends with a trailing ampersand
        // like most other requests here.
        return Url.HEAD_SERVER_URL +
                "/v1/component/comment/newest?" +
                "iid={iid}&" +
                "keyPoint={keyPoint}&" +
                "subKeyPoint={subKeyPoint}&" +
                "ctime={ctime}&";
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Class<ComponentCommentNewestResponse> getResponseClazz() {
        return ComponentCommentNewestResponse.class;
    }
}
