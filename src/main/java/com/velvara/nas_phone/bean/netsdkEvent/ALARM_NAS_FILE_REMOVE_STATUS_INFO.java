/*
 * Serializable record of a file removal status event, holding its time, timestamp, status,
 * progress, ID bytes, event ID and action.
 */
package com.velvara.nas_phone.bean.netsdkEvent;

import com.company.NetSDK.NET_TIME_EX;

import java.io.Serializable;

public class ALARM_NAS_FILE_REMOVE_STATUS_INFO implements Serializable {
    private static final long serialVersionUID = 1L;

    public NET_TIME_EX       stuTime = new NET_TIME_EX();         // 事件记录时间
    public double            dbPTS;                        // 时间戳
    public int               emStatus;                     // 删除状态
    public int               nProgress;                    // 删除进度;
    /**
     * Unlike the String ID in RemoveFilesStatusParamsRequest, this ID arrives as raw bytes in a
     * fixed 128-byte buffer.
     */
    public byte[]            szID = new byte[128];           // 接收的ID
    public int               nEventID;                     // 事件编号
    public int               nAction;                      // 事件动作
    public ALARM_NAS_FILE_REMOVE_STATUS_INFO(){

    }
}
