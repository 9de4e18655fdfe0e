package com.velvara.nas_phone.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvara.library.BaseApplication;

/**
 * The app's settings, all in one preferences file. init(Context) keeps the application context;
 * before it runs the context of BaseApplication is used. Every getter and setter pair reads and
 * writes the same key, whatever its name (putBoolean / getAutoBackUp both hit "read_privacy_protocol").
 */
public class PreferenceUtils {
    public static final String PREFERENCE_NAME = "nas_phone_settings";

    private static Context mContext;

    public static void init(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static SharedPreferences getSharedPreferences() {
        Context context = mContext != null ? mContext : BaseApplication.mContext;
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Switches that are off until set (photo backup, privacy terms read).
     */
    public static boolean getAutoBackUp(String key) {
        return getSharedPreferences().getBoolean(key, false);
    }

    public static void putAutoBackUp(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * One-time hints: true until put to false.
     */
    public static boolean getBoolean(String key) {
        return getSharedPreferences().getBoolean(key, true);
    }

    public static void putBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * The Wi-Fi-only transfer switch; off until the user turns it on.
     */
    public static boolean getWifiOpen(String key) {
        return getSharedPreferences().getBoolean(key, false);
    }

    public static void putWifiState(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * Index into the folder_size arrays; 0 until chosen.
     */
    public static int getFloderSize(String key) {
        return getSharedPreferences().getInt(key, 0);
    }

    public static void putFloderSize(String key, int index) {
        getSharedPreferences().edit().putInt(key, index).apply();
    }

    public static String getString(String key) {
        return getSharedPreferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }
}
