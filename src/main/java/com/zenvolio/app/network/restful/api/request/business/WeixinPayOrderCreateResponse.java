package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of a WeChat prepay request: ret1 is the prepay id, ret the nonce string, timestamp and sign complete the pay request.
 */
public class WeixinPayOrderCreateResponse extends AbstractResponse {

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
