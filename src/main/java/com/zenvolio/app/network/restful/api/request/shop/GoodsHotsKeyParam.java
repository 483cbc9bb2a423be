/*
 * Asks HOT_SEARCH for the shop's hot words, read as GoodsHotKeyResponse; it sends iid and rid,
 * each turned into text by String.valueOf when its setter runs.
 */
package com.zenvolio.app.network.restful.api.request.shop;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Reads the hot search words of the shop.
 */
public class GoodsHotsKeyParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return GoodsHotKeyResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.HOT_SEARCH;
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }
}
