/*
 * GET request for one page of a feed's comments, read as FeedsCommentsListResponse. feedId, pageNo
 * and pageSize go into pathParams under the names of the query-string placeholders, and the form
 * map is left as inherited.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class FeedsCommentsListParam extends AbstractParam {

    private Long apiFeedId;

    private Integer apiPageNo;

    /**
     * A primitive int, so 0, its value after construction, takes the place of null as "not set".
     */
    private int pageSize;

    public FeedsCommentsListParam(String apiFeedId) {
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

    @Override
    public int getMethod() {
        // GET
        return 0;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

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
        // Zero maps to "" just as null does for the other two: setPageSize(0), or never calling
        // it, sends an empty pageSize, while setPageSize(20) sends 20.
        if (pageSize != 0){
            setPathParams("pageSize", valueToString(pageSize));
        } else {
            setPathParams("pageSize", "");
        }
        return pathParams;
    }

    @Override
    public Class<FeedsCommentsListResponse> getResponseClazz() {
        return FeedsCommentsListResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/feeds/comments/list?feedId={feedId}&pageNo={pageNo}&pageSize={pageSize}&";
    }

    public void setApiFeedId(Long apiFeedId) {
        this.apiFeedId = apiFeedId;
    }

    public void setApiPageNo(Integer apiPageNo) {
        this.apiPageNo = apiPageNo;
    }

    public void setPageSize(int pageSize){
        this.pageSize = pageSize;
    }
}
