package com.zenvolio.core.network.restful.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Root of the request parameter classes that ApiRequest sends. Subclasses name the endpoint
 * (getRestUrl) and the class the reply is parsed into (getResponseClazz). Form fields go in
 * params; headers in headers; the values of the "{name}" placeholders of the url in pathParams.
 * The default method is POST (1); GET is 0, as in Volley.
 */
public abstract class BaseApiParam {

    protected Map<String, String> params = new HashMap<String, String>();

    protected Map<String, String> headers = new HashMap<String, String>();

    protected Map<String, String> pathParams = new HashMap<String, String>();

    /** Access token sent as "Authorization: bearer". Null means the session's token. */
    protected String token;

    public BaseApiParam() {
    }

    public BaseApiParam(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setPathParams(String key, String value) {
        pathParams.put(key, value);
    }

    protected String valueToString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getMethod() {
        return 1;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getPathParams() {
        return pathParams;
    }

    public abstract Class getResponseClazz();

    protected abstract String getRestUrl();

}
