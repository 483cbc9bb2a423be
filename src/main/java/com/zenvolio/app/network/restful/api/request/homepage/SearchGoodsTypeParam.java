/*
 * Builds the goods category request from iid, rid and typeId, and reads the reply as
 * SearchGoodsTypeResponse.
 */
package com.zenvolio.app.network.restful.api.request.homepage;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Asks for the goods categories: typeId 0 for the top level, else one category's content.
 */
public class SearchGoodsTypeParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return SearchGoodsTypeResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.SEARCH_GOODS_TYPE_LIST;
    }

    public void setIid(String iid) {
        params.put("iid", iid == null ? "" : iid);
    }

    public void setRid(String rid) {
        params.put("rid", rid == null ? "" : rid);
    }

    /**
     * The id is sent as text, so the top level is asked for with the string "0". A null id sends
     * an empty value, not "0".
     */
    public void setTypeId(String typeId) {
        params.put("typeId", typeId == null ? "" : typeId);
    }
}
