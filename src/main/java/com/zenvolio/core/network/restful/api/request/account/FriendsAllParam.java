/*
 * Builds the friends/all lookup for one role: method code 0 and a URL template with a {rid}
 * placeholder, whose value comes from getPathParams rather than the parameter map.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class FriendsAllParam extends AbstractParam {

    private Long apiRid;

    /**
     * The argument is handed unchanged to the AbstractParam constructor, as the tag argument is in
     * the other requests.
     */
    public FriendsAllParam(String uri) {
        super(uri);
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
        return pathParams;
    }

    @Override
    public Class<FriendsAllResponse> getResponseClazz() {
        return FriendsAllResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/friends/all?rid={rid}&";
    }

    public void setApiRid(Long rid) {
        apiRid = rid;
    }

}
