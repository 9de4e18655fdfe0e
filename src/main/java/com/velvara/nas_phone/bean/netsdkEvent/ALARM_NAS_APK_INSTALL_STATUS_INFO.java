/*
 * Serializable record of an APK install status event, holding its time, timestamp, status code,
 * progress, path bytes, event ID and action.
 */
package com.velvara.nas_phone.bean.netsdkEvent;

import com.company.NetSDK.NET_TIME_EX;

import java.io.Serializable;

public class ALARM_NAS_APK_INSTALL_STATUS_INFO implements Serializable {
    private static final long serialVersionUID = 1L;

    public NET_TIME_EX       stuTime = new NET_TIME_EX();                       // 事件记录时间
    public double            dbPTS;               // 时间戳
    /**
     * The values come from EM_NAS_APK_INSTALL_STATUS; for example, 3 means installing and 2 means
     * succeeded, while a field left unset reads 0, which means unknown.
     */
    public int               emStatus;            // 安装状态(EM_NAS_APK_INSTALL_STATUS)
    public int               nProgress;           // 安装进度;
    public byte[]              szApkPath = new byte[128];             // 所安装的apk 地址
    public int               nEventID;            // 事件编号
    public int               nAction;             // 事件动作
    public  ALARM_NAS_APK_INSTALL_STATUS_INFO(){

    }
}
