/*
 * Builds the request that saves a recommendation. goodsId picks the goods item and content is the
 * text; the reply, RecommendResponse, adds no fields of its own.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Saves the role's recommendation text for a goods item.
 */
public class RecommendParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return RecommendResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/goods/recommend";
    }

    public void setIid(String iid) {
        params.put("iid", iid == null ? "" : iid);
    }

    public void setRid(String rid) {
        params.put("rid", rid == null ? "" : rid);
    }

    public void setContent(String content) {
        // Null content is sent as an empty string, and no length or blank check is done here.
        params.put("content", content == null ? "" : content);
    }

    public void setGoodsId(long goodsId) {
        params.put("goodsId", String.valueOf(goodsId));
    }
}
