/*
 * Sends the order id with iid, rid and the new status, each as decimal text, to the update
 * endpoint, and reads the reply as ApiResponse. The status is not checked here, so any int reaches
 * the server; setStatus(6) sends "6".
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Sets an order's status (4 received, 5 deleted, 6 cancelled, 10 paid).
 */
public class IndentUpdateParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return ApiResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/indent/update";
    }

    public void setId(long id) {
        params.put("id", String.valueOf(id));
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }

    public void setStatus(int status) {
        params.put("status", String.valueOf(status));
    }
}
