/*
 * Receives bytes sent, bytes expected and whether sending finished.
 */
package com.velvara.nas_phone.manager.upload;

public interface ProgressListener {
    void onProgress(long currentBytes, long contentLength, boolean done);
}
