/*
 * Sets a smart-lock user's name on a device: the constructor stores the device, serial number,
 * name and user ID, and doTask copies them into NET_IN_SET_SMART_LOCK_USERNAME and calls
 * INetSDK.SetSmartLockUsername on the handle it receives. onPostExecute then reports 1 or -1
 * together with the same three strings.
 */
package com.mm.buss.alarmbox;

import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_SET_SMART_LOCK_USERNAME;
import com.company.NetSDK.NET_OUT_SET_SMART_LOCK_USERNAME;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class SetSmarLockUsername extends BaseTask {
	//修改电子门镜部件昵称后回调的接口
		public interface OnSetSmarLockUsernameListener{
			/**
			 * 修改电子门镜部件昵称后结果
			 * @param result
			 */
			void onSetSmarLockUsernameResult(int result,String szName,String szUserID,String partSN);
		}
		
		private String mPartSN;
		private String mSZName;
		private String mSZUserID;
		private OnSetSmarLockUsernameListener mListener;
		
		public SetSmarLockUsername(Device deivce,
				OnSetSmarLockUsernameListener listener,String partSN,String szName,String szUserID) {
			super();
			mLoginDevice=deivce;
			mListener = listener;
			mPartSN=partSN;
			mSZName=szName;
			mSZUserID=szUserID;
		}
		
		@Override
		protected Integer doTask(LoginHandle loginHandle, String... params) {
			NET_IN_SET_SMART_LOCK_USERNAME netInSetSmartLockUsername=new NET_IN_SET_SMART_LOCK_USERNAME();
			// The default-charset bytes are copied into fixed arrays; a string whose encoded
			// length exceeds its destination makes arraycopy throw, and a null string throws on
			// getBytes.
			System.arraycopy(mSZName.getBytes(), 0, netInSetSmartLockUsername.szName, 0, mSZName.getBytes().length);
			System.arraycopy(mPartSN.getBytes(), 0, netInSetSmartLockUsername.szSerialNumber, 0, mPartSN.getBytes().length);
			//1  自开门   2 不可开门 
			netInSetSmartLockUsername.emType=2;
			System.arraycopy(mSZUserID.getBytes(), 0, netInSetSmartLockUsername.szUserID, 0, mSZUserID.getBytes().length);
			NET_OUT_SET_SMART_LOCK_USERNAME netOutSetSmartLockUsername=new NET_OUT_SET_SMART_LOCK_USERNAME();
			
			boolean netresult=INetSDK.SetSmartLockUsername(loginHandle.handle, netInSetSmartLockUsername,netOutSetSmartLockUsername,3000);
			Integer result;
			if (netresult) {
				result = 1;
				Log.i("nxw_lock_result", "SetSmartLockUsername ok..");
			} else {
				result = -1;
				// The mask clears the sign bit, so the logged error code is never negative.
				Log.i("nxw_lock_result", "SetSmartLockUsername failed:"+(INetSDK.GetLastError() & 0x7fffffff));
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mListener != null) {
				// The listener is optional; with a null listener the result is dropped.
				mListener.onSetSmarLockUsernameResult(result,mSZName,mSZUserID,mPartSN);
			}
		}
}
