/*
 * Builds a timeline request for one rid, paged by number and queryTimestamp. Callers set the
 * values, and getPathParams turns each into a string under the key named by its URL placeholder.
 * The reply is FeedsTimelineResponse, as for the other timeline requests. Only getPathParams reads
 * the fields; the body and header maps come back from the base class unchanged.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class FeedsUserTimelineParam extends AbstractParam {

    public FeedsUserTimelineParam(String uid) {
        super(uid);
    }

    /**
     * Null by default; every unset field is sent as an empty value.
     */
    private Long apiRid;

    private Long apiQueryTimestamp;

    private Integer apiNumber;

    public void setApiRid(Long apiRid) {
        this.apiRid = apiRid;
    }


    public void setApiQueryTimestamp(Long apiQueryTimestamp) {
        this.apiQueryTimestamp = apiQueryTimestamp;
    }


    public void setApiNumber(Integer apiNumber) {
        this.apiNumber = apiNumber;
    }


    public Long getApiRid() {
        return apiRid;
    }


    public Long getApiQueryTimestamp() {
        return apiQueryTimestamp;
    }


    public Integer getApiNumber() {
        return apiNumber;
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
        // Each call writes all three keys from the current fields. A field set back to null after
        // one request therefore goes out empty on the next.
        if (apiRid != null) {
            setPathParams("rid", valueToString(apiRid));
        } else {
            setPathParams("rid", "");
        }
        if (apiNumber != null) {
            setPathParams("number", valueToString(apiNumber));
        } else {
            setPathParams("number", "");
        }
        if (apiQueryTimestamp != null) {
            setPathParams("queryTimestamp", valueToString(apiQueryTimestamp));
        } else {
            setPathParams("queryTimestamp", "");
        }
        return pathParams;
    }

    @Override
    public String getRestUrl() {
        // Placeholder names must stay equal to the keys written in getPathParams.
        return Url.HEAD_SERVER_URL +
                "/v1/feeds/user_timeline?" +
                "rid={rid}&" +
                "number={number}&" +
                "queryTimestamp={queryTimestamp}&";
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Class<FeedsTimelineResponse> getResponseClazz() {
        return FeedsTimelineResponse.class;
    }
}
