/*
 * POST request to /v1/feeds/cheer that sends a single feedId form value and reads the reply, a
 * cheer id and a count, as FeedsCheerResponse.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class FeedsCheerParam extends AbstractParam {

    private Long apiFeedId;

    /**
     * The string only reaches the base constructor. The feedId that is sent comes from
     * setApiFeedId, and it is "" if that setter was never called.
     */
    public FeedsCheerParam(String apiFeedId) {
        super(apiFeedId);
    }

    public Long getApiFeedId() {
        return apiFeedId;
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

    /**
     * The key is written on every call, so it is always present.
     */
    @Override
    public Map<String, String> getParams() {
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
    public Class<FeedsCheerResponse> getResponseClazz() {
        return FeedsCheerResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/feeds/cheer";
    }

    public void setApiFeedId(Long apiFeedId) {
        this.apiFeedId = apiFeedId;
    }

}
