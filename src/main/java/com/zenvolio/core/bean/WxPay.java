/*
 * Holds the six string fields of one app payment request, read-only through getters.
 */
package com.zenvolio.core.bean;

/**
 * WeChat Pay app parameters returned by the order payment endpoint.
 */
public class WxPay {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    /**
     * timestamp is a String, not a number, so it is carried exactly as the text received.
     */
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
