/*
 * Builds the request that removes cart entries. Its reply is the plain ApiResponse, since no data
 * comes back.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Removes cart entries (comma-joined ids).
 */
public class ShoppingCartRemoveParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return ApiResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/cart/remove";
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }

    public void setId(String id) {
        // id takes all entries in one string, such as "3,7" for entries 3 and 7; a null becomes an
        // empty string.
        params.put("id", id == null ? "" : id);
    }
}
