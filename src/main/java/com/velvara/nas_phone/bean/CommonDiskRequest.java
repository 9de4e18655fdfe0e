/*
 * Request carrying a numeric object, a method name and volume parameters from CommonDiskParams.
 */
package com.velvara.nas_phone.bean;

public class CommonDiskRequest {
    public long object;
    public String method;
    public CommonDiskParams params;

    public CommonDiskRequest(long object, String method, CommonDiskParams params) {
        this.object = object;
        this.method = method;
        this.params = params;
    }
}
