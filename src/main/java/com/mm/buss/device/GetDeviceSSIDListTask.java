/*
 * Logs into a device by IP with the given credentials on a background thread, queries the wireless
 * access points it reports, logs out, and hands the error code and result to the listener. The
 * query result is kept in mSSIDS between doInBackground and onPostExecute. mSSIDS stays null when
 * login or the query fails, or when no access points come back.
 */
package com.mm.buss.device;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_IN_WLAN_ACCESSPOINT;
import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT;

public class GetDeviceSSIDListTask extends AsyncTask<String,Integer,Integer> {
	
	private GetDeviceSSIDListener mListener;
	
	private NET_OUT_WLAN_ACCESSPOINT mSSIDS;
	
	private String mIP;
	
	private String mUserName;
	
	private String mPassword;
	
	public GetDeviceSSIDListTask(GetDeviceSSIDListener listener, String ip, String username, String pwd) {
		super();
		mListener = listener;
		mIP = ip;
		mUserName = username;
		mPassword = pwd;
	}

	@Override
	protected Integer doInBackground(String... strings) {
		int errorCode = 0 ;
		
		final int nPort                            = 37777;
		NET_DEVICEINFO_Ex outDeviceInfo            = new NET_DEVICEINFO_Ex();
		// Uses the fixed port 37777; a zero handle means login failed, the SDK's last error
		// becomes the result, and no query or logout runs.
		long loginhandle = INetSDK.LoginEx2(mIP, nPort, mUserName, mPassword, 20, null, outDeviceInfo, -1);
		if(loginhandle == 0) {
			errorCode = INetSDK.GetLastError();
		}
		else {
			//发送获取设备接入无线地址(SSID)信息
			NET_IN_WLAN_ACCESSPOINT stInParam  = new NET_IN_WLAN_ACCESSPOINT();  //入参对象
			String ssidName = new String("*");  //*表示搜索所有wlan
			// Copies the pattern's bytes into the fixed szSSID buffer, which must be at least that
			// long.
			System.arraycopy(ssidName.getBytes(), 0, stInParam.szSSID, 0, ssidName.getBytes().length);
			
			NET_OUT_WLAN_ACCESSPOINT stOutParam = new NET_OUT_WLAN_ACCESSPOINT();//出参对象
			
			// Waits up to 5000 ms for the access-point query.
			boolean ret = INetSDK.QueryDevInfo(loginhandle, 25, stInParam, stOutParam, null, 5000);
			if ( ret) {
				// The assignment runs only when nCount is above zero, so zero access points leaves
				// mSSIDS null even though errorCode is 0.
				for(int i=0;i<stOutParam.nCount; i++) {  //nCount 找到wlan的个数
					mSSIDS = stOutParam;
				}
				errorCode = 0;
			}
			else {
				errorCode = INetSDK.GetLastError();
			}
			// Logs out after the query whether it succeeded or not.
			INetSDK.Logout(loginhandle);
			
		}
		return errorCode;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null) {
			// The listener receives 0 on success, otherwise the SDK error code.
			mListener.onGetDeviceSSIDResult(result, mSSIDS);
		}
	}
	
	public interface GetDeviceSSIDListener {
		void onGetDeviceSSIDResult(int errorCode, NET_OUT_WLAN_ACCESSPOINT wlans);
	}
}
