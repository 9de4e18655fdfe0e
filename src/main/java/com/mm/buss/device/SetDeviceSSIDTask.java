/*
 * Logs into a device, builds one wireless config record from the chosen access point and password,
 * writes it with SetDevConfig, logs out, and reports 1 for success or -1 for failure.
 * getEncryption maps the access point's auth mode and encryption algorithm to the record's
 * encryption value. getEncry is a second public static mapping that takes different encryption
 * codes.
 */
package com.mm.buss.device;

import android.os.AsyncTask;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_WLAN_ACCESSPOINT_INFO;
import com.company.NetSDK.SDKDEV_WLAN_INFO;

public class SetDeviceSSIDTask extends AsyncTask<String,Integer,Integer> {
	
	private SetDeviceSSIDListener mListener;
	
	private String mIP;
	
	private String mUserName;
	
	private String mPassword;
	
	private NET_WLAN_ACCESSPOINT_INFO wlanInfo;
	
	private String mSSIDPWd;
	
	public SetDeviceSSIDTask(SetDeviceSSIDListener listener, String ip, String username, String pwd, NET_WLAN_ACCESSPOINT_INFO wlan, String ssidPwd) {
		super();
		mListener = listener;
		mIP = ip;
		mUserName = username;
		mPassword = pwd;
		wlanInfo = wlan;
		mSSIDPWd =ssidPwd;
	}
	
	@Override
	protected Integer doInBackground(String... strings) {
		
		//登录接口参数
		//登录设备
		final int nPort                            = 37777;
		NET_DEVICEINFO_Ex outDeviceInfo            = new NET_DEVICEINFO_Ex();
		long loginhandle = INetSDK.LoginEx2(mIP, nPort, mUserName, mPassword, 20, null, outDeviceInfo, -1);
		// A zero handle is only logged; the config call still runs, its result decides the return
		// value, and the logout below is skipped.
		if(loginhandle == 0L) {
			Log.i("nxw_loginerror1", INetSDK.GetLastError()+"");
		}
		
		//修改接口参数
		int encr = getEncryption(wlanInfo.nAuthMode, wlanInfo.nEncrAlgr);
		SDKDEV_WLAN_INFO[] stCfg = {new SDKDEV_WLAN_INFO()};
		stCfg[0].nEncryption = encr;
		stCfg[0].byConnectedFlag = 1;
		// Buffer sizes are fixed: SSID 36 bytes, four keys of 32 bytes, WPA key 128 bytes. A
		// longer SSID makes arraycopy throw; the first key slot takes at most 32 password bytes.
		stCfg[0].szSSID = new byte[36];
		stCfg[0].szKeys[0] = new byte[32];
		stCfg[0].szKeys[1] = new byte[32];
		stCfg[0].szKeys[2] = new byte[32];
		stCfg[0].szKeys[3] = new byte[32];
		stCfg[0].szWPAKeys = new byte[128];
		System.arraycopy(wlanInfo.szSSID, 0, stCfg[0].szSSID, 0, wlanInfo.szSSID.length);

		System.arraycopy(mSSIDPWd.getBytes(), 0, stCfg[0].szKeys[0], 0, Math.min(mSSIDPWd.getBytes().length, stCfg[0].szKeys[0].length));
		// The WPA buffer receives the whole password, so a password over 128 bytes makes arraycopy
		// throw.
		System.arraycopy(mSSIDPWd.getBytes(), 0, stCfg[0].szWPAKeys, 0, mSSIDPWd.getBytes().length);

		// Sends a one-element config array and waits up to 5000 ms.
		boolean bRet = INetSDK.SetDevConfig(loginhandle, 
			21,      //无线接入点配置信息            
			-1,
			stCfg,   //配置结构体对象
			5000);
		// Logs out only when login produced a handle.
		if(loginhandle != 0L) {
			INetSDK.Logout(loginhandle);
		}
		if(!bRet) {
			return -1;
		}
		return 1;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null) {
			mListener.onSetDeviceSSIDResult(result);
		}
	}
	
	/**
	 * Cases 5 and 7 map the same way. For example, encry 6 with auth 3 gives 9, and encry 5 with
	 * auth 9 gives 4. An auth value not listed, or an encry value outside 0 and 4 to 7, returns
	 * encry unchanged.
	 */
	public static int getEncry(int auth, int encry) {
		int secu = 0;
		switch (encry) {
		case 0:
			if (auth == 0) {
				secu = 1;
			} else {
				secu = encry;
			}
			break;
		case 4:
			if (auth == 0) {
				secu = 2;
			} else {
				secu = encry;
			}
			break;
		case 5:
			if (auth == 2) {
				secu = 4;
			} else if (auth == 3) {
				secu = 5;
			} else if (auth == 4) {
				secu = 6;
			} else if (auth == 5) {
				secu = 7;
			} else if (auth == 7) {
				secu = 5;
			} else if (auth == 8) {
				secu = 4;
			} else if (auth == 9) {
				secu = 4;
			}  else if (auth == 10) {
				secu = 6;
			} else if (auth == 11) {
				secu = 5;
			} else {
				secu = encry;
			}
			break;
		case 6:
			if (auth == 2) {
				secu = 8;
			} else if (auth == 3) {
				secu = 9;
			} else if (auth == 4) {
				secu = 10;
			} else if (auth == 5) {
				secu = 11;
			} else if (auth == 7) {
				secu = 9;
			} else if (auth == 8) {
				secu = 8;
			} else if (auth == 9) {
				secu = 8;
			} else if (auth == 10) {
				secu = 10;
			} else if (auth == 11) {
				secu = 8;
			} else {
				secu = encry;
			}
			break;
		case 7:
			if (auth == 2) {
				secu = 4;
			} else if (auth == 3) {
				secu = 5;
			} else if (auth == 4) {
				secu = 6;
			} else if (auth == 5) {
				secu = 7;
			} else if (auth == 7) {
				secu = 5;
			} else if (auth == 8) {
				secu = 4;
			} else if (auth == 9) {
				secu = 4;
			} else if (auth == 10) {
				secu = 6;
			} else if (auth == 11) {
				secu = 5;
			} else {
				secu = encry;
			}
			break;
		default:
			secu = encry;
			break;
		}
		return secu;
	}
	
	// Maps the access point's auth mode and encryption algorithm to the SDK's encryption value.
	private int getEncryption(int auth, int encry) {
		int encryption = 0;
		// For example, encry 2 with auth 4 gives 6, and encry 3 with auth 2 gives 8. An auth value
		// not listed returns encry itself, so encry 3 with auth 6 gives 3, and an encry value
		// above 4 passes through unchanged.
		switch (encry) {
		case 0:
			if (auth == 0) {
				encryption = 1;
			} else {
				encryption = encry;
			}
			break;
		case 1:
			if (auth == 0) {
				encryption = 2;
			} else if (auth == 1) {
				encryption = 3;
			} else {
				encryption = encry;
			}
			break;
		case 2:
			if (auth == 2) {
				encryption = 4;
			} else if (auth == 3) {
				encryption = 4;
			} else if (auth == 4) {
				encryption = 6;
			} else if (auth == 5) {
				encryption = 4;
			} else if (auth == 7) {
				encryption = 4;
			} else if (auth == 8) {
				encryption = 4;
			} else {
				encryption = encry;
			}
			break;
		case 3:
			if (auth == 2) {
				encryption = 8;
			} else if (auth == 3) {
				encryption = 5;
			} else if (auth == 4) {
				encryption = 10;
			} else if (auth == 5) {
				encryption = 5;
			} else if (auth == 7) {
				encryption = 5;
			} else if (auth == 8) {
				encryption = 8;
			} else {
				encryption = encry;
			}
			break;
		case 4:
			if (auth == 2) {
				encryption = 4;
			} else if (auth == 3) {
				encryption = 5;
			} else if (auth == 4) {
				encryption = 6;
			} else if (auth == 5) {
				encryption = 5;
			} else if (auth == 7) {
				encryption = 5;
			} else if (auth == 8) {
				encryption = 4;
			} else {
				encryption = encry;
			}
			break;
		default:
			encryption = encry;
			break;
		}
		return encryption;
	}
	
	public interface SetDeviceSSIDListener {
		void onSetDeviceSSIDResult(int errorCode);
	}
}
