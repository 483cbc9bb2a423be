/*
 * Wraps a single-product response: a code, a message and one Product.
 */
package com.zenvolio.core.bean;

public class ProductDetail {
    private int code;
    private String message;
    private Product data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Product getData() {
        return data;
    }
}
