/*
 * Builds the request for the distributor invitation-code endpoint. The caller sets iid and rid,
 * and the reply is parsed as InvitationCodeGetResponse, whose ret holds the code.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Reads the distributor's invitation code.
 */
public class InvitationCodeGetParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return InvitationCodeGetResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/distributor/invitation/code/get";
    }

    public void setIid(String iid) {
        // A null id is stored as an empty string, so this parameter never holds null.
        params.put("iid", iid == null ? "" : iid);
    }

    public void setRid(String rid) {
        params.put("rid", rid == null ? "" : rid);
    }
}
