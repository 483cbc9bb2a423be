/*
 * Lets Volley send its requests through OkHttp. performRequest derives a client that uses the
 * request's timeout, copies the URL, headers, method and body into an OkHttp request, and runs it
 * synchronously. It then turns the OkHttp reply into an Apache HttpResponse, with its status line,
 * body entity and headers, which Volley's network layer reads. The static helpers handle the
 * method mapping, the body building, the protocol mapping and the entity.
 */
package com.zenvolio.core.network.restful;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley HttpStack that sends the requests through an OkHttp client.
 */
public class OkHttpStack implements HttpStack {

    /**
     * Base client; each request derives its own copy from it, so this one is never changed.
     */
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        if (client == null) {
            throw new IllegalArgumentException("client must not be null");
        }
        this.client = client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Volley's timeout, e.g. 2500 ms, is applied separately to connect, read and write;
        // newBuilder shares the base client's connection pool.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient httpClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        Map<String, String> headers = request.getHeaders();
        // addHeader appends rather than replaces, so a key in both maps is sent twice, with the
        // request's value first.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        setConnectionParametersForRequest(builder, request);

        // Blocks the calling thread until the headers arrive; Volley calls this on its network
        // threads.
        Response okResponse = httpClient.newCall(builder.build()).execute();

        BasicStatusLine statusLine = new BasicStatusLine(parseProtocol(okResponse.protocol()),
                okResponse.code(), okResponse.message());
        BasicHttpResponse response = new BasicHttpResponse(statusLine);
        // The entity wraps the body stream unread; whoever reads the HttpResponse must consume it.
        response.setEntity(entityFromOkHttpResponse(okResponse));

        Headers responseHeaders = okResponse.headers();
        for (int i = 0, len = responseHeaders.size(); i < len; i++) {
            String name = responseHeaders.name(i);
            String value = responseHeaders.value(i);
            // Every header with a non-null name is added, repeats included.
            if (name != null) {
                response.addHeader(new BasicHeader(name, value));
            }
        }
        return response;
    }

    /**
     * With no body the entity has no content; otherwise it streams the body and copies its length,
     * encoding and type.
     */
    private static BasicHttpEntity entityFromOkHttpResponse(Response r) throws IOException {
        BasicHttpEntity entity = new BasicHttpEntity();
        ResponseBody body = r.body();
        if (body == null) {
            return entity;
        }
        entity.setContent(body.byteStream());
        // May be -1 when the reply does not state a length.
        entity.setContentLength(body.contentLength());
        // Null when the reply has no Content-Encoding header.
        entity.setContentEncoding(r.header("Content-Encoding"));
        if (body.contentType() != null) {
            entity.setContentType(body.contentType().toString());
        }
        return entity;
    }

    @SuppressWarnings("deprecation")
    private static void setConnectionParametersForRequest(okhttp3.Request.Builder builder, Request<?> request)
            throws AuthFailureError {
        switch (request.getMethod()) {
            // POSTs only when getPostBody gives bytes; otherwise the builder keeps its default
            // method, GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                builder.post(createRequestBody(request));
                break;
            case Request.Method.PUT:
                builder.put(createRequestBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE are sent without a body.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(createRequestBody(request));
                break;
            default:
                // Any method code not listed here fails the request before anything is sent.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * Maps OkHttp's protocol to the Apache version; SPDY_3 becomes SPDY 3.1, and any value not
     * listed falls back to HTTP 1.1.
     */
    private static ProtocolVersion parseProtocol(final Protocol p) {
        switch (p) {
            case HTTP_1_0:
                return new ProtocolVersion("HTTP", 1, 0);
            case HTTP_1_1:
                return new ProtocolVersion("HTTP", 1, 1);
            case SPDY_3:
                return new ProtocolVersion("SPDY", 3, 1);
            case HTTP_2:
                return new ProtocolVersion("HTTP", 2, 0);
            default:
                return new ProtocolVersion("HTTP", 1, 1);
        }
    }

    /**
     * A null body becomes an empty array, because OkHttp rejects POST, PUT and PATCH without a
     * body; the media type comes from getBodyContentType.
     */
    private static RequestBody createRequestBody(Request<?> r) throws AuthFailureError {
        byte[] body = r.getBody();
        if (body == null) {
            body = new byte[0];
        }
        return RequestBody.create(MediaType.parse(r.getBodyContentType()), body);
    }

}
