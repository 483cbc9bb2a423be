/*
 * Requests the invite-code questionnaire from DISTRIBUTOR_APPLY_INFO_GET and reads it as
 * ApplyInfoGetResponse; this class adds no form fields of its own.
 */
package com.zenvolio.app.network.restful.api.request.shop;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Reads the questionnaire of the invite-code application.
 */
public class ApplyInfoGetParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return ApplyInfoGetResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.DISTRIBUTOR_APPLY_INFO_GET;
    }

}
