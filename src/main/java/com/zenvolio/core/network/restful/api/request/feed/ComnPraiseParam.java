/*
 * Builds a POST request to the comn praise path, sending iid, rid and keyPoint as body parameters.
 * getParams reads the three fields when called, so the setters must run before it. The answer is
 * read as the shared ApiResponse, and the path params are left untouched.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;
import java.util.Map;

public class ComnPraiseParam extends AbstractParam {

    /**
     * The long setters cannot put an id back to null. setApiKeyPoint(null), however, returns
     * keyPoint to the empty-string case in getParams.
     */
    private Long apiIid;

    private Long apiRid;

    private String apiKeyPoint;

    public ComnPraiseParam(String token) {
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

    @Override
    public Map<String, String> getParams() {
        // Every key is always sent. For example, calling only setApiIid and setApiKeyPoint leaves
        // rid as an empty string.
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
        if (apiKeyPoint != null) {
            setParam("keyPoint", valueToString(apiKeyPoint));
        } else {
            setParam("keyPoint", "");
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
        return Url.HEAD_SERVER_URL + "/v1/comn/praise";
    }

    public void setApiIid(long apiIid) {
        this.apiIid = apiIid;
    }

    public void setApiRid(long apiRid) {
        this.apiRid = apiRid;
    }

    public void setApiKeyPoint(String apiKeyPoint) {
        this.apiKeyPoint = apiKeyPoint;
    }

}
