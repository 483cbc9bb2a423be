/*
 * Wraps a product list response: a code, a message and a list of Product.
 */
package com.zenvolio.core.bean;

import java.util.List;

public class ProductData {
    private int code;
    private String message;
    private List<Product> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Product> getData() {
        return data;
    }
}
