/*
 * Builds the paged request for a goods item's recommendations. goodsId picks the item, pageNumber
 * and pageSize pick the page, and RecommendWordsResponse returns that page together with the
 * item's images.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Pages the recommendations of a goods item.
 */
public class RecommendWordsParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return RecommendWordsResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/goods/recommend/list";
    }

    public void setIid(long iid) {
        // Every id here is a long sent as decimal text, so 42 becomes "42", unlike the string iid
        // that MyTeamParam takes.
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }

    public void setGoodsId(long goodsId) {
        params.put("goodsId", String.valueOf(goodsId));
    }

    public void setPageNumber(int pageNumber) {
        params.put("pageNumber", String.valueOf(pageNumber));
    }

    public void setPageSize(int pageSize) {
        params.put("pageSize", String.valueOf(pageSize));
    }
}
