/*
 * Builds the friends/destroy request: one friendsId, written by getParams into the inherited
 * parameter map, with method code 1 and a reply read as the generic ApiResponse.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.Map;

public class FriendsDestroyParam extends AbstractParam {

    private Long apiFriendsId;

    public FriendsDestroyParam(String tag) {
        super(tag);
    }

    public Long getApiFriendsId() {
        return apiFriendsId;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    public Map<String, String> getParams() {
        if (apiFriendsId != null) {
            setParam("friendsId", valueToString(apiFriendsId));
        } else {
            setParam("friendsId", "");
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
        return Url.HEAD_SERVER_URL + "/v1/friends/destroy";
    }

    public void setApiFriendsId(Long friendsId) {
        apiFriendsId = friendsId;
    }

}
