package com.mm.Component.Log;

/**
 * Stand-in for the vendor components' log switch. Level 0 silences the components' log lines;
 * any other level lets them through to the Android log (the path is kept for the caller's sake:
 * this stand-in writes no log file).
 */
public class Logger {
    private static volatile int sLevel;

    public static void setLogLevel(int level, String path) {
        sLevel = level;
    }

    /** Log line of a component stand-in, written only when the level is not 0. */
    public static void d(String tag, String msg) {
        if (sLevel != 0) {
            android.util.Log.d(tag, msg);
        }
    }
}
