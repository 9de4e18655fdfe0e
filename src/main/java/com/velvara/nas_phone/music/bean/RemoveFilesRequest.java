/*
 * Builds a request that names a method, a numeric target object and the params listing the file
 * names to remove.
 */
package com.velvara.nas_phone.music.bean;

public class RemoveFilesRequest {
    public long object;
    public String method;
    public RemoveFilesRequestParams params;

    public RemoveFilesRequest(long object, String method,
                              RemoveFilesRequestParams params) {
        this.object = object;
        this.method = method;
        this.params = params;
    }
}
