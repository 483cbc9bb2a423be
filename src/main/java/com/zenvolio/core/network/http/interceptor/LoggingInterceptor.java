package com.zenvolio.core.network.http.interceptor;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its response (code, time, and the start of the body) under the tag
 * "OkHttp". The body handed on is left unread.
 */
public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "OkHttp";

    private static final long MAX_LOGGED_BODY = 4096L;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        Log.d(TAG, "<-- " + response.code() + " " + response.request().url() + " (" + tookMs + "ms)");
        if (response.body() != null) {
            Log.d(TAG, response.peekBody(MAX_LOGGED_BODY).string());
        }
        return response;
    }

}
