/*
 * Fetches the smart lock registration entries for one part, starting at offset 0, and gives the
 * filled output structure to an optional listener. doTask returns 1 on success and -1 on failure
 * instead of an SDK error code, and it logs entry names and types along the way.
 */
package com.mm.buss.alarmbox;

import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_GET_SMART_LOCK_REGISTER_INFO;
import com.company.NetSDK.NET_OUT_GET_SMART_LOCK_REGISTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class GetSmartLockInfoTask extends BaseTask{

	private NET_OUT_GET_SMART_LOCK_REGISTER_INFO mOutGetParam;
	private String mPartSN;
	
	private OnGetSmartLockInfoListener mListener;
	
	public GetSmartLockInfoTask(Device deivce,OnGetSmartLockInfoListener listener,String partSN){
		this.mLoginDevice = deivce;
		mListener = listener;
		mPartSN=partSN;
	}
	
	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		
		NET_IN_GET_SMART_LOCK_REGISTER_INFO in_param_get = new NET_IN_GET_SMART_LOCK_REGISTER_INFO();
        in_param_get.nOffset = 0;
        // The copy length is the serial's byte length, so a serial longer than szSerialNumber
        // makes arraycopy throw.
        System.arraycopy(mPartSN.getBytes(), 0, in_param_get.szSerialNumber, 0, mPartSN.getBytes().length);
        // Allocated before the call, so once doTask has run the listener gets this object even
        // when the query failed and it may be unfilled.
        mOutGetParam = new NET_OUT_GET_SMART_LOCK_REGISTER_INFO();
        boolean get = INetSDK.GetSmartLockRegisterInfo(loginHandle.handle, in_param_get, mOutGetParam, 5000);
        if (get) {
        	 Log.i("nxw_smart_lock1", "GetSmartLockRegisterInfo returnCount:"+mOutGetParam.nReturnCount+";"+"totalCount:"+mOutGetParam.nTotalCount);
        	String names="";
        	// Walks the whole stuRegisterInfo array, not just nReturnCount entries; the strings
        	// built here are only logged.
        	for (int i = 0; i < mOutGetParam.stuRegisterInfo.length; i++) {
				names+=new String(mOutGetParam.stuRegisterInfo[i].szName)+"  "+";";
			}
        	Log.i("nxw_smart_lock2",names);
        	String type="";
        	for (int i = 0; i < mOutGetParam.stuRegisterInfo.length; i++) {
        		type+=new String(mOutGetParam.stuRegisterInfo[i].emType+"")+"  "+";";
			}
        	Log.i("nxw_smart_lock22",type);
        	return 1;
        } else {
        	 // The mask clears the sign bit of the error code before it is logged.
        	 Log.i("nxw_smart_lock3", "GetSmartLockRegisterInfo failed:"+(INetSDK.GetLastError() & 0x7fffffff));
        	 return -1;
        }
	}
	
	

	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null){
			mListener.onGetSmartLockInfoResult(result,mOutGetParam);
		}
	}


	public interface OnGetSmartLockInfoListener{
		public void onGetSmartLockInfoResult(int result,NET_OUT_GET_SMART_LOCK_REGISTER_INFO outParam);
	}
}
