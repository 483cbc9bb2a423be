package com.zenvolio.app.network.restful.api.request.pay;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of a WeChat order creation: nonce (ret1), prepay id (ret), time stamp and signature.
 */
public class WeChatOrderResponse extends AbstractResponse {

    private String ret;
    private String ret1;
    private String timestamp;
    private String sign;

    public String getRet() {
        return ret;
    }

    public String getRet1() {
        return ret1;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
