/*
 * Int constants for the emStatus field of ALARM_NAS_APK_INSTALL_STATUS_INFO; a field left unset
 * reads 0, which matches the unknown status.
 */
package com.velvara.nas_phone.bean.netsdkEvent;

import java.io.Serializable;

public class EM_NAS_APK_INSTALL_STATUS implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int EM_NAS_APK_INSTALL_STATUS_UNKNOWN = 0;     // 未知状态
    public static final int EM_NAS_APK_INSTALL_STATUS_FAILED = 1;      // 安装失败
    public static final int EM_NAS_APK_INSTALL_STATUS_SUCCEED = 2;     // 安装成功
    public static final int EM_NAS_APK_INSTALL_STATUS_INSTALLING = 3;  // 正在安装

}
