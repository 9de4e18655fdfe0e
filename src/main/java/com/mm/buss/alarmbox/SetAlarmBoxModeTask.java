/*
 * Switches an alarm box to a mode: doInBackground reads the device's "CommGlobal" configuration,
 * writes the mode and the enabled parts' channel IDs into its first scene, and writes the
 * configuration back. GetDevConfig and SetDevConfig do the SDK round trip, and onPostExecute
 * passes the boolean outcome to the listener.
 */
package com.mm.buss.alarmbox;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;

import java.util.ArrayList;

public class SetAlarmBoxModeTask extends AsyncTask<Void, Void, Boolean> {

	SetModeFininshListener mListener;
	ArrayList<AlarmPart> mList;
	int mMode;
	AlarmBoxDevice mCurBoxDevice;

	public SetAlarmBoxModeTask(SetModeFininshListener mListener,
			ArrayList<AlarmPart> mList, int mMode, AlarmBoxDevice curBoxDevice) {
		super();
		this.mListener = mListener;
		this.mList = mList;
		this.mMode = mMode;
		mCurBoxDevice = curBoxDevice;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {

		LoginHandle loginHandle = LoginModule.instance()
				.getLoginHandle(mCurBoxDevice);

		// Only enabled parts go to the device; for parts A (enabled, channel 1), B (disabled) and
		// C (enabled, channel 4), the loop below writes 1 and 4 into slots 0 and 1.
		ArrayList<AlarmPart> enabledParts = new ArrayList<AlarmPart>();
		for (AlarmPart alarmPart : mList) {
			if (alarmPart.isEnable()) {
				enabledParts.add(alarmPart);
			}
		}

		int count = enabledParts.size();
		// The structure is sized by the enabled count before the read; with no part enabled, the
		// mode is still written but no channel is.
		CFG_COMMGLOBAL_INFO cfg_COMMGLOBAL_INFO = new CFG_COMMGLOBAL_INFO(
				count);

		if (!GetDevConfig("CommGlobal", cfg_COMMGLOBAL_INFO,
				loginHandle.handle, 0, 4096)) {
			return false;
		}

		// Only scene 0 changes; the rest of the configuration that was read is sent back
		// unchanged.
		CFG_SCENE_INFO scene = cfg_COMMGLOBAL_INFO.stuScense[0];

		scene.emName = mMode;
		for (int i = 0; i < count; i++) {
			scene.pnAlarmInChannels[i] = enabledParts.get(i).getChannelID();
		}

		return SetDevConfig("CommGlobal", cfg_COMMGLOBAL_INFO,
				loginHandle.handle, 0, 4096);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// The listener is called without a null check, so the constructor needs a non-null
		// listener.
		mListener.callbackSetMode(result);
	}

	/**
	 * 设置任意配置
	 * 
	 * @param szCommand
	 *            命令
	 * @param objConfig
	 *            对应命令的数据
	 * @param lLoginID
	 *            注册句柄
	 * @param nChannelID
	 *            通道号, 没有时传-1
	 */
	public static boolean SetDevConfig(String szCommand,
			CFG_COMMGLOBAL_INFO objConfig, long lLoginID, int nChannelID,
			int maxlen) {
		// Packs objConfig into a maxlen-char buffer with PacketData, then sends it; the result is
		// true only if both steps succeed.
		boolean bRet = false;
		Integer error = new Integer(0);
		Integer restart = new Integer(0);

		char szBuffer[] = new char[maxlen];

		for (int i = 0; i < maxlen; i++) {
			szBuffer[i] = 0;
		}

		if (INetSDK.PacketData(szCommand, objConfig, szBuffer, maxlen)) {
			if (INetSDK.SetNewDevConfig(lLoginID, szCommand, nChannelID,
					szBuffer, maxlen, error, restart, 5000)) {
				bRet = true;
			} else {
				bRet = false;
			}
		} else {
			bRet = false;
		}

		return bRet;

	}
	
	/**
	 * Fetches the raw configuration into a maxlen-char buffer, then ParseData fills objConfig; the
	 * result is false if either step fails.
	 */
	public static boolean GetDevConfig(String szCommand,
			CFG_COMMGLOBAL_INFO objConfig, long lLoginID, int nChannelID,
			int maxlen) {
		boolean bRet = false;
		Integer error = new Integer(0);
		
		char szBuffer[] = new char[maxlen];
			if (INetSDK.GetNewDevConfig(lLoginID, szCommand, nChannelID,
					szBuffer, maxlen, error, 10000)) {
				if (INetSDK.ParseData(szCommand, szBuffer, objConfig, null)) {
					bRet = true;
				} else {
					bRet = false;
				}
			} else {
				bRet = false;
			}
		return bRet;

	}

	public interface SetModeFininshListener {
		/**
		 * 设置完成的回调
		 * 
		 * @param result
		 */
		void callbackSetMode(boolean result);
	}

}
