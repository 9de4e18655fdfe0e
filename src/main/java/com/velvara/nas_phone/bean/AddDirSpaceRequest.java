/*
 * Top-level request pairing a method name with directory space parameters.
 */
package com.velvara.nas_phone.bean;

public class AddDirSpaceRequest {

    public String method;
    public AddDirSpaceRequestParams params;

    public AddDirSpaceRequest(String method, AddDirSpaceRequestParams params) {
        this.method = method;
        this.params = params;
    }

}
