package com.zenvolio.core.network.http.interceptor;

import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * 为响应设置缓存头
 */
public class CacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String cacheControl = request.cacheControl().toString();
        // When the request's cache-control text is empty, responses are marked cacheable for 3600 seconds,
        // which is one hour.
        if (TextUtils.isEmpty(cacheControl)) {
            cacheControl = "public, max-age=3600";
        }
        return response.newBuilder()
                .header("Cache-Control", cacheControl)
                .removeHeader("Pragma")
                .build();
    }
}
