package com.velvara.nas_phone.manager.upload;

/**
 * One progress report of a request body: bytes sent so far, the body's length, and whether all
 * of it is sent.
 */
public class ProgressModel {
    private final long currentBytes;
    private final long contentLength;
    private final boolean done;

    public ProgressModel(long currentBytes, long contentLength, boolean done) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.done = done;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        return done;
    }
}
