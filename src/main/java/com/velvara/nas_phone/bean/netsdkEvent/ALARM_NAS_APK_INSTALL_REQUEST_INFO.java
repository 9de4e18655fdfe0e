/*
 * Holds an APK path in a fixed 128-byte buffer, so a path longer than 128 bytes does not fit.
 */
package com.velvara.nas_phone.bean.netsdkEvent;

import java.io.Serializable;

public class ALARM_NAS_APK_INSTALL_REQUEST_INFO implements Serializable {
    private static final long serialVersionUID = 1L;

    public byte[]           szApkPath = new byte[128];          // 接收的Apk升级地址
    public  ALARM_NAS_APK_INSTALL_REQUEST_INFO(){
    }
}
