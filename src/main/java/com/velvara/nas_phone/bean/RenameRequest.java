/*
 * Request body to rename: a method name, an object number and rename parameters.
 */
package com.velvara.nas_phone.bean;

public class RenameRequest {

    public String method;
    public long object;
    public RenameRequestParams params;

    public RenameRequest(long object, String method, RenameRequestParams params) {
        this.object = object;
        this.method = method;
        this.params = params;
    }

    /**
     * This form leaves object at 0. The other constructor sets it explicitly.
     */
    public RenameRequest(String method, RenameRequestParams params) {
        this.method = method;
        this.params = params;
    }
}
