package com.velvara.nas_phone.bean;

/**
 * Params of NASFilePrivacySpace.setUserAuthInfo: the new privacy-space password and its hint.
 */
public class SetUserAuthInfoRequestParams {
    public String password;
    public String passwordHint;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordHint(String passwordHint) {
        this.passwordHint = passwordHint;
    }
}
