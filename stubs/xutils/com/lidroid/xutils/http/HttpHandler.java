/*
 * Stand-in for the xUtils 2 SDK (com.lidroid.xutils), which no Maven registry serves.
 * Written from the app's calls; only the members the app uses.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One running transfer over HttpURLConnection, started by HttpUtils. A download writes the body
 * to a file (resuming a partial file with a Range request when asked); a send posts a form and
 * reads the body as text. cancel() stops it and silences its callback.
 */
public class HttpHandler<T> implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callBack;
    private final int timeoutMs;

    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile HttpURLConnection connection;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, String target,
                       boolean autoResume, boolean autoRename, RequestCallBack<T> callBack, int timeoutMs) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
        this.timeoutMs = timeoutMs;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    /** True once the transfer has succeeded, failed or been cancelled. */
    public boolean isFinished() {
        return finished || cancelled;
    }

    @Override
    public void run() {
        post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onStart();
                }
            }
        });
        try {
            // This stub makes a single attempt and reports the first I/O error or status of 300 or
            // more straight to onFailure, unlike xUtils, whose HttpUtils retries a failed request
            // (three times by default) before giving up.
            final ResponseInfo<T> info = target != null ? download() : send();
            finished = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onSuccess(info);
                    }
                }
            });
        } catch (final HttpException e) {
            fail(e);
        } catch (final IOException e) {
            fail(new HttpException(e));
        } finally {
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private void fail(final HttpException e) {
        finished = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onFailure(e, e.getMessage());
                }
            }
        });
    }

    private HttpURLConnection open(String method) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        c.setConnectTimeout(timeoutMs);
        c.setReadTimeout(timeoutMs);
        c.setRequestMethod(method);
        if (params != null) {
            for (Map.Entry<String, String> h : params.headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    private ResponseInfo<T> download() throws IOException, HttpException {
        File file = new File(target);
        long existing = autoResume && file.isFile() ? file.length() : 0;
        HttpURLConnection c = open("GET");
        if (existing > 0) {
            c.setRequestProperty("Range", "bytes=" + existing + "-");
        }
        int status = c.getResponseCode();
        if (status >= 300) {
            throw new HttpException(status, c.getResponseMessage());
        }
        boolean append = existing > 0 && status == 206;
        long total = c.getContentLength();
        long current = append ? existing : 0;
        if (total >= 0) {
            total += current;
        }
        if (autoRename) {
            String name = fileNameOf(c.getHeaderField("Content-Disposition"));
            if (name != null) {
                file = new File(file.getParentFile(), name);
            }
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = c.getInputStream();
        OutputStream out = new FileOutputStream(file, append);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                out.write(buf, 0, n);
                current += n;
                loading(total, current, false);
            }
        } finally {
            out.close();
            in.close();
        }
        return new ResponseInfo<T>((T) file, status);
    }

    @SuppressWarnings("unchecked")
    private ResponseInfo<T> send() throws IOException, HttpException {
        HttpURLConnection c = open(method == HttpRequest.HttpMethod.POST ? "POST" : "GET");
        if (method == HttpRequest.HttpMethod.POST) {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> p : params.bodyParams.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                }
            }
            byte[] body = form.toString().getBytes("UTF-8");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            c.setFixedLengthStreamingMode(body.length);
            OutputStream out = c.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            loading(body.length, body.length, true);
        }
        int status = c.getResponseCode();
        if (status >= 300) {
            throw new HttpException(status, c.getResponseMessage());
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return new ResponseInfo<T>((T) new String(bytes.toByteArray(), "UTF-8"), status);
    }

    private void loading(final long total, final long current, final boolean isUploading) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onLoading(total, current, isUploading);
                }
            }
        });
    }

    private void post(final Runnable r) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Once cancel() has run, every queued callback is dropped here, even one posted
                // before the cancel, so the caller hears nothing more; xUtils instead tells the
                // callback with RequestCallBack.onCancelled.
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }

    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        int i = disposition.indexOf("filename=");
        if (i < 0) {
            return null;
        }
        String name = disposition.substring(i + 9).trim();
        if (name.startsWith("\"")) {
            int end = name.indexOf('"', 1);
            name = end > 0 ? name.substring(1, end) : name.substring(1);
        }
        name = new File(name).getName();
        return name.length() > 0 ? name : null;
    }

}
