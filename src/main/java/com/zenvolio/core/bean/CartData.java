/*
 * Wraps a cart response that carries a code, a message and a list of Cart entries.
 */
package com.zenvolio.core.bean;

import java.util.List;

public class CartData {
    private int code;
    private String message;
    private List<Cart> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Cart> getData() {
        return data;
    }
}
