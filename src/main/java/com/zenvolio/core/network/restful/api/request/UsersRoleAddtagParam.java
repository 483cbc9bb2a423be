/*
 * Builds the request that adds tags to a role: callers set iid, rid and tags, and getParams copies
 * them into the inherited parameter map, while getMethod reports code 1 and getRestUrl the addtag
 * path on the head server. The reply is read as the generic ApiResponse, so no fields beyond the
 * base response are expected.
 */
package com.zenvolio.core.network.restful.api.request;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.Map;

public class UsersRoleAddtagParam extends AbstractParam {

    private Long apiIid;
    private Long apiRid;
    private String apiTags;

    public UsersRoleAddtagParam(String tag) {
        super(tag);
    }

    public Long getApiIid() {
        return apiIid;
    }

    public Long getApiRid() {
        return apiRid;
    }

    public String getApiTags() {
        return apiTags;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public int getMethod() {
        return 1;
    }

    /**
     * Rewrites all three keys on every call, so setter changes made earlier show up here; a null
     * field is stored as an empty string, e.g. with only tags set, iid and rid are "" rather than
     * absent.
     */
    @Override
    public Map<String, String> getParams() {
        if (apiIid != null) {
            setParam("iid", valueToString(apiIid));
        } else {
            setParam("iid", "");
        }
        if (apiRid != null) {
            setParam("rid", valueToString(apiRid));
        } else {
            setParam("rid", "");
        }
        if (apiTags != null) {
            setParam("tags", valueToString(apiTags));
        } else {
            setParam("tags", "");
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
        return Url.HEAD_SERVER_URL + "/v1/users/role/addtag";
    }

    public void setApiIid(Long iid) {
        apiIid = iid;
    }

    public void setApiRid(Long rid) {
        apiRid = rid;
    }

    public void setApiTags(String tags) {
        apiTags = tags;
    }

}
