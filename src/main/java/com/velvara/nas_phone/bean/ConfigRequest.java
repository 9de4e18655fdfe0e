/*
 * Pairs a method name with ConfigRequestParams. Both are reachable as public fields or through the
 * getters and setters; params is an ordinary field even though it is declared last.
 */
package com.velvara.nas_phone.bean;

public class ConfigRequest {
    public String method;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public ConfigRequestParams getParams() {
        return params;
    }

    public void setParams(ConfigRequestParams params) {
        this.params = params;
    }

    public ConfigRequest(String method, ConfigRequestParams params) {
        this.method = method;
        this.params = params;
    }

    public ConfigRequestParams params;
}
