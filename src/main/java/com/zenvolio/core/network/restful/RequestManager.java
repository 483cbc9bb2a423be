package com.zenvolio.core.network.restful;

import android.content.Context;

import c.t;
import c.w;

import com.b.a.a.j;
import com.b.a.d_2;
import com.b.a.m;
import com.zenvolio.core.network.restful.api.GsonRequest;
import com.zenvolio.core.util.CommonUtils;

public class RequestManager {

    private static m requestQueue;

    /**
     * init must run first, otherwise this throws IllegalStateException.
     */
    public static m getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new IllegalStateException("Not initialized");
        }
    }

    public static void init(Context context) {
        w.a_2 builder = new w.a_2();
        try {
            // The Stetho interceptor is loaded by reflection, so it is only added when that class
            // is present. Otherwise the exception is caught and the client is built without it.
            Class clz = Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor");
            Object obj = clz.newInstance();
            builder.b((t) obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        w httpClient = builder.a();
        // The application context is used so the queue does not hold on to a caller's context.
        requestQueue = j.a(context.getApplicationContext(), new OkHttpStack(httpClient));
    }

    public static <T> void add(GsonRequest<T> request, long baseRoleId) {
        add(request, null, baseRoleId);
    }

    /**
     * Every add overwrites the role id, both headers and the retry policy that were set on the
     * request. The tag is kept only when non-null.
     */
    public static <T> void add(GsonRequest<T> request, Object tag, long baseRoleId) {
        request.setBaseRoleId(baseRoleId);
        request.setHeader("Device-Info", CommonUtils.getDeviceInfo());
        request.setHeader("User-Agent", CommonUtils.getUserAgent());
        request.setRetryPolicy(new d_2(16000, 0, 1f));

        if (tag != null) {
            request.setTag(tag);
        }

        try {
            if (request.getBody() != null) {
                new String(request.getBody());
            }
        } catch (com.b.a.a_2 e) {
            e.printStackTrace();
        }

        getRequestQueue().a(request);
    }

    /**
     * Does nothing before init, whereas add throws in that case.
     */
    public static void cancelAll(Object tag) {
        if (requestQueue != null) {
            requestQueue.a(tag);
        }
    }

}
