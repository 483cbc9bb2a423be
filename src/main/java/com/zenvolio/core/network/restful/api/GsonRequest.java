/*
 * Volley request that parses the reply body with Gson into the class it is given. The constructor
 * copies the params and headers into its own maps; getUrl adds the params as a query string for
 * GET; Volley reads getParams for the form body of other methods. parseNetworkResponse runs on a
 * worker thread, and deliverResponse hands the parsed object to the listener.
 */
package com.zenvolio.core.network.restful.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose reply body is mapped by Gson onto the given class. POST requests send
 * the params as a form; GET requests carry them in the query string. The role the request is
 * made for goes along as "baseRoleId".
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * One shared Gson instance, which can be used from several threads.
     */
    private static final Gson gson = new Gson();

    private final Class<T> clazz;

    private final Response.Listener<T> listener;

    /**
     * Own copies, so later changes to the caller's maps have no effect here.
     */
    private final Map<String, String> params = new HashMap<String, String>();

    private final Map<String, String> headers = new HashMap<String, String>();

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> params,
                       Map<String, String> headers, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        if (params != null) {
            this.params.putAll(params);
        }
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Replaces any earlier baseRoleId; under GET it goes into the query string.
     */
    public void setBaseRoleId(long baseRoleId) {
        params.put("baseRoleId", String.valueOf(baseRoleId));
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        if (getMethod() != Method.GET || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset from Content-Type and falls back to UTF-8.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = gson.fromJson(json, clazz);
            // Gson yields null for an empty body, and this is reported as a parse error.
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * Form-style encoding: null becomes "", and a space becomes "+". Returns the input unchanged
     * if UTF-8 is unsupported.
     */
    static String encode(String value) {
        try {
            return java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

}
