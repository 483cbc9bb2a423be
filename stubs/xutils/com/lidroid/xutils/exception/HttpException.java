/*
 * Stand-in for the xUtils 2 SDK (com.lidroid.xutils), which no Maven registry serves.
 * Written from the app's calls; only the members the app uses.
 */
package com.lidroid.xutils.exception;

/**
 * A failed transfer: an I/O error or an HTTP status of 300 or more (then exceptionCode is it).
 */
public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

}
