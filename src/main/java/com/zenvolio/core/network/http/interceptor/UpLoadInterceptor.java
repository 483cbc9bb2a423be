package com.zenvolio.core.network.http.interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.zenvolio.core.network.http.utils.CountingRequestBody;

import java.io.IOException;

public class UpLoadInterceptor implements Interceptor {

    private CountingRequestBody.Listener progressListener;

    public UpLoadInterceptor(CountingRequestBody.Listener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        //包装原始的Request以注册进度监听
        if (originalRequest.body() == null) {
            // With no body there is nothing to wrap, so the request goes on unchanged and no
            // progress is reported.
            return chain.proceed(originalRequest);
        }
        // The method is passed through as it was. Only the body is wrapped in a CountingRequestBody tied to
        // the listener.
        Request progressRequest = originalRequest.newBuilder()
                .method(originalRequest.method(), new CountingRequestBody(originalRequest.body(), progressListener))
                .build();
        //等待服务器响应
        return chain.proceed(progressRequest);
    }
}
