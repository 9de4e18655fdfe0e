/*
 * Silences an alarm on a device with two SDK control calls, first clearing the alarm and then
 * stopping the bell. It reports one result code to an optional listener.
 */
package com.mm.buss.alarmbox;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ALARMBELL;
import com.company.NetSDK.NET_CTRL_CLEAR_ALARM;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class CancelMessageAlarm extends BaseTask{
	
	private OnCancelMessageAlarmListener mListener;
	
	
	public CancelMessageAlarm(Device loginDevice,OnCancelMessageAlarmListener listener){
		
		this.mLoginDevice = loginDevice;
		this.mListener = listener;
	}
	
	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		NET_CTRL_CLEAR_ALARM info=new NET_CTRL_CLEAR_ALARM();
		info.bEventType = true;
		info.nEventType = 12679;
		info.nChannelID = 0xFFFFFFFF;
		// clear the alarm
		boolean controlNew = INetSDK.ControlDevice(loginHandle.handle, 236, info, 5000);
		
		// The bell call is made even when clearing the alarm failed, so both calls always run.
		NET_CTRL_ALARMBELL stBell = new NET_CTRL_ALARMBELL();
        stBell.nChannelID = 0;
        // stop the alarm bell
        boolean controlOld = INetSDK.ControlDevice(loginHandle.handle, 253, stBell, 5000);
		
        
		// Success (0) needs both calls to succeed; otherwise the code is the SDK's last error,
		// read after the bell call.
		return (controlOld && controlNew?0:INetSDK.GetLastError());
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null){
			mListener.onCancelMessageAlarmResult(result);
		}
	}



	public interface OnCancelMessageAlarmListener {
		public void onCancelMessageAlarmResult(int result);
	}
}
