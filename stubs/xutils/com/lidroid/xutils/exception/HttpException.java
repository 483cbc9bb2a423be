/*
 * Stand-in for the xUtils 2 SDK (com.lidroid.xutils), which no Maven registry serves.
 * Written from the app's calls; only the members the app uses.
 */
package com.lidroid.xutils.exception;

/**
 * A failed transfer: an I/O error, or an HTTP status of 300 or more with the server's message.
 */
public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int status, String message) {
        super(status + " " + message);
    }

}
