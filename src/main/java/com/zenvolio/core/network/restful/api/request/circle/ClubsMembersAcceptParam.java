/*
 * Builds a POST request for the members/accept endpoint that carries a club id, a role id and a
 * verify code in the body. Any of the three left unset is sent as an empty string. The reply is
 * typed as ClubsMembersAcceptResponse.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import java.util.Map;

public class ClubsMembersAcceptParam extends AbstractParam {

    private Long apiCid;

    private Long apiRid;

    private String apiVerifyCode;

    public ClubsMembersAcceptParam(String token) {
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
     * The cid, rid and verifyCode keys are written on every call, so a later setter call is picked
     * up by the next getParams.
     */
    @Override
    public Map<String, String> getParams() {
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
        if (apiVerifyCode != null) {
            setParam("verifyCode", valueToString(apiVerifyCode));
        } else {
            setParam("verifyCode", "");
        }
        return params;
    }

    @Override
    public Map<String, String> getPathParams() {
        return pathParams;
    }

    @Override
    public Class<ClubsMembersAcceptResponse> getResponseClazz() {
        return ClubsMembersAcceptResponse.class;
    }

    /**
     * The URL has no placeholders; all data travels in the body map filled by getParams.
     */
    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/clubs/members/accept";
    }

    public void setApiCid(long apiCid) {
        this.apiCid = apiCid;
    }

    public void setApiRid(long apiRid) {
        this.apiRid = apiRid;
    }

    public void setApiVerifyCode(String apiVerifyCode) {
        this.apiVerifyCode = apiVerifyCode;
    }

}
