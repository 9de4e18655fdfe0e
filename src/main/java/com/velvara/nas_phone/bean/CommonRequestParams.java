package com.velvara.nas_phone.bean;

/**
 * Params of the plain requests: FileManager.list (path), NASFilePrivacySpace.authenticate
 * (password) and NASFilePrivacySpace.setAuthType (user, type). Sent with serializeNulls, so the
 * fields a request does not set go out as null.
 */
public class CommonRequestParams {
    public String path;
    public String password;
    public String user;
    public Integer type;

    public CommonRequestParams() {
    }

    public CommonRequestParams(String path) {
        this.path = path;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setType(int type) {
        this.type = type;
    }
}
