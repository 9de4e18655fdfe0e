/*
 * Changes the login user's password on a device in a background task. doTask builds an old and a
 * new user record, calls the SDK, and returns 0 or the SDK's last error. onPostExecute passes that
 * code to the AccountModule callback when one is set.
 */
package com.mm.buss.account;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_INFO_NEW;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

public class ModifyPasswordTask extends BaseTask{

	private String mOldPassword;
	private String mNewPassword;
	
	private AccountModule.AccountCallBack mCallBack;
	
	public ModifyPasswordTask(Device device,String oldPassword,String newPassword, AccountModule.AccountCallBack listener){
		this.mLoginDevice = device;
		this.mOldPassword = oldPassword;
		this.mNewPassword = newPassword;
		this.mCallBack = listener;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(this.mCallBack != null){
			this.mCallBack.onModifyPW(result);
		}
		
	}


	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		USER_INFO_NEW stOld = new USER_INFO_NEW();
		USER_INFO_NEW stNew = new USER_INFO_NEW();
		char[] cOldPassword = StringUtility.StringToCharArray(mOldPassword, "UTF-8");
		
		char[] cNewPassword = StringUtility.StringToCharArray(mNewPassword, "UTF-8");
		// Only the old record carries the user name, taken from the device; the new record holds
		// just the new password.
		stOld.name = StringUtility.StringToCharArray(mLoginDevice.getUserName(), "UTF-8");
		stOld.passWord = cOldPassword;
		stNew.passWord = cNewPassword;
		// 6: modify user password
		boolean ret = INetSDK.OperateUserInfoNew(loginHandle.handle, 6, stNew, stOld, 5000);
		return ret?0:(INetSDK.GetLastError());
	}
	
	public interface ModifyPWListener {
		public void onModifyPW(int result);
	}
	
}
