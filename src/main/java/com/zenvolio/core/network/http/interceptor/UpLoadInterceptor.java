package com.zenvolio.core.network.http.interceptor;

import c.ab;
import c.t;
import c.z;

import com.zenvolio.core.network.http.utils.CountingRequestBody;

import java.io.IOException;

public class UpLoadInterceptor implements t {

    private CountingRequestBody.Listener progressListener;

    public UpLoadInterceptor(CountingRequestBody.Listener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public ab intercept(t.a_2 chain) throws IOException {
        z originalRequest = chain.a();
        //包装原始的Request以注册进度监听
        if (originalRequest.d() == null) {
            // With d() null there is nothing to wrap, so the request goes on unchanged and no
            // progress is reported.
            return chain.a(originalRequest);
        }
        // b() is passed through as it was. Only d() is wrapped in a CountingRequestBody tied to
        // the listener.
        z progressRequest = originalRequest.e()
                .a(originalRequest.b(), new CountingRequestBody(originalRequest.d(), progressListener))
                .d();
        //等待服务器响应
        return chain.a(progressRequest);
    }
}
