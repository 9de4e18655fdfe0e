/*
 * Carries a single name string, supplied at construction.
 */
package com.velvara.nas_phone.bean.formatPatition;

public class DevStorageFactoryInstanceParams {
    public String name;
    public DevStorageFactoryInstanceParams(String name){
        this.name = name;
    }
}
