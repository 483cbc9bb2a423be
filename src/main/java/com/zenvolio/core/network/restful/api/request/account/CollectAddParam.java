/*
 * Builds the collect/add request: the caller sets type, uniqKey, collectCreatorId and
 * collectContent, and getParams copies them into the inherited parameter map, with method code 1.
 * Unlike the requests here that use the generic ApiResponse, its reply is parsed as
 * CollectAddResponse.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;

import java.util.Map;

public class CollectAddParam extends AbstractParam {

    private String apiCollectContent;
    private Long apiCollectCreatorId;
    /**
     * Boxed, so an unset type, stored as an empty string, differs from type 0, which goes through
     * valueToString; the Long creator id works the same way.
     */
    private Integer apiType;
    private String apiUniqKey;

    public CollectAddParam(String tag) {
        super(tag);
    }

    public String getApiCollectContent() {
        return apiCollectContent;
    }

    public Long getApiCollectCreatorId() {
        return apiCollectCreatorId;
    }

    public Integer getApiType() {
        return apiType;
    }

    public String getApiUniqKey() {
        return apiUniqKey;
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
        if (apiType != null) {
            setParam("type", valueToString(apiType));
        } else {
            setParam("type", "");
        }
        if (apiUniqKey != null) {
            setParam("uniqKey", valueToString(apiUniqKey));
        } else {
            setParam("uniqKey", "");
        }
        if (apiCollectCreatorId != null) {
            setParam("collectCreatorId", valueToString(apiCollectCreatorId));
        } else {
            setParam("collectCreatorId", "");
        }
        if (apiCollectContent != null) {
            setParam("collectContent", valueToString(apiCollectContent));
        } else {
            setParam("collectContent", "");
        }
        return params;
    }

    @Override
    public Map<String, String> getPathParams() {
        return pathParams;
    }

    @Override
    public Class<CollectAddResponse> getResponseClazz() {
        return CollectAddResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/collect/add";
    }

    public void setApiCollectContent(String collectContent) {
        apiCollectContent = collectContent;
    }

    public void setApiCollectCreatorId(Long collectCreatorId) {
        apiCollectCreatorId = collectCreatorId;
    }

    public void setApiType(Integer type) {
        apiType = type;
    }

    public void setApiUniqKey(String uniqKey) {
        apiUniqKey = uniqKey;
    }

}
