/*
 * Uses one shared instance to read numbered configs through the SDK's GetDevConfig. The SDK fills
 * the caller's outData directly.
 */
package com.mm.buss.commonconfig;

import com.company.NetSDK.INetSDK;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.OUT_GetDevConfig;

/**
 * Reads the device's numbered (old-style) configs into the structures the caller supplies.
 */
public class ConfigManager {
    private static ConfigManager mManager;

    public static synchronized ConfigManager instance() {
        if (mManager == null) {
            mManager = new ConfigManager();
        }
        return mManager;
    }

    public boolean getDevConfig(long loginHandle, IN_GetDevConfig inParam, OUT_GetDevConfig outParam) {
        Integer bytesReturned = 0;
        // The SDK call returns only success or failure, and no error code is kept here. A caller
        // needs INetSDK.GetLastError for the reason.
        return INetSDK.GetDevConfig(loginHandle, inParam.nCommand, inParam.nChannelID, outParam.outData,
                bytesReturned, 5000);
    }
}
