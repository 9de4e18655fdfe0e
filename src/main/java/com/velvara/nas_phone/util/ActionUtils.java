/*
 * Shared string constants: a broadcast action name, the "package:" prefix used to build package
 * URIs, and arrays of Android permission names grouped for storage, camera and location requests.
 */
package com.velvara.nas_phone.util;

public class ActionUtils {
    /**
     * Broadcast action: wifi setting open.
     */
    public static final String wifi_setting_open_action = "com.velvara.nas_phone.wifi.setting_open";

    public static final String PACKAGE_URL_SCHEME = "package:";

    //权限
    public static final String[] EXTERNAL_STORAGE_PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    public static final String[] CAMERA_PERMISSION = new String[]{"android.permission.CAMERA"};
    public static final String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
}
