/*
 * Sends a coupon code and the iid to the exchange endpoint, with no rid, and reads the reply as
 * ApiResponse. A null code is sent as an empty value, and iid as decimal text, e.g. 7 as "7".
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Exchanges a coupon code for a coupon.
 */
public class CouponCheckParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return ApiResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/coupon/exchange";
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setCode(String code) {
        params.put("code", code == null ? "" : code);
    }
}
