package com.zenvolio.core.network.http.utils;

import c.w;

import com.zenvolio.core.network.http.interceptor.BeforeInterceptor;
import com.zenvolio.core.network.http.interceptor.LoggingInterceptor;

import java.util.concurrent.TimeUnit;

public class OkHttpClientManager {
    private static final String TAG = "OkHttpClientManager";
    private static OkHttpClientManager instance = null;

    private w client;

    /**
     * One client, built on the first getInstance() call, is shared by every getDefaultClient()
     * call. It takes timeouts of 15, 10 and 30 seconds and registers BeforeInterceptor before
     * LoggingInterceptor.
     */
    private OkHttpClientManager() {
        client = new w.a_2()
                .a(15L, TimeUnit.SECONDS)//超时时间
                .b(10L, TimeUnit.SECONDS)
                .c(30L,TimeUnit.SECONDS)
                .a(new BeforeInterceptor())
                .a(new LoggingInterceptor())
                .a();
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

    public w getClient() {
        return client;
    }
}
