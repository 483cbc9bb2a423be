/*
 * Sends the role's iid and rid to the shop order count endpoint and reads the reply as
 * GetOrderNumResponse.
 */
package com.zenvolio.app.network.restful.api.request.homepage;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Asks for the number of the role's pending shop orders.
 */
public class GetOrderNumParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return GetOrderNumResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.ORDER_NUM;
    }

    /**
     * Both ids go out as decimal text from String.valueOf, so 42 becomes "42".
     */
    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }
}
