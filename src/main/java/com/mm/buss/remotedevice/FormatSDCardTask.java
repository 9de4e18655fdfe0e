/*
 * Formats the device's storage card in the background: doTask sends one ControlDevice request for
 * disk index 0 using the login handle it receives. onPostExecute then passes the outcome to the
 * optional listener.
 */
package com.mm.buss.remotedevice;

import com.company.NetSDK.DISKCTRL_PARAM;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class FormatSDCardTask extends BaseTask {
	private OnFormatSDCardListener mListener;

	public FormatSDCardTask(Device device, OnFormatSDCardListener listener) {
		mLoginDevice = device;
		mListener = listener;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onFormatSDResult(result);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		boolean result = false;
		DISKCTRL_PARAM disk = new DISKCTRL_PARAM();
		disk.nIndex = 0;
		disk.ctrlType = 0;
		result = INetSDK.ControlDevice(loginHandle.handle, 2, disk, 5000);
		if (!result) {
			// A false return means the request failed, so the SDK's last error code is reported in
			// place of 0.
			return INetSDK.GetLastError();
		}
		return 0;
	}

	public interface OnFormatSDCardListener {
		public void onFormatSDResult(int error);
	}
}
