/*
 * Builds a request that names a method and its params, and can also aim it at a numeric object.
 */
package com.velvara.nas_phone.music.bean;

public class CommonRequest {
    public long object;
    public String method;
    public CommonRequestParams params;

    /**
     * Leaves object at Java's default of 0.
     */
    public CommonRequest(String method,CommonRequestParams params){
        this.method=method;
        this.params=params;
    }
    public CommonRequest(long object,String method,CommonRequestParams params){
        this.object=object;
        this.method=method;
        this.params=params;
    }
}
