/*
 * Wraps a response that carries a code, a message and the list of addresses.
 */
package com.zenvolio.core.bean;

import java.util.List;

public class AddressData {
    private int code;
    private String message;
    private List<Address> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Address> getData() {
        return data;
    }
}
