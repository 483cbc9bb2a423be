/*
 * OkHttp application interceptor that adds an Authorization bearer header and a User-Agent header
 * to every request. Unless PendingStore reports the default user, it also appends role, interest
 * and user query parameters to the URL. The header values are built again for each request, so a
 * changed token is used from the next call on.
 */
package com.zenvolio.core.network.http.interceptor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.network.restful.api.request.config.UserAgent;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.PrefsUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加公共请求参数和请求头
 */
public class BeforeInterceptor implements Interceptor {


    private static Map<String, Object> getDefaultHeadParams() {
        Map<String, Object> headers = new HashMap<>();
        headers.put("Authorization", "bearer " + BaseApplication.getAccessToken());
        headers.put("User-Agent", UserAgent.singleton().toUserAgent());
        return headers;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        // Request customization: add user query parameters
        HttpUrl httpUrl = null;
        if(PendingStore.isDefaultUser()){
            httpUrl = original.url();
        }else {
            // The interest id comes from the stored "Interest_id" preference, with 3023 passed as
            // its default, and is sent twice, as iid and as interestId.
            long interestId = PrefsUtil.getLong("Interest_id", 3023L);
            // A missing role or user id becomes an empty parameter value rather than the text
            // null.
            httpUrl = original.url().newBuilder()
                    .addQueryParameter("rid", BaseApplication.getCurrentUserRole(interestId) == null ? "" : (""+BaseApplication.getCurrentUserRole(interestId).getId()))
                    .addQueryParameter("iid", ""+interestId)
                    .addQueryParameter("nickname", BaseApplication.getCurrentUserRole(interestId) == null ? "" : BaseApplication.getCurrentUserRole(interestId).getNickname())
                    .addQueryParameter("uid", BaseApplication.getUserId() == null ? "" : (BaseApplication.getUserId() + ""))
                    .addQueryParameter("interestId", interestId + "")
                    .build();
        }

        Request.Builder requestBuilder = original.newBuilder();
        Map<String, Object> map = getDefaultHeadParams();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // String.valueOf turns each map value into header text, and addHeader adds it next to
            // any value of that name the request already carries.
            requestBuilder.addHeader(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Request request = requestBuilder
                .method(original.method(), original.body())
                .url(httpUrl)
                .build();
        return chain.proceed(request);
    }
}
