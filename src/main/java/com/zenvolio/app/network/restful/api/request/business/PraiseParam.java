/*
 * Builds a praise request. key names the goods item or recommendation and type says which, both as
 * text; PraiseResponse carries no fields beyond its base.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Praises a goods item (type 1) or a recommendation (type 2) given by key.
 */
public class PraiseParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return PraiseResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/praise";
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }

    public void setKey(String key) {
        params.put("key", key == null ? "" : key);
    }

    public void setType(String type) {
        // type is a string here, so the caller passes "1" or "2"; a null becomes an empty string.
        params.put("type", type == null ? "" : type);
    }
}
