/*
 * Holds the list of devices in a device info response.
 */
package com.velvara.nas_phone.bean;

import java.util.ArrayList;

public class DeviceInfosResponseParams {
    public ArrayList<DeviceInfosDevice> device;
}
