/*
 * Wraps android.util.Log so that messages are written only while a process-wide static flag is
 * set; the flag stays off until setIsDebug(true) is called. Each message is tagged with the fully
 * qualified name of the class the caller passes in.
 */
package com.velvara.nas_phone.util;

import android.util.Log;

public class LogUtil {
	private static boolean isDebug = false;
	public static boolean isDebug() {
		return isDebug;
	}

	public static void setIsDebug(boolean isDebug) {
		LogUtil.isDebug = isDebug;
	}

	public static void e(Class clazz, String logInfo) {
		if (isDebug)
			Log.e(clazz.getName().toString(), logInfo);
	}
	public static void d(Class clazz, String logInfo) {
		if (isDebug)
			Log.d(clazz.getName().toString(), logInfo);
	}
	public static void i(Class clazz, String logInfo) {
		if (isDebug)
			Log.i(clazz.getName().toString(), logInfo);
	}
	public static void v(Class clazz, String logInfo) {
		if (isDebug)
			Log.v(clazz.getName().toString(), logInfo);
	}
}
