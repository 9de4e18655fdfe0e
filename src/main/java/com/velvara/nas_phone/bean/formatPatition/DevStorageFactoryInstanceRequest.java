/*
 * Wraps a method name with a DevStorageFactoryInstanceParams that holds one name; both references
 * are stored as passed.
 */
package com.velvara.nas_phone.bean.formatPatition;

public class DevStorageFactoryInstanceRequest{
    public String method;
    public DevStorageFactoryInstanceParams params;
    public DevStorageFactoryInstanceRequest(String method,DevStorageFactoryInstanceParams params){
        this.method = method;
        this.params = params;
    }
}
