/*
 * Builds a profile lookup for one fid. The fid goes into the path-parameter map under "fid" to
 * fill the single placeholder in the URL template, and the reply is read as FeedsProfileResponse.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

/**
 * 根据fid返回fid对应的详情
 */
public class FeedsProfileParam extends AbstractParam {

    public FeedsProfileParam(String uid) {
        super(uid);
    }

    private Long apiFid;

    public void setApiFid(Long apiFid) {
        this.apiFid = apiFid;
    }

    public Long getApiFid() {
        return apiFid;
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
        // With no fid set the key is still written, as an empty string, so the placeholder always
        // receives a value.
        if (apiFid != null) {
            setPathParams("fid", valueToString(apiFid));
        } else {
            setPathParams("fid", "");
        }
        return pathParams;
    }

    @Override
    public String getRestUrl() {
        // The {fid} placeholder must stay equal to the key used in getPathParams.
        return Url.HEAD_SERVER_URL +
                "/v1/feeds/profile?" +
                "fid={fid}&";
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Class<FeedsProfileResponse> getResponseClazz() {
        return FeedsProfileResponse.class;
    }
}
