/*
 * Goes between the alarm-motion tasks and the device SDK for the "Alarm" config of one channel.
 * Reads go through CommonConfigServer, which fetches the JSON config and parses it into the
 * caller's CFG_ALARMIN_INFO. Writes pack that structure back into text and send it with
 * SetNewDevConfig. One shared instance serves all callers.
 */
package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

/**
 * Reads and writes a channel's alarm-input ("Alarm") config. Results are 0 or an SDK error code.
 */
public class AlarmMotionServer {
    private static final String CONFIG_NAME = "Alarm";
    private static final int BUFFER_SIZE = 1024 * 1024;
    private static AlarmMotionServer mServer;

    /**
     * Lazily created, and synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized AlarmMotionServer instance() {
        if (mServer == null) {
            mServer = new AlarmMotionServer();
        }
        return mServer;
    }

    /**
     * Logs in to the device first; a failed login gives its error code.
     */
    public int getAlarmInfo(CFG_ALARMIN_INFO alarmInfo, Device loginDevice, int channelNum) {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(loginDevice);
        // A handle of 0 means the login did not succeed.
        if (loginHandle.handle == 0) {
            return loginHandle.errorCode;
        }
        return getAlarmInfo(loginHandle.handle, alarmInfo, channelNum);
    }

    public int getAlarmInfo(long loginHandle, CFG_ALARMIN_INFO alarmInfo, int channelNum) {
        IN_GetNewDevConfig inParam = new IN_GetNewDevConfig();
        inParam.nChannelID = channelNum;
        inParam.nStrCommand = CONFIG_NAME;
        OUT_GetNewDevConfig outParam = new OUT_GetNewDevConfig();
        outParam.outData = alarmInfo;
        // The read fills alarmInfo in place. On failure the caller gets the error that
        // CommonConfigServer stored in outParam.
        return CommonConfigServer.instance().getNewDevConfig(loginHandle, inParam, outParam) ? 0 : outParam.nErrorCode;
    }

    public int setAlarmInfo(long loginHandle, CFG_ALARMIN_INFO alarmInfo, int channelNum) {
        char[] buffer = new char[BUFFER_SIZE];
        Integer error = 0;
        Integer restart = 0;
        // Because of the short-circuit &&, the config is sent only when PacketData managed to
        // serialise alarmInfo into the buffer. If packing fails, the result is whatever error the
        // SDK last recorded.
        boolean ret = INetSDK.PacketData(CONFIG_NAME, alarmInfo, buffer, BUFFER_SIZE)
                && INetSDK.SetNewDevConfig(loginHandle, CONFIG_NAME, channelNum, buffer, BUFFER_SIZE, error, restart, 5000);
        return ret ? 0 : INetSDK.GetLastError();
    }
}
