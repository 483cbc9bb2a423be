/*
 * Lazily builds one OkHttpClient shared by every caller, with 15 s connect, 10 s read and 30 s
 * write timeouts.
 */
package com.zenvolio.core.network.http.utils;

import okhttp3.OkHttpClient;

import com.zenvolio.core.network.http.interceptor.BeforeInterceptor;
import com.zenvolio.core.network.http.interceptor.LoggingInterceptor;

import java.util.concurrent.TimeUnit;

public class OkHttpClientManager {
    private static final String TAG = "OkHttpClientManager";
    /**
     * volatile makes the double-checked lock in getInstance hand a fully built instance to other
     * threads.
     */
    private static volatile OkHttpClientManager instance = null;

    private OkHttpClient client;

    private OkHttpClientManager() {
        // OkHttp runs application interceptors in the order they are added, so LoggingInterceptor
        // receives the request after BeforeInterceptor has added its headers and query parameters.
        client = new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)//超时时间
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(30L,TimeUnit.SECONDS)
                .addInterceptor(new BeforeInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .build();
    }

    public static OkHttpClientManager getInstance() {
        if (instance == null) {
            synchronized (OkHttpClientManager.class) {
                if (instance == null) {
                    instance = new OkHttpClientManager();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
