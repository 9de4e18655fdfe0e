/*
 * Removes a wireless part, identified by its serial number, from a device with one SDK control
 * call, and passes 0 or the SDK's last error to an optional listener.
 */
package com.mm.buss.alarmbox;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_LOWRATEWPAN_REMOVE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class DelAlarmPartTask extends BaseTask{
	
	private OnDelAlarmPartListener mListener;
	
	private String mSN;
	
	public DelAlarmPartTask(Device loginDevice,String sn,OnDelAlarmPartListener listener){
		
		this.mLoginDevice = loginDevice;
		this.mSN = sn;
		this.mListener = listener;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null){
			mListener.onDelAlarmPartResult(result);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		
		NET_CTRL_LOWRATEWPAN_REMOVE stuIn = new NET_CTRL_LOWRATEWPAN_REMOVE();
		// Copies mSN.length() bytes into the fixed serial field; arraycopy throws if that count
		// exceeds either array, and the rest of the field is left untouched.
		System.arraycopy(mSN.getBytes(), 0, stuIn.szSerialNumber, 0, mSN.length());
		
		
		// remove the low-rate WPAN part
		boolean controlStatus = INetSDK.ControlDevice(loginHandle.handle, 420, stuIn, 10000);
		
		
		return controlStatus?0:INetSDK.GetLastError();
	}

	public interface OnDelAlarmPartListener{
		public void onDelAlarmPartResult(int result);
	}
}
