/*
 * Builds a POST request that updates a club's description. The body carries cid, clubDesc and an
 * isCleanClubDesc flag, and any of them left unset is sent as "". The reply is a plain
 * ApiResponse.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;
import java.util.Map;

public class ClubsUpdateDescParam extends AbstractParam {

    private Long apiCid;

    private String apiClubDesc;

    private Boolean apiIsCleanClubDesc;

    public ClubsUpdateDescParam(String token) {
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
     * The three keys are written on every call, so a setter used after an earlier getParams still
     * reaches the next request.
     */
    @Override
    public Map<String, String> getParams() {
        if (apiCid != null) {
            setParam("cid", valueToString(apiCid));
        } else {
            setParam("cid", "");
        }
        if (apiClubDesc != null) {
            setParam("clubDesc", valueToString(apiClubDesc));
        } else {
            setParam("clubDesc", "");
        }
        if (apiIsCleanClubDesc != null) {
            setParam("isCleanClubDesc", valueToString(apiIsCleanClubDesc));
        } else {
            setParam("isCleanClubDesc", "");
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
        return Url.HEAD_SERVER_URL + "/v1/clubs/update/desc";
    }

    public void setApiCid(long apiCid) {
        this.apiCid = apiCid;
    }

    public void setApiClubDesc(String apiClubDesc) {
        this.apiClubDesc = apiClubDesc;
    }

    /**
     * This setter takes a primitive boolean, so once it is called the flag is always sent with a
     * value on this instance.
     */
    public void setApiIsCleanClubDesc(boolean apiIsCleanClubDesc) {
        this.apiIsCleanClubDesc = apiIsCleanClubDesc;
    }

}
