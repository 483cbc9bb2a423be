/*
 * Generic reply envelope whose data type is chosen by the caller's type argument.
 */
package com.zenvolio.core.bean;

/**
 * The Retrofit envelope {"code":200,"message":"...","data":...}.
 */
public class ResponseData<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * Reads the same field as getData, so the two are interchangeable.
     */
    public T getT() {
        return data;
    }
}
