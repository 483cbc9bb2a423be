package com.zenvolio.core.network.http.interceptor;

import c.ab;
import c.s;
import c.t;
import c.z;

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
public class BeforeInterceptor implements t {


    /**
     * Built fresh for each request, so the current access token and user agent are read every
     * time. If getAccessToken returns null, the value becomes the text "bearer null".
     */
    private static Map<String, Object> getDefaultHeadParams() {
        Map<String, Object> headers = new HashMap<>();
        headers.put("Authorization", "bearer " + BaseApplication.getAccessToken());
        headers.put("User-Agent", UserAgent.singleton().toUserAgent());
        return headers;
    }

    @Override
    public ab intercept(t.a_2 chain) throws IOException {
        z original = chain.a();
        // Request customization: add user query parameters
        s httpUrl = null;
        // The default user gets the URL unchanged. Everyone else gets rid, iid, nickname, uid and
        // interestId, all keyed off the stored Interest_id, which is 3023 when none is stored.
        if(PendingStore.isDefaultUser()){
            httpUrl = original.a();
        }else {
            long interestId = PrefsUtil.getLong("Interest_id", 3023L);
            httpUrl = original.a().n()
                    .a("rid", ""+BaseApplication.getCurrentUserRole(interestId).getId())
                    .a("iid", ""+interestId)
                    .a("nickname", BaseApplication.getCurrentUserRole(interestId).getNickname())
                    .a("uid", BaseApplication.getUserId() == null ? "" : (BaseApplication.getUserId() + ""))
                    .a("interestId", interestId + "")
                    .c();
        }

        z.a_2 requestBuilder = original.e();
        Map<String, Object> map = getDefaultHeadParams();
        // Values go through String.valueOf, so any Object in the map is sent as text.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            requestBuilder.b(entry.getKey(), String.valueOf(entry.getValue()));
        }
        z request = requestBuilder
                .a(original.b(), original.d())
                .a(httpUrl)
                .d();
        return chain.a(request);
    }
}
