package com.zenvolio.app.network.restful.api.request.pay;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of an Alipay order creation: ret is the order string for PayTask.
 */
public class AliPayOrderResponse extends AbstractResponse {

    private String ret;

    public String getRet() {
        return ret;
    }
}
