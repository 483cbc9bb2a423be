/*
 * Builds the club member invite request: callers set cid, rid and a toRidString value, and
 * getParams places them in the inherited parameter map, with method code 1 and the
 * clubMemberInvite path. The reply is read as the generic ApiResponse.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.Map;

public class ClubMemberInviteParam extends AbstractParam {

    private Long apiCid;
    private Long apiRid;
    /**
     * Held as one String and passed through valueToString like the numeric ids, with no splitting
     * or parsing here.
     */
    private String apiToRidString;

    public ClubMemberInviteParam(String tag) {
        super(tag);
    }

    public Long getApiCid() {
        return apiCid;
    }

    public Long getApiRid() {
        return apiRid;
    }

    public String getApiToRidString() {
        return apiToRidString;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    public Map<String, String> getParams() {
        if (apiToRidString != null) {
            setParam("toRidString", valueToString(apiToRidString));
        } else {
            setParam("toRidString", "");
        }
        if (apiCid != null) {
            setParam("cid", valueToString(apiCid));
        } else {
            setParam("cid", "");
        }
        if (apiRid != null) {
            setParam("rid", valueToString(apiRid));
        } else {
            setParam("rid", "");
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
        return Url.HEAD_SERVER_URL + "/v1/clubMemberInvite";
    }

    public void setApiCid(Long cid) {
        apiCid = cid;
    }

    public void setApiRid(Long rid) {
        apiRid = rid;
    }

    public void setApiToRidString(String toRidString) {
        apiToRidString = toRidString;
    }

}
