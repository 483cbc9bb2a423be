/*
 * Collects the iid, rid, pay type, payout account, account name and contact phone into the
 * parameter map for the bind endpoint. The reply is read as the plain ApiResponse type, since this
 * request has no reply class of its own. String setters write null as an empty value instead of
 * skipping the key.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Binds a payout account (payType 1 = Alipay, 2 = WeChat).
 */
public class BindPayAccountParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return ApiResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/distributor/account/bind";
    }

    public void setIid(String iid) {
        params.put("iid", iid == null ? "" : iid);
    }

    public void setRid(String rid) {
        params.put("rid", rid == null ? "" : rid);
    }

    /**
     * payType goes out as its decimal text, so 2 becomes "2"; any other int is passed through
     * unchecked.
     */
    public void setPayType(int payType) {
        params.put("payType", String.valueOf(payType));
    }

    public void setPayAccount(String payAccount) {
        params.put("payAccount", payAccount == null ? "" : payAccount);
    }

    public void setName(String name) {
        params.put("name", name == null ? "" : name);
    }

    public void setContactMobile(String contactMobile) {
        params.put("contactMobile", contactMobile == null ? "" : contactMobile);
    }
}
