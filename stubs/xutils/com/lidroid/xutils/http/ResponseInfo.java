/*
 * Stand-in for the xUtils 2 SDK (com.lidroid.xutils), which no Maven registry serves.
 * Written from the app's calls; only the members the app uses.
 */
package com.lidroid.xutils.http;

/**
 * The outcome of a successful transfer: the result (the saved File, or the body text) and the
 * HTTP status.
 */
public final class ResponseInfo<T> {

    public final T result;

    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }

}
