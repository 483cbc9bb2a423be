/*
 * Builds a GET request for a club's silence list, placing cid and modifyRid into the URL through
 * the matching placeholders of getRestUrl. getPathParams writes both keys from the fields at call
 * time. The reply is parsed as SilenceGetResponse, whose list holds SilenceMember entries.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import java.util.Map;

public class SilenceGetParam extends AbstractParam {

    private Long apiCid;

    private Long apiModifyRid;

    public SilenceGetParam(String token) {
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
        // Both keys are always written. If cid is left unset, the cid key maps to an empty string.
        if (apiCid != null) {
            setPathParams("cid", valueToString(apiCid));
        } else {
            setPathParams("cid", "");
        }
        if (apiModifyRid != null) {
            setPathParams("modifyRid", valueToString(apiModifyRid));
        } else {
            setPathParams("modifyRid", "");
        }
        return pathParams;
    }

    @Override
    public Class<SilenceGetResponse> getResponseClazz() {
        return SilenceGetResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/clubs/silence/get?cid={cid}&modifyRid={modifyRid}&";
    }

    public void setApiCid(long apiCid) {
        this.apiCid = apiCid;
    }

    public void setApiModifyRid(long apiModifyRid) {
        this.apiModifyRid = apiModifyRid;
    }

}
