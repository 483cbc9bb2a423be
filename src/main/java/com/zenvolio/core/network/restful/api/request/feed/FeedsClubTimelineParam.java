/*
 * GET request for a club's feed timeline, read as FeedsTimelineResponse. The club id, a count and
 * a query timestamp go into pathParams under cid, number and queryTimestamp, the same names as the
 * placeholders in the query-string template, while the form params stay untouched. Setters only
 * store fields; the values reach pathParams when getPathParams runs.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class FeedsClubTimelineParam extends AbstractParam {

    private Long apiCid;

    private Integer apiNumber;

    private Long apiQueryTimestamp;

    /**
     * The string goes only to the base constructor; the cid that is sent comes from setApiCid.
     */
    public FeedsClubTimelineParam(String apiCid) {
        super(apiCid);
    }

    public Long getApiCid() {
        return apiCid;
    }

    public Integer getApiNumber() {
        return apiNumber;
    }

    public Long getApiQueryTimestamp() {
        return apiQueryTimestamp;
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

    /**
     * Each null field becomes "", so all three keys are set on every call. cid 7 and number 20
     * with no timestamp yield values for cid and number and an empty queryTimestamp.
     */
    @Override
    public Map<String, String> getPathParams() {
        if (apiCid != null) {
            setPathParams("cid", valueToString(apiCid));
        } else {
            setPathParams("cid", "");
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
    public Class<FeedsTimelineResponse> getResponseClazz() {
        return FeedsTimelineResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/feeds/club_timeline?cid={cid}&number={number}&queryTimestamp={queryTimestamp}&";
    }

    public void setApiCid(Long apiCid) {
        this.apiCid = apiCid;
    }

    public void setApiNumber(Integer apiNumber) {
        this.apiNumber = apiNumber;
    }

    public void setApiQueryTimestamp(Long apiQueryTimestamp) {
        this.apiQueryTimestamp = apiQueryTimestamp;
    }

}
