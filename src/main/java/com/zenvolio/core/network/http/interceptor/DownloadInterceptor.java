/*
 * Wraps each response body so that reading it reports progress to a DownloadProgressListener. The
 * body's source goes through a ForwardingSource that adds up the bytes read and calls update after
 * every read. Progress therefore follows the consumer's reads of the body, not the network
 * transfer before them.
 */
package com.zenvolio.core.network.http.interceptor;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

public class DownloadInterceptor implements Interceptor {

    private DownloadProgressListener progressListener;

    public DownloadInterceptor(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());


        // The listener is called on whatever thread reads the body.
        return originalResponse.newBuilder().body(new DownloadProgressResponseBody(originalResponse.body(), progressListener)).build();
    }

    private static class DownloadProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final DownloadProgressListener progressListener;
        /**
         * Built on the first source() call and reused, so repeated calls share one stream and one
         * running byte total.
         */
        private BufferedSource bufferedSource;

        public DownloadProgressResponseBody(ResponseBody responseBody, DownloadProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public long contentLength() {
            // OkHttp returns -1 here when the length is unknown, and that value is passed to the
            // listener as it is.
            return responseBody.contentLength();
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Example: reads of 4096, 4096 and 1808 bytes and then -1 give totals of 4096,
                    // 8192, 10000 and 10000, with done true only on the last call.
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
