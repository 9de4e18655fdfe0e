/*
 * Reads each alarm output's setting in two SDK queries with type code 7: the first, with a null
 * array, is used for the count, and the second fills an array of that many TRIGGER_MODE_CONTROL
 * entries. onPostExecute hands the result code, the device ID and the array to the listener.
 */
package com.mm.buss.alarmout;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * Class Note：查询报警输出
 * 
 * 
 * 
 */
@SuppressLint("UseValueOf")
public class QueryAlarmOutModeTask extends BaseTask {

	/**
	 * 回调对象
	 */
	private OnQueryAlarmOutModeListener mListener = null;

	/**
	 * 控制报警输出通道状态数组
	 */
	private TRIGGER_MODE_CONTROL[] mAlarmTriggerMode;

	/**
	 * Method Note：构造方法
	 * 
	 * @param loginDevice
	 *            登录设备 Device
	 * @param listener
	 *            OnQueryAlarmOutModeListener
	 */
	public QueryAlarmOutModeTask(Device loginDevice,
			OnQueryAlarmOutModeListener listener) {
		mLoginDevice = loginDevice;
		mListener = listener;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onQueryResult(result, mLoginDevice.getId(),
					mAlarmTriggerMode);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		// Out parameter for the count; the array below is sized from its value after the first
		// call.
		Integer alarmOutCount = new Integer(0);
		boolean nRet = INetSDK.QueryIOControlState(loginHandle.handle,
				7, null, alarmOutCount, 5000);
		if(!nRet){
			// On this early return mAlarmTriggerMode stays null, so the listener receives null.
			return INetSDK.GetLastError();
		}
		else {
			// Each slot gets its own object, so the second query has entries to fill.
			mAlarmTriggerMode = new TRIGGER_MODE_CONTROL[alarmOutCount];
			for (int i = 0; i < mAlarmTriggerMode.length; i++) {
				mAlarmTriggerMode[i] = new TRIGGER_MODE_CONTROL();
		    }
			nRet = INetSDK.QueryIOControlState(loginHandle.handle,
					7, mAlarmTriggerMode, alarmOutCount, 5000);
			if(!nRet){
				return INetSDK.GetLastError();
			}
			else{
				// 0 means success; any other result is the SDK's last error code.
				return 0;
			}
		}
	}

	/**
	 * Class Note：查询报警输出接口
	 * 
	 * 
	 * 
	 */
	public interface OnQueryAlarmOutModeListener {
		/**
		 * Method Note：查询报警输出接口回调
		 * 
		 * @param result
		 *            结果 int{0:成功,其他:错误码}
		 * @param deviceID
		 *            设备标示 int
		 * @param alarmTriggerModes
		 *            告警输出数组
		 */
		void onQueryResult(int result, final int deviceID,
				final TRIGGER_MODE_CONTROL[] alarmTriggerModes);
	}
}
