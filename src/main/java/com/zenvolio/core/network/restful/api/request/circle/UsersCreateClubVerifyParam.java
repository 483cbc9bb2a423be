/*
 * Builds a GET request to the create club verify path with no parameters of its own. The headers,
 * params and path params maps are returned as inherited, and the URL ends in a bare question mark.
 * The reply is parsed as UsersCreateClubVerifyResponse.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import java.util.Map;

public class UsersCreateClubVerifyParam extends AbstractParam {

    public UsersCreateClubVerifyParam(String token) {
        super(token);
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

    @Override
    public Map<String, String> getPathParams() {
        return pathParams;
    }

    @Override
    public Class<UsersCreateClubVerifyResponse> getResponseClazz() {
        return UsersCreateClubVerifyResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/users/create_club/verify?";
    }

}
