/*
 * Sends the filled questionnaire to DISTRIBUTOR_CODE_APPLY and reads only the base ApiResponse.
 * Each setter writes its key into params right away and turns null into an empty string.
 */
package com.zenvolio.app.network.restful.api.request.shop;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Applies for an invite code with the filled questionnaire.
 */
public class ApplyInfoSubmitParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return ApiResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.DISTRIBUTOR_CODE_APPLY;
    }

    public void setIid(String iid) {
        params.put("iid", iid == null ? "" : iid);
    }

    public void setName(String name) {
        params.put("name", name == null ? "" : name);
    }

    public void setMobile(String mobile) {
        params.put("mobile", mobile == null ? "" : mobile);
    }

    /**
     * applyInfo is passed as a single string; this class doesn't build or check its contents, so
     * the caller must supply the finished text.
     */
    public void setApplyInfo(String applyInfo) {
        params.put("applyInfo", applyInfo == null ? "" : applyInfo);
    }
}
