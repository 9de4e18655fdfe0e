/*
 * Request body pairing a method name with user authorization parameters to set.
 */
package com.velvara.nas_phone.bean;

public class SetUserAuthInfoRequest {

    public String method;
    public SetUserAuthInfoRequestParams params;

    public SetUserAuthInfoRequest(String method, SetUserAuthInfoRequestParams params) {
        this.method = method;
        this.params = params;
    }
}
