/*
 * Publishes the application and a Handler in static fields during onCreate; both fields are null
 * before then.
 */
package com.velvara.library;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.velvara.library.util.LogUtil;

public class BaseApplication extends Application {
	public static Context mContext;
	public static Handler mHandler;
	public static boolean	DEBUG	= true;

	@Override
	public void onCreate()
	{
		super.onCreate();
		mContext = this;
		// Created inside onCreate, so it is bound to the main thread's Looper.
		mHandler = new Handler();

		LogUtil.i("BaseApplication", "==> BaseApplication onCreate.");
	}
}
