package com.velvara.library.util;

import android.util.Log;

/**
 * The library's log calls (string tags). They follow the app's log switch,
 * com.velvara.nas_phone.util.LogUtil.setIsDebug, so nothing prints while it is off.
 */
public class LogUtil {
	public static void i(String tag, String logInfo) {
		if (com.velvara.nas_phone.util.LogUtil.isDebug())
			Log.i(tag, logInfo);
	}
}
