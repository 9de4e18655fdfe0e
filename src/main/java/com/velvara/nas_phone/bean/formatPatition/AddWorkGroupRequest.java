/*
 * Wraps a method name with AddWorkGroupRequestParams, which nest the AddWorkGroupInfo one level
 * further down.
 */
package com.velvara.nas_phone.bean.formatPatition;

public class AddWorkGroupRequest {
    public String method;
    public AddWorkGroupRequestParams params;
    public AddWorkGroupRequest(String method,AddWorkGroupRequestParams params) {
        this.method = method;
        this.params = params;
    }

}
