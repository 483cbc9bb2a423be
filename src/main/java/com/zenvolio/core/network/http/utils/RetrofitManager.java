/*
 * Builds Retrofit API proxies in four variants that share one Gson and this instance's
 * Retrofit.Builder: a cached client, the shared default client, a client that drives a download
 * notification and one that drives an upload progress dialog. Each get*Client call sets its client
 * on the builder and adds a Gson converter and an RxJava call adapter that subscribes on the io
 * scheduler. It then builds and returns a proxy for the given interface class.
 */
package com.zenvolio.core.network.http.utils;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import com.zenvolio.core.config.Constant;
import com.zenvolio.core.network.http.interceptor.BeforeInterceptor;
import com.zenvolio.core.network.http.interceptor.CacheInterceptor;
import com.zenvolio.core.network.http.interceptor.DownloadInterceptor;
import com.zenvolio.core.network.http.interceptor.LoggingInterceptor;
import com.zenvolio.core.network.http.interceptor.UpLoadInterceptor;
import com.zenvolio.core.view.DownNotification;
import com.zenvolio.core.view.NumProgressDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Emitter;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RetrofitManager {
    /** Retrofit构建器 */
    private Retrofit.Builder retrofitBuilder;
    /** gson对象配置 */
    private Gson mGson;
    /** 按缓存目录共用的Cache */
    private static final Map<String, Cache> sCaches = new HashMap<>();

    /**
     * Synchronized and keyed by absolute path, so every client for the same directory gets one
     * Cache object, because OkHttp does not allow two caches to use one directory at once. The
     * size 10485760 bytes is 10 × 1024 × 1024, that is 10 MiB.
     */
    private static synchronized Cache getCache(File file) {
        String key = file.getAbsolutePath();
        Cache cache = sCaches.get(key);
        if (cache == null) {
            cache = new Cache(file, 10485760);
            sCaches.put(key, cache);
        }
        return cache;
    }

    public RetrofitManager() {
        // setLenient lets Gson accept loosely formed JSON instead of failing on it.
        mGson = new GsonBuilder()
                .setLenient()
                .create();
        // A Builder of this manager's own: each get*Client call sets its client and factories on
        // it, which a Builder shared between managers would mix up and pile up.
        retrofitBuilder = new Retrofit.Builder().baseUrl(Constant.URL.BASE);
    }

    /**
     * 创建带缓存功能的okhttp设置
     *
     * @param tClass API接口类对应
     * @param file   存放缓存的File对象
     * @param <T>    API接口类范型
     */
    public <T> T getCacheClient(Class<T> tClass, File file) {
        // CacheInterceptor is a network interceptor, so it rewrites Cache-Control on the server
        // response before the Cache stores it. BeforeInterceptor and LoggingInterceptor run before
        // it as application interceptors.
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(getCache(file))
                .connectTimeout(15, TimeUnit.SECONDS)//超时时间
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(30,TimeUnit.SECONDS)
                .addInterceptor(new BeforeInterceptor())//token
                .addInterceptor(new LoggingInterceptor())//Log
                .addNetworkInterceptor(new CacheInterceptor())//缓存
                .build();
        // createWithScheduler(Schedulers.io()) makes each returned Observable subscribe on the io
        // scheduler, and callers still choose where to observe.
        Retrofit retrofit = retrofitBuilder
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
        return retrofit.create(tClass);
    }

    /**
     * 没有设置返回的接口
     *
     * @param tClass API接口类对应
     * @param <T>    API接口类范型
     */
    public <T> T getDefaultClient(Class<T> tClass) {
        // Reuses the process-wide client from OkHttpClientManager instead of building a new one on
        // each call.
        OkHttpClient client = OkHttpClientManager.getInstance().getClient();
        Retrofit retrofit = retrofitBuilder
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
        return retrofit.create(tClass);
    }

    /**
     * 对于不想多次写进度条
     * @param tClass API接口类对应
     * @param notification 服务 通知栏回调
     * @param completeTitle 下载完成时标题文字
     * @param <T>    API接口类范型
     */
    public <T> T getNotificationClient(Class<T> tClass, final DownNotification notification, final String completeTitle){
        // A new client is built on each call, with its download interceptor bound to this
        // notification and completeTitle.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)//超时时间
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(30,TimeUnit.SECONDS)
                .addInterceptor(new BeforeInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .addInterceptor(new DownloadInterceptor(new DownloadInterceptor.DownloadProgressListener() {
                    @Override
                    public  void update(long bytesRead, long contentLength, boolean done){
                        // done is true once a read has returned -1, meaning the body has been
                        // fully consumed.
                        if (done){
                            notification.getmBuilder().setContentTitle(completeTitle);
                            notification.setProgressComplete("下载完成");
                        }
                        else {
                            // Max and progress are narrowed from long to int. With contentLength
                            // 8192 and bytesRead 2048, the bar shows 2048 of 8192 in determinate
                            // mode.
                            notification.setProgress(Long.valueOf(contentLength).intValue(), Long.valueOf(bytesRead).intValue(),false);
                        }
                    }
                }))
                .build();
        // Only the client differs between the four factory methods, and the converter and adapter
        // setup is the same in each.
        Retrofit retrofit = retrofitBuilder
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
        return retrofit.create(tClass);
    }

    /**
     * 对于不想写多次 ProgressDialog
     */
    public <T> T getProgressDialogClient(Class<T> tClass, final NumProgressDialog progressDialog) {
        // Only requests with a body report progress here, as UpLoadInterceptor passes the
        // others through unchanged.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)//超时时间
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(30,TimeUnit.SECONDS)
                .addInterceptor(new BeforeInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .addInterceptor(new UpLoadInterceptor(new CountingRequestBody.Listener() {
                    @Override
                    public void onRequestProgress(final long bytesWritten, final long contentLength) {
                        // Wraps setProgress in an Observable subscribed on the Android main
                        // thread, so the dialog is updated there whichever thread reports
                        // progress.
                        rx.Observable.create(new Action1<Emitter<Object>>() {
                            @Override
                            public void call(Emitter<Object> subscriber) {
                                // The percent is bytesWritten / contentLength × 100 computed in
                                // float and truncated to int, so 512 of 2048 gives 25.
                                progressDialog.setProgress((int)   (Long.valueOf(bytesWritten).floatValue()/Long.valueOf(contentLength).floatValue()*100));
                            }
                        }, Emitter.BackpressureMode.BUFFER)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .subscribe();
                    }
                }))
                .build();
        Retrofit retrofit = retrofitBuilder
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
        return retrofit.create(tClass);
    }

}
