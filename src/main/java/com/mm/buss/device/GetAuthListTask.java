/*
 * Fetches the authority classification list from a logged-in device through the NetSDK and only
 * logs each entry's main type, sub type and channel. The constructor stores the device in the
 * inherited mLoginDevice field, and doTask works with the login handle it is given; nothing is
 * returned to the caller.
 */
package com.mm.buss.device;

import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_GET_AUTHORITY_INFO_LIST;
import com.company.NetSDK.NET_OUT_GET_AUTHORITY_INFO_LIST;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class GetAuthListTask extends BaseTask {
	
	public GetAuthListTask(Device device) {
		super();
		mLoginDevice = device;
	}
	
	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		NET_IN_GET_AUTHORITY_INFO_LIST stIn = new NET_IN_GET_AUTHORITY_INFO_LIST();
		NET_OUT_GET_AUTHORITY_INFO_LIST stOut = new NET_OUT_GET_AUTHORITY_INFO_LIST();
		
		// Waits up to 5000 ms; on failure only the SDK's last error is logged.
		boolean bRet = INetSDK.GetAuthClassifyList(loginHandle.handle, stIn, stOut, 5000);
		if(bRet) {
			Log.i("nxw_classify", "GetAuthClassifyList Succeed!" + "\n返回的权限类型信息个数 : " + stOut.nRetAuthInfoCount);
			
			// The bound is the count the SDK reports, so stuAuthInfo must hold at least that many
			// entries.
			for(int i = 0; i < stOut.nRetAuthInfoCount; i++) {
				Log.i("nxw_classify", "主权限类型 : " + stOut.stuAuthInfo[i].emMainAuthority);
				Log.i("nxw_classify", "子权限类型 : " + stOut.stuAuthInfo[i].emSubAuthority);
				Log.i("nxw_classify", "通道号 : " + stOut.stuAuthInfo[i].nChannel);
			}
		}
		else {
			Log.i("nxw_classify", "GetAuthClassifyList Failed!" + INetSDK.GetLastError());
		}
		
		// Always returns null, and onPostExecute does nothing with the result.
		return null;
	}
	
	@Override
	protected void onPostExecute(Integer integer) {
	}
}
