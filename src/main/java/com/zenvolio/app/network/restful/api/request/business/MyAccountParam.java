/*
 * Builds the account-summary request from iid and rid alone. Its reply type, MyAccountResponse,
 * carries the distributor's figures and the time they were read.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Reads a distributor's account summary.
 */
public class MyAccountParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return MyAccountResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/distributor/account/summary";
    }

    public void setIid(String iid) {
        // A null id is stored as an empty string.
        params.put("iid", iid == null ? "" : iid);
    }

    public void setRid(String rid) {
        params.put("rid", rid == null ? "" : rid);
    }
}
