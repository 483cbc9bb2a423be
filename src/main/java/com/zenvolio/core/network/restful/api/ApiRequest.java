package com.zenvolio.core.network.restful.api;

import com.zenvolio.core.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * A request built from a parameter object: its url (with the "{name}" placeholders filled from
 * the path params), method, form fields, headers and reply class. The access token goes in
 * "Authorization: bearer <token>"; a parameter without a token uses the session's.
 */
public class ApiRequest<T> extends GsonRequest<T> {

    public ApiRequest(BaseApiParam param, MyResponseListener<T> listener, MyResponseErrorListener errorListener) {
        super(param.getMethod(), buildUrl(param), param.getResponseClazz(), param.getParams(),
                buildHeaders(param), listener, errorListener);
    }

    private static String buildUrl(BaseApiParam param) {
        String url = param.getRestUrl();
        Map<String, String> pathParams = param.getPathParams();
        if (url != null && pathParams != null) {
            for (Map.Entry<String, String> entry : pathParams.entrySet()) {
                url = url.replace("{" + entry.getKey() + "}", encode(entry.getValue()));
            }
        }
        return url;
    }

    private static Map<String, String> buildHeaders(BaseApiParam param) {
        Map<String, String> headers = new HashMap<String, String>();
        if (param.getHeaders() != null) {
            headers.putAll(param.getHeaders());
        }
        String token = param.getToken() != null ? param.getToken() : BaseApplication.getAccessToken();
        if (token != null && token.length() > 0) {
            headers.put("Authorization", "bearer " + token);
        }
        return headers;
    }

}
