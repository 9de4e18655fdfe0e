/*
 * Request body to remove files: a method name, an object number and parameters.
 */
package com.velvara.nas_phone.bean;

public class RemoveFilesRequest {

    public String method;
    public long object;
    public RemoveFilesRequestParams params;

    public RemoveFilesRequest(long object, String method, RemoveFilesRequestParams params){
        this.object = object;
        this.method = method;
        this.params = params;
    }

    /**
     * Leaves object at its default of 0. Use the three-argument form when a specific object number
     * is needed.
     */
    public RemoveFilesRequest( String method, RemoveFilesRequestParams params) {
        this.method = method;
        this.params = params;
    }
}
