package com.zenvolio.core.network.http.interceptor;

import android.text.TextUtils;

import c.ab;
import c.t;
import c.z;

import java.io.IOException;

/**
 * 为响应设置缓存头
 */
public class CacheInterceptor implements t {

    @Override
    public ab intercept(t.a_2 chain) throws IOException {
        z request = chain.a();
        ab response = chain.a(request);
        String cacheControl = request.f().toString();
        // When the request's f() text is empty, responses are marked cacheable for 3600 seconds,
        // which is one hour.
        if (TextUtils.isEmpty(cacheControl)) {
            cacheControl = "public, max-age=3600";
        }
        return response.i()
                .a("Cache-Control", cacheControl)
                .b("Pragma")
                .a();
    }
}
