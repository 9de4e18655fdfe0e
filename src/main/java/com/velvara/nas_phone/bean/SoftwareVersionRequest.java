/*
 * Request body for a software version query, with a method name, an object number and parameters.
 */
package com.velvara.nas_phone.bean;

public class SoftwareVersionRequest  {

    public String method;
    public long object;
    public CommonSoftwareParams params;

    public SoftwareVersionRequest(long object, String method, CommonSoftwareParams params) {
        this.object = object;
        this.method = method;
        this.params = params;
    }

    /**
     * Without an object argument, object keeps its default of 0.
     */
    public SoftwareVersionRequest(String method, CommonSoftwareParams params) {
        this.method = method;
        this.params = params;
    }
}
