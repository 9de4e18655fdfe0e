package com.mm.buss.commonconfig;

import com.company.NetSDK.INetSDK;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

/**
 * Reads a named (JSON) config of the device and parses it into outParam.outData.
 */
public class CommonConfigServer {
    private static final int BUFFER_SIZE = 1024 * 1024;
    private static CommonConfigServer mServer;

    public static synchronized CommonConfigServer instance() {
        if (mServer == null) {
            mServer = new CommonConfigServer();
        }
        return mServer;
    }

    /**
     * True when the config was read and parsed; otherwise outParam.nErrorCode holds the SDK error.
     */
    public boolean getNewDevConfig(long loginHandle, IN_GetNewDevConfig inParam, OUT_GetNewDevConfig outParam) {
        char[] buffer = new char[BUFFER_SIZE];
        Integer error = 0;
        boolean ret = INetSDK.GetNewDevConfig(loginHandle, inParam.nStrCommand, inParam.nChannelID, buffer,
                BUFFER_SIZE, error, 5000)
                && INetSDK.ParseData(inParam.nStrCommand, buffer, outParam.outData, null);
        outParam.nErrorCode = ret ? 0 : INetSDK.GetLastError();
        return ret;
    }
}
