package com.velvara.nas_phone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.manager.login.LoginManager;

public class NetWorkUtils {
    public static final String NETWORK_WIFI = "WIFI";
    public static final String NETWORK_MOBILE = "MOBILE";
    public static final String NETWORK_NONE = "NONE";

    static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * "WIFI" on a connected Wi-Fi network, "MOBILE" on any other connected network, else "NONE".
     */
    public static String getNetWorkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static boolean isNetWorkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean checkWifiConnected(Context context) {
        return NETWORK_WIFI.equals(getNetWorkState(context));
    }

    /**
     * Whether a transfer may start now: a network, Wi-Fi when the Wi-Fi-only setting is on, and a
     * logged-in device. The first check that fails shows its toast; true when all pass.
     */
    public static boolean startCheckState(Context context) {
        Context app = context.getApplicationContext();
        if (!isNetWorkAvailable(context)) {
            Toast.makeText(app, R.string.common_network_unavailable, Toast.LENGTH_SHORT).show();
        } else if (PreferenceUtils.getWifiOpen("wifi") && !checkWifiConnected(context)) {
            Toast.makeText(app, R.string.wifi_tips, Toast.LENGTH_SHORT).show();
        } else if (LoginManager.getInstance().getDmssLoginHandle() == null) {
            Toast.makeText(app, R.string.common_device_offline_tip, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }
}
