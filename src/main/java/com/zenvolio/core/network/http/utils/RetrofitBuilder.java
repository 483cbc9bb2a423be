/*
 * Lazily creates, under a class-level lock, a single Retrofit.Builder preset with
 * Constant.URL.BASE. Every caller gets that same mutable builder, so settings one caller adds are
 * seen by the next.
 */
package com.zenvolio.core.network.http.utils;

import com.zenvolio.core.config.Constant;

import retrofit2.Retrofit;

public class RetrofitBuilder {
    private static RetrofitBuilder instance;
    private Retrofit.Builder builder;
    private RetrofitBuilder(){
        builder = new Retrofit.Builder().baseUrl(Constant.URL.BASE);
    }
    public static synchronized RetrofitBuilder getInstance(){
        if (instance==null){
            instance = new RetrofitBuilder();
        }
        return instance;
    }
    public Retrofit.Builder getBuilder(){
        return builder;
    }
}
