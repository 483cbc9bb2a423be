/*
 * Counts the bytes of a wrapped request body as OkHttp writes them and reports each step to an
 * optional listener. writeTo puts a CountingSink between the real sink and the delegate, so every
 * chunk the delegate writes passes through write and updates a running total. For example, a
 * 10240-byte body written in chunks of 8192 and 2048 gives the callbacks (8192, 10240) and then
 * (10240, 10240).
 */
package com.zenvolio.core.network.http.utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and tells the listener how many bytes of it have been written.
 */
public class CountingRequestBody extends RequestBody {

    protected RequestBody delegate;

    protected Listener listener;

    public CountingRequestBody(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    /**
     * Returns -1, OkHttp's value for an unknown length, when the delegate throws.
     */
    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The wrapping buffer collects the delegate's writes before they reach the counting sink.
        BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink));
        delegate.writeTo(bufferedSink);
        // Without this flush, bytes left in the buffer would neither reach the real sink nor be
        // counted.
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {

        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Total for this write pass only; contentLength() is asked again on each call.
            bytesWritten += byteCount;
            if (listener != null) {
                listener.onRequestProgress(bytesWritten, contentLength());
            }
        }

    }

    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }

}
