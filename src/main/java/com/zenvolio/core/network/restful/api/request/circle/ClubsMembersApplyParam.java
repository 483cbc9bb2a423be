/*
 * Builds a POST request to the members/apply endpoint whose only body value is the club id cid.
 * The reply is read as a plain ApiResponse.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;
import java.util.Map;

public class ClubsMembersApplyParam extends AbstractParam {

    private Long apiCid;

    public ClubsMembersApplyParam(String token) {
        super(token);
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
     * If setApiCid was never called, cid is sent as an empty string rather than left out.
     */
    @Override
    public Map<String, String> getParams() {
        if (apiCid != null) {
            setParam("cid", valueToString(apiCid));
        } else {
            setParam("cid", "");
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
        return Url.HEAD_SERVER_URL + "/v1/clubs/members/apply";
    }

    public void setApiCid(long apiCid) {
        this.apiCid = apiCid;
    }

}
