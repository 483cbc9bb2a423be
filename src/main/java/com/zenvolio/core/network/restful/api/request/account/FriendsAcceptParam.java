/*
 * Builds the friends/accept request: the caller sets friendsId and verifyCode, getParams writes
 * them into the inherited parameter map with method code 1, and the reply is parsed as
 * FriendsAcceptResponse, which carries isFriend and roleFriend.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class FriendsAcceptParam extends AbstractParam {

    private Long apiFriendsId;
    private String apiVerifyCode;

    public FriendsAcceptParam(String tag) {
        super(tag);
    }

    public Long getApiFriendsId() {
        return apiFriendsId;
    }

    public String getApiVerifyCode() {
        return apiVerifyCode;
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
        if (apiFriendsId != null) {
            setParam("friendsId", valueToString(apiFriendsId));
        } else {
            setParam("friendsId", "");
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
    public Class<FriendsAcceptResponse> getResponseClazz() {
        return FriendsAcceptResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/friends/accept";
    }

    public void setApiFriendsId(Long friendsId) {
        apiFriendsId = friendsId;
    }

    public void setApiVerifyCode(String verifyCode) {
        apiVerifyCode = verifyCode;
    }

}
