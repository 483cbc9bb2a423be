/*
 * Parameter object for any endpoint. The caller sets the URL, the reply class and the method, and
 * adds fields through putParam.
 */
package com.zenvolio.core.network.restful.api;

/**
 * Parameters whose url, reply class and method are set by the caller.
 */
public class ApiParam extends BaseApiParam {

    private String url;

    /**
     * Replies parse into the plain envelope unless another class is set.
     */
    private Class responseClazz = ApiResponse.class;

    /**
     * 1 is Volley's POST; setMethod(0) makes it a GET.
     */
    private int method = 1;

    public ApiParam() {
    }

    public ApiParam(String token) {
        super(token);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setResponseClazz(Class responseClazz) {
        this.responseClazz = responseClazz;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    @Override
    public int getMethod() {
        return method;
    }

    /**
     * A null value is sent as an empty string, and a repeated key overwrites the earlier value.
     */
    public void putParam(String key, Object value) {
        setParam(key, valueToString(value));
    }

    @Override
    public Class getResponseClazz() {
        return responseClazz;
    }

    @Override
    protected String getRestUrl() {
        return url;
    }

}
