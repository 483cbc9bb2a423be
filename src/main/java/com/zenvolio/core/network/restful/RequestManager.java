/*
 * Holds one Volley request queue sent through an OkHttp-backed stack, and stamps every request
 * added with a role id, device and agent headers and a retry policy. init must run before add, or
 * getRequestQueue throws IllegalStateException.
 */
package com.zenvolio.core.network.restful;

import android.content.Context;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.zenvolio.core.network.restful.api.GsonRequest;
import com.zenvolio.core.util.CommonUtils;

public class RequestManager {

    private static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new IllegalStateException("Not initialized");
        }
    }

    public static void init(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            // Loaded by name so the code needs the Stetho library only at run time; if the class
            // is absent, the exception is printed and the client is built without the interceptor.
            Class clz = Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor");
            Object obj = clz.newInstance();
            builder.addNetworkInterceptor((Interceptor) obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpClient httpClient = builder.build();
        // The application context is used so the queue does not keep the caller's context alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new OkHttpStack(httpClient));
    }

    public static <T> void add(GsonRequest<T> request, long baseRoleId) {
        add(request, null, baseRoleId);
    }

    public static <T> void add(GsonRequest<T> request, Object tag, long baseRoleId) {
        request.setBaseRoleId(baseRoleId);
        request.setHeader("Device-Info", CommonUtils.getDeviceInfo());
        request.setHeader("User-Agent", CommonUtils.getUserAgent());
        // A 16000 ms timeout with 0 retries; the backoff multiplier of 1 never applies.
        request.setRetryPolicy(new DefaultRetryPolicy(16000, 0, 1f));

        if (tag != null) {
            request.setTag(tag);
        }

        try {
            if (request.getBody() != null) {
                new String(request.getBody());
            }
        } catch (com.android.volley.AuthFailureError e) {
            e.printStackTrace();
        }

        getRequestQueue().add(request);
    }

    /**
     * Unlike add, does nothing when init has not run.
     */
    public static void cancelAll(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

}
