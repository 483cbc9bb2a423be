/*
 * Builds a feed deletion request. Unlike the timeline requests here, it returns method code 1 and
 * carries its one value, feedId, in the body map through getParams rather than in a URL
 * placeholder. The path map is left as inherited, and the reply is a plain ApiResponse.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.Map;

public class FeedsUserDestroyParam extends AbstractParam {

    public FeedsUserDestroyParam(String uid) {
        super(uid);
    }

    private Long apiFeedId;

    public void setApiFeedId(Long apiFeedId) {
        this.apiFeedId = apiFeedId;
    }


    public Long getApiFeedId() {
        return apiFeedId;
    }


    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    public Map<String, String> getParams() {
        // A null feed id still puts "feedId" with an empty value, so the key is always present in
        // the returned map.
        if (apiFeedId != null) {
            setParam("feedId", valueToString(apiFeedId));
        } else {
            setParam("feedId", "");
        }
        return params;
    }

    @Override
    public Map<String, String> getPathParams() {
        return pathParams;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL +
                "/v1/feeds/user_destroy" ;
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
