/*
 * Wraps an OkHttp RequestBody so its upload can be followed. Content type and length come from the
 * wrapped body. writeTo routes the wrapped body's bytes through a counting sink that calls the
 * listener after each chunk has been passed on.
 */
package com.velvara.nas_phone.manager.upload;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Sends another request body unchanged and reports, on the sending thread, how many of its bytes
 * have been written after each write (done once they reach its content length).
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody mRequestBody;
    private final ProgressListener mListener;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener listener) {
        this.mRequestBody = requestBody;
        this.mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once per write. If the wrapped body reports -1 for an unknown length, done is never
        // true, because bytesWritten starts at 0 and only grows.
        final long contentLength = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            // Each writeTo call builds a new counter, so a retried request counts again from zero.
            private long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                if (mListener != null) {
                    mListener.onProgress(bytesWritten, contentLength, bytesWritten == contentLength);
                }
            }
        });
        mRequestBody.writeTo(counting);
        // The Okio buffer keeps its last partial segment until flushed. Without this, the final
        // bytes and the done callback would not reach the real sink.
        counting.flush();
    }
}
