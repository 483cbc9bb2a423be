/*
 * Builds a POST request to the collect delete path that names the item by collectId and a uniqKey
 * string, both sent as body parameters. getParams reads the two fields when called, so the setters
 * must run first. The reply is the shared ApiResponse, and nothing goes into the path params.
 */
package com.zenvolio.core.network.restful.api.request.collect;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;
import java.util.Map;

public class CollectDelParam extends AbstractParam {

    private Long apiCollectId;

    private String apiUniqKey;

    public CollectDelParam(String token) {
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
        // Both keys are always sent. If only setApiCollectId is called, uniqKey goes out as an
        // empty string.
        if (apiCollectId != null) {
            setParam("collectId", valueToString(apiCollectId));
        } else {
            setParam("collectId", "");
        }
        if (apiUniqKey != null) {
            setParam("uniqKey", valueToString(apiUniqKey));
        } else {
            setParam("uniqKey", "");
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
        return Url.HEAD_SERVER_URL + "/v1/collect/delete";
    }

    public void setApiCollectId(long apiCollectId) {
        this.apiCollectId = apiCollectId;
    }

    public void setApiUniqKey(String apiUniqKey) {
        this.apiUniqKey = apiUniqKey;
    }

}
