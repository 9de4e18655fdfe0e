/*
 * Wraps a method name with RemoveFilesStatusParamsRequest, which holds the ID and the file name
 * list.
 */
package com.velvara.nas_phone.bean.event;

public class RemoveFilesStatusRequest {
    public String method;
    public RemoveFilesStatusParamsRequest params;
    public RemoveFilesStatusRequest(String method, RemoveFilesStatusParamsRequest params){
        this.method = method;
        this.params = params;
    }

}
