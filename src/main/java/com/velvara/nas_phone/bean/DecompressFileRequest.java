/*
 * Request pairing a method name with archive, destination and password parameters.
 */
package com.velvara.nas_phone.bean;

public class DecompressFileRequest {
    public String method;
    public DecompressFileRequestParams params;

    public DecompressFileRequest(String method, DecompressFileRequestParams params) {
        this.method = method;
        this.params = params;
    }
}
