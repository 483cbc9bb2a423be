/*
 * Builds a POST request to the members/remove endpoint with two body values: the club id cid and
 * the role id to remove, removeRid. Either value left unset is sent as "". The reply is a plain
 * ApiResponse.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;
import java.util.Map;

public class ClubsMembersRemoveParam extends AbstractParam {

    private Long apiCid;

    private Long apiRemoveRid;

    public ClubsMembersRemoveParam(String token) {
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
     * Both keys are rewritten on every call, so a setter called after an earlier getParams still
     * takes effect.
     */
    @Override
    public Map<String, String> getParams() {
        if (apiCid != null) {
            setParam("cid", valueToString(apiCid));
        } else {
            setParam("cid", "");
        }
        if (apiRemoveRid != null) {
            setParam("removeRid", valueToString(apiRemoveRid));
        } else {
            setParam("removeRid", "");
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
        return Url.HEAD_SERVER_URL + "/v1/clubs/members/remove";
    }

    public void setApiCid(long apiCid) {
        this.apiCid = apiCid;
    }

    public void setApiRemoveRid(long apiRemoveRid) {
        this.apiRemoveRid = apiRemoveRid;
    }

}
