/*
 * Builds one request to the home timeline endpoint. Callers set up to three optional values
 * through the setters. getPathParams then fills the isBefore, number and queryTimestamp keys,
 * which are the placeholders in the getRestUrl template. getParams and getHeaders return the
 * inherited maps untouched, and the reply is read as FeedsTimelineResponse.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class FeedsHomeTimelineParam extends AbstractParam {

    public FeedsHomeTimelineParam(String uid) {
        super(uid);
    }

    /**
     * Null until set; a null value is sent as an empty string, so its placeholder is still filled.
     */
    private Long apiQueryTimestamp;

    private Integer apiNumber;

    private Boolean apiIsBefore;

    public void setApiQueryTimestamp(Long apiQueryTimestamp) {
        this.apiQueryTimestamp = apiQueryTimestamp;
    }


    public void setApiNumber(Integer apiNumber) {
        this.apiNumber = apiNumber;
    }


    public void setApiIsBefore(Boolean apiIsBefore) {
        this.apiIsBefore = apiIsBefore;
    }


    public Long getApiQueryTimestamp() {
        return apiQueryTimestamp;
    }


    public Integer getApiNumber() {
        return apiNumber;
    }


    public Boolean getApiIsBefore() {
        return apiIsBefore;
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
        // Runs on every call, so values set before the map is read take effect. Each key is
        // written whether or not its field is set: leaving apiIsBefore null while apiNumber holds
        // 20 gives isBefore an empty value and number the valueToString form of 20.
        if (apiIsBefore != null) {
            setPathParams("isBefore", valueToString(apiIsBefore));
        } else {
            setPathParams("isBefore", "");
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
        // Each {name} here must match a key put by getPathParams; renaming only one side leaves a
        // placeholder without a value.
        return Url.HEAD_SERVER_URL +
                "/v1/feeds/home_timeline?" +
                "isBefore={isBefore}&" +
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
