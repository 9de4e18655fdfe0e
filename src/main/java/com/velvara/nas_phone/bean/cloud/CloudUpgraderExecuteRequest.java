/*
 * Wraps a method name with a CloudUpgraderExecuteRequestParams object, storing both references
 * exactly as passed.
 */
package com.velvara.nas_phone.bean.cloud;

public class CloudUpgraderExecuteRequest {
    public String method;
    public CloudUpgraderExecuteRequestParams params;
    public CloudUpgraderExecuteRequest(String method,CloudUpgraderExecuteRequestParams params){
        this.method = method;
        this.params = params;
    }

}
