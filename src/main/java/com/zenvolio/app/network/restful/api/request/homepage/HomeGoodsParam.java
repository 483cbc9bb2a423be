/*
 * Builds the home goods list request: each setter writes one key of the inherited params map, and
 * the reply is read as HomeGoodsResponse.
 */
package com.zenvolio.app.network.restful.api.request.homepage;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Asks for one page of home goods sorted by a sort column.
 */
public class HomeGoodsParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return HomeGoodsResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.HOME_PAGE_GOODS_LIST;
    }

    /**
     * All setters here take strings and send null as an empty string, so the key is still present.
     * Page and sort values are passed on without any range check.
     */
    public void setRid(String rid) {
        params.put("rid", rid == null ? "" : rid);
    }

    public void setIid(String iid) {
        params.put("iid", iid == null ? "" : iid);
    }

    public void setPageSize(String pageSize) {
        params.put("pageSize", pageSize == null ? "" : pageSize);
    }

    public void setPageNumber(String pageNumber) {
        params.put("pageNumber", pageNumber == null ? "" : pageNumber);
    }

    /**
     * Sends the key as sortColum, the same spelling SearchGoodsParam uses.
     */
    public void setSortColum(String sortColum) {
        params.put("sortColum", sortColum == null ? "" : sortColum);
    }

    public void setSortType(String sortType) {
        params.put("sortType", sortType == null ? "" : sortType);
    }
}
