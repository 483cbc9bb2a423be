package com.zenvolio.core.network.http.interceptor;

import c.ab;
import c.ac;
import c.t;
import c.u;

import d.c_2;
import d.e_2;
import d.i;
import d.m;

import java.io.IOException;

/**
 * Replaces each response body with one that reports download progress to the listener as the body
 * is read.
 */
public class DownloadInterceptor implements t {

    private DownloadProgressListener progressListener;

    public DownloadInterceptor(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public ab intercept(t.a_2 chain) throws IOException {
        ab originalResponse = chain.a(chain.a());


        return originalResponse.i().a(new DownloadProgressResponseBody(originalResponse.h(), progressListener)).a();
    }

    private static class DownloadProgressResponseBody extends ac {
        private final ac responseBody;
        private final DownloadProgressListener progressListener;
        private e_2 bufferedSource;

        public DownloadProgressResponseBody(ac responseBody, DownloadProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public u contentType() {
            return responseBody.contentType();
        }

        @Override
        public e_2 source() {
            // Wrapped once and kept, so repeated source() calls share one running total instead of
            // restarting at zero.
            if (bufferedSource == null) {
                bufferedSource = m.a(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private d.t source(d.t source) {
            return new i(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(c_2 sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // The listener hears every read, including the final -1 read, which repeats
                    // the last total with done set to true. For example, reads of 8192, 8192 and
                    // 1000 bytes report 8192, 16384 and 17384, then 17384 again with done.
                    if (progressListener != null) {
                        progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    }
                    return bytesRead;
                }
            };
        }
    }

    public interface DownloadProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }
}
