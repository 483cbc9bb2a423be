/*
 * Sends iid and rid as decimal text to the customer service list endpoint. The reply is read as
 * CustomerServiceResponse, whose items are its own nested UserRole type.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Lists the shop's customer service roles.
 */
public class CustomerServiceParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return CustomerServiceResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/customer/service/list";
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }
}
