/*
 * Builds the goods search request: iid, rid, paging, sort and the keyword each go into the
 * inherited params map, and the reply is read as SearchGoodsResponse.
 */
package com.zenvolio.app.network.restful.api.request.homepage;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Searches the shop's goods for a keyword, one page at a time.
 */
public class SearchGoodsParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return SearchGoodsResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.SEARCH_GOODS_INFO;
    }

    /**
     * Every setter turns null into an empty string, so a null keyword still sends content with an
     * empty value.
     */
    public void setIid(String iid) {
        params.put("iid", iid == null ? "" : iid);
    }

    public void setRid(String rid) {
        params.put("rid", rid == null ? "" : rid);
    }

    public void setPageSize(String pageSize) {
        params.put("pageSize", pageSize == null ? "" : pageSize);
    }

    public void setPageNumber(String pageNumber) {
        params.put("pageNumber", pageNumber == null ? "" : pageNumber);
    }

    /**
     * Uses the same sortColum and sortType keys as HomeGoodsParam, so one sort choice can be sent
     * to both.
     */
    public void setSortColum(String sortColum) {
        params.put("sortColum", sortColum == null ? "" : sortColum);
    }

    public void setSortType(String sortType) {
        params.put("sortType", sortType == null ? "" : sortType);
    }

    public void setContent(String content) {
        params.put("content", content == null ? "" : content);
    }
}
