/*
 * Collects the form that creates an Alipay order. Each setter puts its value into params at once
 * and turns null into an empty string. The request goes to ORDER_ALIPAY_CREATE and the reply is
 * read as AliPayOrderResponse.
 */
package com.zenvolio.app.network.restful.api.request.pay;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Creates an Alipay order for an activity's joins (session holds the join ids).
 */
public class AliPayOrderParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return AliPayOrderResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.ORDER_ALIPAY_CREATE;
    }

    public void setIid(String iid) {
        params.put("iid", iid == null ? "" : iid);
    }

    public void setRoleId(String roleId) {
        params.put("rid", roleId == null ? "" : roleId);
    }

    public void setChannel(String channel) {
        params.put("channel", channel == null ? "" : channel);
    }

    /**
     * The mobile number goes under the key phone, and roleId under rid, so these keys differ from
     * the setter names.
     */
    public void setMobile(String mobile) {
        params.put("phone", mobile == null ? "" : mobile);
    }

    public void setSession(String session) {
        params.put("session", session == null ? "" : session);
    }

    public void setGid(String gid) {
        params.put("gid", gid == null ? "" : gid);
    }
}
