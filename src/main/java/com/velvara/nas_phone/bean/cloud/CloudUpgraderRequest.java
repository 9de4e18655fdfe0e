/*
 * Wraps a method name with CloudUpgraderRequestParams, which carry only a way code and a proxy.
 */
package com.velvara.nas_phone.bean.cloud;

public class CloudUpgraderRequest {
    public String method;
    public CloudUpgraderRequestParams params;
    public CloudUpgraderRequest(String method, CloudUpgraderRequestParams params){
        this.method = method;
        this.params = params;
    }
}
