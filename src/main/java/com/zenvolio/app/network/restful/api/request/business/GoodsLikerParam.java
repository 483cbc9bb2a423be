/*
 * Builds the liker query from iid, rid, the goods key and a page index, and reads the reply as
 * GoodsLikerResponse. A null key is written as an empty value.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Pages the roles who liked a goods item (key).
 */
public class GoodsLikerParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return GoodsLikerResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/goods/praise/list";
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

    /**
     * The key here is pageNum, not the pageNumber used by the other paged requests, and no page
     * size is sent.
     */
    public void setPageNum(int pageNum) {
        params.put("pageNum", String.valueOf(pageNum));
    }
}
