package com.mm.buss.login;

import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the device list of a P2P account: a JSON array of devices in the form
 * StringUtility.deviceToJsonObject writes.
 */
public class DeviceListParse {
    private static DeviceListParse mInstance;

    public static synchronized DeviceListParse instance() {
        if (mInstance == null) {
            mInstance = new DeviceListParse();
        }
        return mInstance;
    }

    /**
     * Adds each listed device to deviceList with login type type. 0 when the list was read, -1
     * when the text is empty or not such a list (deviceList then holds the devices read so far).
     */
    public int parseListStr(String listStr, List<Device> deviceList, int type) {
        if (listStr == null || listStr.trim().isEmpty()) {
            return -1;
        }
        try {
            JSONArray array = new JSONArray(listStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Device device = StringUtility.jsonToDevice(object);
                if (device == null) {
                    return -1;
                }
                device.setDeviceType(type);
                deviceList.add(device);
            }
            return 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
