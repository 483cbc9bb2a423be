/*
 * Builds a GET request for comments by role id, placing rid and ctime into the URL through the
 * {rid} and {ctime} placeholders of getRestUrl. getPathParams writes both keys from the fields
 * when called. The reply is parsed as ComponentCommentGetbyRidResponse, a list of Comment.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import java.util.Map;

public class ComponentCommentGetbyRidParam extends AbstractParam {

    private Long apiRid;

    private Long apiCtime;

    public ComponentCommentGetbyRidParam(String token) {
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
        // Both keys are always written. Leaving ctime unset sends it as an empty string.
        if (apiRid != null) {
            setPathParams("rid", valueToString(apiRid));
        } else {
            setPathParams("rid", "");
        }
        if (apiCtime != null) {
            setPathParams("ctime", valueToString(apiCtime));
        } else {
            setPathParams("ctime", "");
        }
        return pathParams;
    }

    @Override
    public Class<ComponentCommentGetbyRidResponse> getResponseClazz() {
        return ComponentCommentGetbyRidResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/component/comment/getbyrid?rid={rid}&ctime={ctime}&";
    }

    public void setApiRid(long apiRid) {
        this.apiRid = apiRid;
    }

    public void setApiCtime(long apiCtime) {
        this.apiCtime = apiCtime;
    }

}
