/*
 * Reads one order by id through the detail endpoint and parses the reply as IndentDetailResponse.
 * iid, rid and id are all strings passed through unchanged, with null sent as an empty value, so
 * the caller formats any numeric id.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Reads one order.
 */
public class IndentDetailParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return IndentDetailResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/indent/detail";
    }

    public void setIid(String iid) {
        params.put("iid", iid == null ? "" : iid);
    }

    public void setRid(String rid) {
        params.put("rid", rid == null ? "" : rid);
    }

    public void setId(String id) {
        params.put("id", id == null ? "" : id);
    }
}
