/*
 * Build number, build date, version and web version strings.
 */
package com.velvara.nas_phone.bean;

public class Version {

    public String Build;
    public String BuildDate;
    public String Version;
    public String WebVersion;
}
