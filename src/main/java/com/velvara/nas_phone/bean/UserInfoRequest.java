/*
 * Request body pairing a method name with the user name to look up.
 */
package com.velvara.nas_phone.bean;

public class UserInfoRequest  {

    public String method;
    public UserInfoRequestParams params;

    public UserInfoRequest(String method, UserInfoRequestParams params) {
        this.method = method;
        this.params = params;
    }
}
