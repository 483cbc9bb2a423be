/*
 * GET parameters for a followers list. The values travel as URL placeholders rather than form
 * fields. getPathParams writes them into pathParams each time it is called, and ApiRequest then
 * replaces {rid}, {number} and {queryTimestamp} in the URL.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import java.util.Map;

public class FriendshipsFollowersListParam extends AbstractParam {

    /**
     * Boxed, so a value that was never set stays null.
     */
    private Long apiRid;

    private Integer apiNumber;

    private Long apiQueryTimestamp;

    public FriendshipsFollowersListParam(String token) {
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

    /**
     * An unset value becomes "", so its placeholder is emptied rather than left in the URL. For
     * example, rid 7, number 20 and no timestamp give "...?rid=7&number=20&queryTimestamp=&".
     */
    @Override
    public Map<String, String> getPathParams() {
        if (apiRid != null) {
            setPathParams("rid", valueToString(apiRid));
        } else {
            setPathParams("rid", "");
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
    public Class<FriendshipsFollowersListResponse> getResponseClazz() {
        return FriendshipsFollowersListResponse.class;
    }

    @Override
    public String getRestUrl() {
        // Because of the trailing "&", GsonRequest.getUrl appends any form params with no extra
        // separator.
        return Url.HEAD_SERVER_URL + "/v1/friendships/followers/list?rid={rid}&number={number}&queryTimestamp={queryTimestamp}&";
    }

    public void setApiRid(long apiRid) {
        this.apiRid = apiRid;
    }

    public void setApiNumber(int apiNumber) {
        this.apiNumber = apiNumber;
    }

    public void setApiQueryTimestamp(long apiQueryTimestamp) {
        this.apiQueryTimestamp = apiQueryTimestamp;
    }

}
