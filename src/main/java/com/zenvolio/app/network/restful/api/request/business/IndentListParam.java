/*
 * Builds a time-paged order query and reads the reply as IndentListResponse. Every value, num and
 * queryTime included, is a string passed through unchanged, so the caller formats the numbers.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Lists orders created before queryTime (0 = newest), num at a time, optionally of one status.
 */
public class IndentListParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return IndentListResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/indent/list";
    }

    public void setIid(String iid) {
        params.put("iid", iid == null ? "" : iid);
    }

    public void setRid(String rid) {
        params.put("rid", rid == null ? "" : rid);
    }

    public void setNum(String num) {
        params.put("num", num == null ? "" : num);
    }

    public void setQueryTime(String queryTime) {
        params.put("queryTime", queryTime == null ? "" : queryTime);
    }

    /**
     * Passing null still adds status with an empty value; to leave it out, do not call this
     * setter.
     */
    public void setStatus(String status) {
        params.put("status", status == null ? "" : status);
    }
}
