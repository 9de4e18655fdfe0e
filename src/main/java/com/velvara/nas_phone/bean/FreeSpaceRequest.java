/*
 * Request body pairing a method name with the volume name to query for free space.
 */
package com.velvara.nas_phone.bean;

public class FreeSpaceRequest  {

    public String method;
    public FreeSpaceRequestParams params;

    public FreeSpaceRequest(String method, FreeSpaceRequestParams params) {
        this.method = method;
        this.params = params;
    }
}
