package com.zenvolio.app.network.restful.api.request.order;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of an order creation: the order id, and the payment data. For Alipay ret is the
 * order string; for WeChat ret1, ret, timestamp and sign are the nonce, prepay id, time stamp
 * and signature.
 */
public class PayOrderCreateResponse extends AbstractResponse {

    private long orderId;
    private String ret;
    private String ret1;
    private String timestamp;
    private String sign;

    public long getOrderId() {
        return orderId;
    }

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
