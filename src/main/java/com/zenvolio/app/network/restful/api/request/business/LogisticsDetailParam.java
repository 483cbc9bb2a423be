/*
 * Builds the tracking request for one parcel. company and transportNumber pick the parcel, iid and
 * rid go with them, and the reply is parsed as LogisticsDetailResponse.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Reads the tracking record of a parcel.
 */
public class LogisticsDetailParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return LogisticsDetailResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/logistics/detail";
    }

    public void setIid(String iid) {
        params.put("iid", iid == null ? "" : iid);
    }

    public void setCompany(String company) {
        params.put("company", company == null ? "" : company);
    }

    public void setTransportNumber(String transportNumber) {
        // Every setter here turns a null input into an empty string rather than storing null.
        params.put("transportNumber", transportNumber == null ? "" : transportNumber);
    }
}
