/*
 * Builds a paged coupon query and parses the reply as CouponListResponse. iid, rid, status,
 * pageNumber and pageSize are all numbers written as decimal text. None of the values is
 * range-checked here, so a status outside the listed codes reaches the server unchanged.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Pages the role's coupons of one status (1 unused, 2 overdue, 3 used).
 */
public class CouponListParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return CouponListResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/coupon/list";
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }

    public void setStatus(int status) {
        params.put("status", String.valueOf(status));
    }

    public void setPageNumber(int pageNumber) {
        params.put("pageNumber", String.valueOf(pageNumber));
    }

    public void setPageSize(int pageSize) {
        params.put("pageSize", String.valueOf(pageSize));
    }
}
