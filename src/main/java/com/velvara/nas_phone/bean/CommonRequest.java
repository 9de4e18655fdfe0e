/*
 * Generic request made of a numeric object, a method name and CommonRequestParams.
 */
package com.velvara.nas_phone.bean;

public class CommonRequest {
    public long object;
    public String method;
    public CommonRequestParams params;


    /**
     * This form leaves object at 0.
     */
    public CommonRequest(String method, CommonRequestParams params) {
        this.method = method;
        this.params = params;
    }

    public CommonRequest(long object, String method, CommonRequestParams params) {
        this.object = object;
        this.method = method;
        this.params = params;
    }
}
