/*
 * Builds the follow-list query: method code 0 and a URL template with rid, nickname, isBefore,
 * number and queryTimestamp placeholders, filled by getPathParams from five boxed fields, while
 * getParams adds nothing to the inherited map. Its reply is parsed as
 * FriendshipsFollowListResponse.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class FriendshipsFollowListParam extends AbstractParam {

    /**
     * All five fields are boxed, so each can be null, which getPathParams turns into an empty
     * value instead of a default such as false or 0.
     */
    private Boolean apiIsBefore;
    private String apiNickname;
    private Integer apiNumber;
    private Long apiQueryTimestamp;
    private Long apiRid;

    public FriendshipsFollowListParam(String uri) {
        super(uri);
    }

    public Boolean getApiIsBefore() {
        return apiIsBefore;
    }

    public String getApiNickname() {
        return apiNickname;
    }

    public Integer getApiNumber() {
        return apiNumber;
    }

    public Long getApiQueryTimestamp() {
        return apiQueryTimestamp;
    }

    public Long getApiRid() {
        return apiRid;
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
        if (apiRid != null) {
            setPathParams("rid", valueToString(apiRid));
        } else {
            setPathParams("rid", "");
        }
        if (apiNickname != null) {
            setPathParams("nickname", valueToString(apiNickname));
        } else {
            setPathParams("nickname", "");
        }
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
    public Class<FriendshipsFollowListResponse> getResponseClazz() {
        return FriendshipsFollowListResponse.class;
    }

    @Override
    public String getRestUrl() {
        // The five {name} placeholders must match the keys set in getPathParams, and the template
        // ends with a trailing & as the other query templates here do.
        return Url.HEAD_SERVER_URL
                + "/v1/friendships/follow/list?rid={rid}&nickname={nickname}&isBefore={isBefore}&number={number}&queryTimestamp={queryTimestamp}&";
    }

    public void setApiIsBefore(Boolean isBefore) {
        apiIsBefore = isBefore;
    }

    public void setApiNickname(String nickname) {
        apiNickname = nickname;
    }

    public void setApiNumber(Integer number) {
        apiNumber = number;
    }

    public void setApiQueryTimestamp(Long queryTimestamp) {
        apiQueryTimestamp = queryTimestamp;
    }

    public void setApiRid(Long rid) {
        apiRid = rid;
    }

}
