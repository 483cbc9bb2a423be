/*
 * Builds a paged request for commission bills and reads the reply as CommissionBillGetResponse.
 * iid and rid go out as the strings given, with null as empty, and the two page ints as decimal
 * text, e.g. setPageSize(20) puts "20". No value is range-checked here.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Pages the commission bills of a distributor.
 */
public class CommissionBillGetParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return CommissionBillGetResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/distributor/commission/bill/list";
    }

    public void setIid(String iid) {
        params.put("iid", iid == null ? "" : iid);
    }

    public void setRid(String rid) {
        params.put("rid", rid == null ? "" : rid);
    }

    public void setPageNumber(int pageNumber) {
        params.put("pageNumber", String.valueOf(pageNumber));
    }

    public void setPageSize(int pageSize) {
        params.put("pageSize", String.valueOf(pageSize));
    }
}
