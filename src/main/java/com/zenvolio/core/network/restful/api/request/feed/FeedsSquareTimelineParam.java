/*
 * Builds a square timeline request keyed by iid and afterTime. The setters store the two optional
 * values, and getPathParams copies them into the inherited path-parameter map under keys matching
 * the getRestUrl placeholders. The reply uses FeedsTimelineResponse, the same type as the home and
 * user timeline requests.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class FeedsSquareTimelineParam extends AbstractParam {

    public FeedsSquareTimelineParam(String uid) {
        super(uid);
    }

    /**
     * Both fields stay null until set, and an unset one travels as an empty string.
     */
    private Long apiIid;

    private Long apiAfterTime;

    public void setApiIid(Long apiIid) {
        this.apiIid = apiIid;
    }


    public void setApiAfterTime(Long apiAfterTime) {
        this.apiAfterTime = apiAfterTime;
    }


    public Long getApiIid() {
        return apiIid;
    }


    public Long getApiAfterTime() {
        return apiAfterTime;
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
        // Rebuilt from the current fields on every call, so values set after an earlier read still
        // reach the next request.
        if (apiIid != null) {
            setPathParams("iid", valueToString(apiIid));
        } else {
            setPathParams("iid", "");
        }
        if (apiAfterTime != null) {
            setPathParams("afterTime", valueToString(apiAfterTime));
        } else {
            setPathParams("afterTime", "");
        }
        return pathParams;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL +
                "/v1/feeds/square_timeline?" +
                "iid={iid}&" +
                "afterTime={afterTime}&";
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
