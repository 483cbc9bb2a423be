/*
 * Sends a goods id with iid and rid to LITTLE_SHOP_ADD. The setters take primitive longs, so no
 * value can be null, and each is written at once through String.valueOf, e.g. id 123 becomes
 * "123".
 */
package com.zenvolio.app.network.restful.api.request.shop;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Adds a goods item to the role's own store.
 */
public class GoodsAddStoreParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return GoodsAddStoreResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.LITTLE_SHOP_ADD;
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }

    public void setId(long id) {
        params.put("id", String.valueOf(id));
    }
}
