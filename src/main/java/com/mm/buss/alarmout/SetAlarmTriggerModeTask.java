/*
 * Writes alarm-output settings: doTask sends the given TRIGGER_MODE_CONTROL array through
 * INetSDK.IOControl with type code 7, the same code QueryAlarmOutModeTask reads with.
 * onPostExecute then returns 0 or the SDK's last error to the listener, along with that array.
 */
package com.mm.buss.alarmout;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * 设置告警输出模式
 * 
 *
 */
public class SetAlarmTriggerModeTask extends BaseTask {

	private SetAlarmTriggerModeListener mListener;

	private TRIGGER_MODE_CONTROL[] mAlarmTriggerModes;

	public SetAlarmTriggerModeTask(Device loginDevice,
			TRIGGER_MODE_CONTROL[] alarmTriggerModes,
			SetAlarmTriggerModeListener listener) {
		mLoginDevice = loginDevice;
		mAlarmTriggerModes = alarmTriggerModes;
		mListener = listener;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onSetAlarmTriggerModeListener(result, mAlarmTriggerModes);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {

		boolean nRet = INetSDK.IOControl(loginHandle.handle,
				7, mAlarmTriggerModes);
		if (!nRet) {
			// On failure the listener still gets the same array, so the result code is the only
			// sign that the call failed.
			return INetSDK.GetLastError();
		}
		return 0;

	}

	public interface SetAlarmTriggerModeListener {
		/**
		 * 回调
		 * 
		 * @param result
		 *            结果
		 * @param alarmTriggerModes
		 *            告警输出模式组
		 */
		void onSetAlarmTriggerModeListener(int result,
				TRIGGER_MODE_CONTROL[] alarmTriggerModes);
	}

}
