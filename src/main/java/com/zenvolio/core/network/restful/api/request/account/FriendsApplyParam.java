/*
 * Builds the friends/apply request with method code 0: applyId, worldRid and message go into path
 * values whose keys match the three placeholders of the URL template, while getParams returns the
 * inherited parameter map untouched. Its reply is parsed as FriendsApplyResponse, which has the
 * same fields as the accept reply.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class FriendsApplyParam extends AbstractParam {

    private Long apiApplyId;
    private String apiMessage;
    private Long apiWorldRid;

    public FriendsApplyParam(String uri) {
        super(uri);
    }

    public Long getApiApplyId() {
        return apiApplyId;
    }

    public String getApiMessage() {
        return apiMessage;
    }

    public Long getApiWorldRid() {
        return apiWorldRid;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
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
        if (apiApplyId != null) {
            setPathParams("applyId", valueToString(apiApplyId));
        } else {
            setPathParams("applyId", "");
        }
        if (apiWorldRid != null) {
            setPathParams("worldRid", valueToString(apiWorldRid));
        } else {
            setPathParams("worldRid", "");
        }
        if (apiMessage != null) {
            setPathParams("message", valueToString(apiMessage));
        } else {
            setPathParams("message", "");
        }
        return pathParams;
    }

    @Override
    public Class<FriendsApplyResponse> getResponseClazz() {
        return FriendsApplyResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/friends/apply?applyId={applyId}&worldRid={worldRid}&message={message}&";
    }

    public void setApiApplyId(Long applyId) {
        apiApplyId = applyId;
    }

    public void setApiMessage(String message) {
        apiMessage = message;
    }

    public void setApiWorldRid(Long worldRid) {
        apiWorldRid = worldRid;
    }

}
