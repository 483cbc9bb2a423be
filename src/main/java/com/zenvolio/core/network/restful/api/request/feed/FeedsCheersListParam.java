/*
 * GET request for one page of a feed's cheers, read as FeedsCheersListResponse. Nothing goes in
 * the form body. feedId and pageNo travel in the query string, whose {feedId} and {pageNo}
 * placeholders match the keys that getPathParams fills.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class FeedsCheersListParam extends AbstractParam {

    private Long apiFeedId;

    private Integer apiPageNo;

    public FeedsCheersListParam(String apiFeedId) {
        super(apiFeedId);
    }

    public Long getApiFeedId() {
        return apiFeedId;
    }

    public Integer getApiPageNo() {
        return apiPageNo;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 0 stands for GET in this request layer.
     */
    @Override
    public int getMethod() {
        // GET
        return 0;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * A null field is stored as "", so both keys are always present. Feed id 42 with no page
     * number gives feedId from 42 and an empty pageNo.
     */
    @Override
    public Map<String, String> getPathParams() {
        if (apiFeedId != null) {
            setPathParams("feedId", valueToString(apiFeedId));
        } else {
            setPathParams("feedId", "");
        }
        if (apiPageNo != null) {
            setPathParams("pageNo", valueToString(apiPageNo));
        } else {
            setPathParams("pageNo", "");
        }
        return pathParams;
    }

    @Override
    public Class<FeedsCheersListResponse> getResponseClazz() {
        return FeedsCheersListResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/feeds/cheers/list?feedId={feedId}&pageNo={pageNo}&";
    }

    public void setApiFeedId(Long apiFeedId) {
        this.apiFeedId = apiFeedId;
    }

    public void setApiPageNo(Integer apiPageNo) {
        this.apiPageNo = apiPageNo;
    }

}
