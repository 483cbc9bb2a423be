/*
 * Describes a POST request to the nearby-users destroy endpoint that adds nothing of its own to
 * the request. Its header, body and path getters hand back the inherited maps unchanged. The reply
 * is read as a plain ApiResponse, so only the fields common to every response come back.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;
import java.util.Map;

public class LbsNearbyUsersDestroyParam extends AbstractParam {

    public LbsNearbyUsersDestroyParam(String token) {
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

    /**
     * The URL has no {name} placeholders, which is why getPathParams can return the inherited path
     * map without adding keys.
     */
    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/lbs/nearby_users/destroy";
    }

}
