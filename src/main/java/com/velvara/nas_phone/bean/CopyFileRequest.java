/*
 * Request pairing a method name with copy parameters.
 */
package com.velvara.nas_phone.bean;

public class CopyFileRequest {
    public String method;
    public CopyFileRequestParams params;

    public CopyFileRequest(String method, CopyFileRequestParams params) {
        this.method = method;
        this.params = params;
    }

}
