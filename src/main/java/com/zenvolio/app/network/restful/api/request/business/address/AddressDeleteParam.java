/*
 * Builds the delete-address request. id picks the address, such as the id AddressAddResponse
 * returned when it was added, and the reply is the plain ApiResponse.
 */
package com.zenvolio.app.network.restful.api.request.business.address;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Deletes a receiver address.
 */
public class AddressDeleteParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return ApiResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/address/delete";
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }

    public void setId(long id) {
        // The id is a long sent as decimal text, and no check is made for zero or negative values.
        params.put("id", String.valueOf(id));
    }
}
