/*
 * Builds the WeChat prepay request. The order id goes in both gid and session, with phone and
 * channel sent alongside, and WeixinPayOrderCreateResponse returns the prepay id, nonce, timestamp
 * and sign.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Asks the server for a WeChat prepay order. gid and session carry the order id.
 */
public class WeixinPayOrderCreateParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return WeixinPayOrderCreateResponse.class;
    }

    @Override
    protected String getRestUrl() {
        // The full address comes from one MallApiUrls constant, not from MALL_BASE_URL plus a path
        // as in the other requests here.
        return MallApiUrls.ORDER_WECHAT_CREATE;
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }

    public void setGid(String gid) {
        params.put("gid", gid == null ? "" : gid);
    }

    public void setPhone(String phone) {
        params.put("phone", phone == null ? "" : phone);
    }

    public void setSession(String session) {
        params.put("session", session == null ? "" : session);
    }

    public void setChannel(String channel) {
        params.put("channel", channel == null ? "" : channel);
    }
}
