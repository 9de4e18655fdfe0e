package com.mm.android.dahua.utility;

import android.util.Log;

/**
 * Log switch of the com.mm modules, tag given by the caller. Off by default, like util.LogUtil;
 * the settings page turns both on together.
 */
public class LogHelper {
    private static boolean sDebug = false;

    /**
     * Only d() exists here, so only the debug switch has an effect.
     */
    public static void setLogMode(boolean debug, boolean info, boolean error) {
        sDebug = debug;
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sDebug) {
            Log.d(tag, msg, tr);
        }
    }
}
