/*
 * Parameter object whose only field is the user name.
 */
package com.velvara.nas_phone.bean;

public class UserInfoRequestParams {

    public String name;

    public UserInfoRequestParams(String name) {
        this.name = name;
    }
}
