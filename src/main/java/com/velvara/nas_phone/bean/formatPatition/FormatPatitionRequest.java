/*
 * Pairs a method name and partition parameters with a long object value; the constructor takes
 * object first, before method.
 */
package com.velvara.nas_phone.bean.formatPatition;

public class FormatPatitionRequest {
    public String method;
    public FormatPatitionRequestParams params;
    public long object;
    public FormatPatitionRequest(long object, String method,FormatPatitionRequestParams params){
        this.object = object;
        this.method = method;
        this.params = params;
    }
}
