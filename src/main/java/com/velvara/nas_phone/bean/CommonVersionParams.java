/*
 * Holds a type, sn and a Version.
 */
package com.velvara.nas_phone.bean;

public class CommonVersionParams {
    public String type;

    public String sn;
    public Version version;
}
