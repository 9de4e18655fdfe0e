/*
 * Queries the device's disk state in the background and reports the first disk's space figures
 * with it. doTask fills the two space fields as a side effect, and onPostExecute reads them
 * afterwards.
 */
package com.mm.buss.remotedevice;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEV_DISKSTATE;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class QuerySDCardStateTask extends BaseTask {
	private OnQuerySDCardListener mListener;
	private int mUsedSpace;
	private int mUnuseSpace;

	public QuerySDCardStateTask(Device device, OnQuerySDCardListener listener) {
		mLoginDevice = device;
		mListener = listener;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null)
			mListener.onQuerySDCardResult(result, mUsedSpace, mUnuseSpace);
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		int state = -1;
		SDK_HARDDISK_STATE diskInfo = new SDK_HARDDISK_STATE();
		boolean result = INetSDK.QueryDevState(loginHandle.handle, 4,
				diskInfo, 5000);
		if (!result) {
			state = -1;
		} else {
			// State codes are -1 when the query fails, 0 when no disks are reported, and 1 when
			// the first disk was read. The space fields stay 0 unless the state is 1.
			if (diskInfo.dwDiskNum <= 0) {
				state = 0;
			} else {
				NET_DEV_DISKSTATE firstDisk = diskInfo.stDisks[0];
				mUnuseSpace = firstDisk.dwFreeSpace;
				// Used space is the volume minus the free space, so a volume of 1000 with 300 free
				// gives 700.
				mUsedSpace = firstDisk.dwVolume - mUnuseSpace;
				state = 1;
			}
		}
		return state;
	}

	public interface OnQuerySDCardListener {
		public void onQuerySDCardResult(int result, int usedSpace, int unuseSpace);
	}
}
