/*
 * Builds a GET request for collected items, placing beforeThisTime, iid and contentType into the
 * URL through the matching placeholders of getRestUrl. getPathParams writes all three keys from
 * the fields at call time. The reply is parsed as CollectGetResponse, whose list holds Collect
 * entries.
 */
package com.zenvolio.core.network.restful.api.request.collect;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import java.util.Map;

public class CollectGetParam extends AbstractParam {

    private Long apiBeforeThisTime;

    /**
     * Unlike apiBeforeThisTime, iid and contentType have no api prefix, and their setters are
     * named setIid and setContentType to match.
     */
    private Long iid;

    private Integer contentType;

    /**
     * Sent with the session's access token.
     */
    public CollectGetParam() {
        // Passes null as the token to AbstractParam, unlike the other requests here, which take a
        // token argument.
        super(null);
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
        // Each key is always written. For example, calling only setIid(3) sends beforeThisTime and
        // contentType as empty strings.
        if (apiBeforeThisTime != null) {
            setPathParams("beforeThisTime", valueToString(apiBeforeThisTime));
        } else {
            setPathParams("beforeThisTime", "");
        }
        if (iid != null) {
            setPathParams("iid", valueToString(iid));
        } else {
            setPathParams("iid", "");
        }
        if (contentType != null) {
            setPathParams("contentType", valueToString(contentType));
        } else {
            setPathParams("contentType", "");
        }
        return pathParams;
    }

    @Override
    public Class<CollectGetResponse> getResponseClazz() {
        return CollectGetResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/collect/get?beforeThisTime={beforeThisTime}&iid={iid}&contentType={contentType}&";
    }

    public void setApiBeforeThisTime(long apiBeforeThisTime) {
        this.apiBeforeThisTime = apiBeforeThisTime;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

}
