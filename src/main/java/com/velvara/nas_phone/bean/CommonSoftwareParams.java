/*
 * Software parameters keyed by name, plus type, volume, result and a nested params of the same
 * class.
 */
package com.velvara.nas_phone.bean;

public class CommonSoftwareParams {
    public String name;
    public CommonSoftwareParams(String name) {
        this.name = name;
    }
    public String type;
    public String volume;
    public boolean result;
    public CommonSoftwareParams params;
}
