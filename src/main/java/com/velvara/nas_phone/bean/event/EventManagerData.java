/*
 * Holds one APK path string, which can be reached directly as a public field or through its getter
 * and setter.
 */
package com.velvara.nas_phone.bean.event;

public class EventManagerData {
    public String ApkPath;
    public  EventManagerData(String ApkPath){
        this.ApkPath = ApkPath;
    }
    public String getApkPath() {
        return ApkPath;
    }

    public void setApkPath(String ApkPath) {
        this.ApkPath = ApkPath;
    }

}
