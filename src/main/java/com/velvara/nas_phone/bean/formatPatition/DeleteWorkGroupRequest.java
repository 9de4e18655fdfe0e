/*
 * Wraps a method name with DeleteWorkGroupRequestParms, which carry a list of names.
 */
package com.velvara.nas_phone.bean.formatPatition;

public class DeleteWorkGroupRequest {
    public String method;
    public DeleteWorkGroupRequestParms params;
    public DeleteWorkGroupRequest(String method, DeleteWorkGroupRequestParms params) {
        this.method = method;
        this.params = params;
    }
}
