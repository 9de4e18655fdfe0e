/*
 * Request with a numeric object, a method name and the name of the directory to create.
 */
package com.velvara.nas_phone.bean;

public class CreateDirectoryRequest {
    public long object;
    public String method;
    public CreateDirectoryRequestParams params;

    public CreateDirectoryRequest(long object, String method, CreateDirectoryRequestParams params) {
        this.object = object;
        this.method = method;
        this.params = params;
    }
}
