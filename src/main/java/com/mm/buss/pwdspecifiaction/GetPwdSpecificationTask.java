/*
 * Reads a device's user-management capabilities through the login handle given to doTask and
 * passes them to a listener. doTask stores the output only when GetDevCaps succeeds. onPostExecute
 * therefore reports 20000 with the capabilities, or the SDK's last error with a null object.
 */
package com.mm.buss.pwdspecifiaction;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_USER_MNG_GETCAPS;
import com.company.NetSDK.NET_OUT_USER_MNG_GETCAPS;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class GetPwdSpecificationTask extends BaseTask{
	private GetPwdSpecificationListener mListener;
	private NET_OUT_USER_MNG_GETCAPS mOutUserMng;
	
	/**
	 * Stores the device in the inherited mLoginDevice field rather than passing it to super.
	 */
	public GetPwdSpecificationTask(Device device, GetPwdSpecificationListener listener){
		super();
		mLoginDevice = device;
		mListener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		int nType =9;
		NET_IN_USER_MNG_GETCAPS in = new NET_IN_USER_MNG_GETCAPS();
		NET_OUT_USER_MNG_GETCAPS out = new NET_OUT_USER_MNG_GETCAPS();
		
		if(INetSDK.GetDevCaps(loginHandle.handle, nType, in, out, 5000)){
			mOutUserMng = out;
			// success code
			return 20000;
		}
		
		return INetSDK.GetLastError();
	}
	
	@Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (mListener != null) {
        	mListener.onGetPwdSpecificationResult(result, mOutUserMng);
        }
    }

}
