/*
 * Collects the goods-list form for GOODS_LIST. Every value arrives as a string and goes into
 * params as given, with null becoming empty. Nothing here checks the values against the sort codes
 * listed above.
 */
package com.zenvolio.app.network.restful.api.request.shop;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Pages goods of a type and/or brand, sorted by sortColum (1 commission, 2 sales, 3 price, 4
 * popularity) in sortType (1 ascending, 0 descending).
 */
public class GoodsListParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return GoodsListResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.GOODS_LIST;
    }

    public void setIid(String iid) {
        params.put("iid", iid == null ? "" : iid);
    }

    public void setRid(String rid) {
        params.put("rid", rid == null ? "" : rid);
    }

    public void setPageNumber(String pageNumber) {
        params.put("pageNumber", pageNumber == null ? "" : pageNumber);
    }

    public void setPageSize(String pageSize) {
        params.put("pageSize", pageSize == null ? "" : pageSize);
    }

    public void setSortType(String sortType) {
        params.put("sortType", sortType == null ? "" : sortType);
    }

    /**
     * The key is spelt sortColum, like the setter; changing the spelling changes what the server
     * receives.
     */
    public void setSortColum(String sortColum) {
        params.put("sortColum", sortColum == null ? "" : sortColum);
    }

    /**
     * typeId and brandId can each be left out; e.g. setting only brandId "7" writes only that
     * filter key.
     */
    public void setTypeId(String typeId) {
        params.put("typeId", typeId == null ? "" : typeId);
    }

    public void setBrandId(String brandId) {
        params.put("brandId", brandId == null ? "" : brandId);
    }
}
