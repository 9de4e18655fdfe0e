package com.mm.buss.account;

import com.mm.db.Device;

public class AccountModule {

	/**账号模块管理单例句柄**/
	private static AccountModule mManager = null;
	
	/**回调**/
	private AccountCallBack mCallBack = null;
	
	/**
	 * 
	 * 获取账号单例类
	 * @return 返回账号管理模块单例
	 */
	public synchronized static AccountModule instance(){
		// Created lazily. The synchronized static method makes concurrent first callers share one
		// instance.
		if(mManager == null){
			mManager = new AccountModule();
		}
		return mManager;
	}

	/**
	 * 设置回调
	 * @param callBack 回调
	 */
	public void setCallback(AccountModule.AccountCallBack callBack){
		mCallBack = callBack;
	}
	
	/**
	 * 修改设备密码
	 * @param device 设备
	 * @param oldPassword 设备老密码
	 * @param newPassword 设备新密码
	 */
	public void modifyPW(Device device,String oldPassword,String newPassword){
		// Each call starts a new task holding the callback set at that moment. A later setCallback
		// does not reach tasks already running.
		ModifyPasswordTask task = new ModifyPasswordTask(device,oldPassword,newPassword,mCallBack);
		task.execute();
	}
	
	/**
	 * 账号模块管理类回调
	 */
	public interface AccountCallBack{
		public void onModifyPW(int result);
	}
	
}
