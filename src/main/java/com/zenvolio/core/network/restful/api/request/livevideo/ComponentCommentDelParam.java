/*
 * Builds a request that removes one comment, identified by id together with iid, keyPoint, roleId
 * and ctime. All five values go into the URL query through the inherited path-parameter map, and
 * getRestUrl holds a matching placeholder for each. The method code is 0, the same as the listing
 * requests, and the reply is a plain ApiResponse.
 */
package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.Map;

public class ComponentCommentDelParam extends AbstractParam {
    public ComponentCommentDelParam(String uid) {
        super(uid);
    }

    /**
     * All five are null until set; an unset one fills its placeholder with an empty string.
     */
    private Long apiId;

    private Long apiIid;

    private String apiKeyPoint;

    private Long apiRoleId;

    private Long apiCtime;

    public void setApiId(Long apiId) {
        this.apiId = apiId;
    }


    public void setApiIid(Long apiIid) {
        this.apiIid = apiIid;
    }


    public void setApiKeyPoint(String apiKeyPoint) {
        this.apiKeyPoint = apiKeyPoint;
    }


    public void setApiRoleId(Long apiRoleId) {
        this.apiRoleId = apiRoleId;
    }


    public void setApiCtime(Long apiCtime) {
        this.apiCtime = apiCtime;
    }


    public Long getApiId() {
        return apiId;
    }


    public Long getApiIid() {
        return apiIid;
    }


    public String getApiKeyPoint() {
        return apiKeyPoint;
    }


    public Long getApiRoleId() {
        return apiRoleId;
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
        // Keys are rewritten on every call. If only apiId is set, the other four placeholders get
        // empty values and the request still carries all five names.
        if (apiId != null) {
            setPathParams("id", valueToString(apiId));
        } else {
            setPathParams("id", "");
        }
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
        if (apiRoleId != null) {
            setPathParams("roleId", valueToString(apiRoleId));
        } else {
            setPathParams("roleId", "");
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
        // Each placeholder name must match a key put in getPathParams.
        return Url.HEAD_SERVER_URL +
                "/v1/component/comment/del?" +
                "id={id}&" +
                "iid={iid}&" +
                "keyPoint={keyPoint}&" +
                "roleId={roleId}&" +
                "ctime={ctime}&";
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Class<ApiResponse> getResponseClazz() {
        return ApiResponse.class;
    }
}
