/*
 * Request pairing a method name with album path and optional name parameters.
 */
package com.velvara.nas_phone.bean;

public class AlbumRequest {
    public String method;
    public AlbumRequestParams params;

    public AlbumRequest(String method, AlbumRequestParams params) {
        this.method = method;
        this.params = params;
    }
}
