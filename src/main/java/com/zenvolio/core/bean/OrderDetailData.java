/*
 * Wraps the single-order response, reusing OrderData.DataBean for the order itself.
 */
package com.zenvolio.core.bean;

public class OrderDetailData {
    private int code;
    private String message;
    private OrderData.DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public OrderData.DataBean getData() {
        return data;
    }
}
