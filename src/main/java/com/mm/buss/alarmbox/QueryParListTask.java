/*
 * Collects a device's wireless device states page by page, one SDK query per page, and passes the
 * result code, device id and list to an optional listener. doTask returns the SDK's last error
 * only when the first page fails and the list is null; otherwise it returns 0.
 */
package com.mm.buss.alarmbox;

import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_GET_WIRELESS_DEVICE_STATE;
import com.company.NetSDK.NET_WIRELESS_DEVICE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

import java.util.ArrayList;
import java.util.List;

public class QueryParListTask extends BaseTask{
	
	private List<NET_WIRELESS_DEVICE_INFO> mPartList;
	private OnQueryParListListener mListener;
	
	public QueryParListTask(Device loginDevice, OnQueryParListListener listener){
		this.mLoginDevice = loginDevice;
		this.mListener = listener;
	}
	
	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		
		Log.i("info", "login ok");
		this.mPartList = getPartList(loginHandle, 20);
		
		return mPartList==null?INetSDK.GetLastError():0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null){
			mListener.onQueryParListResult(result,mLoginDevice.getId(),mPartList);
		}
	}

	
	private List<NET_WIRELESS_DEVICE_INFO> getPartList(LoginHandle loginHandle, int pageSize) {
		NET_GET_WIRELESS_DEVICE_STATE stuMsg = new NET_GET_WIRELESS_DEVICE_STATE(40);
		stuMsg.nStartIndex = 0;
		List<NET_WIRELESS_DEVICE_INFO> infos = null;
		
		// query the wireless device states page by page, up to 40 entries
		while(INetSDK.QueryDevState(loginHandle.handle, 5497, stuMsg, 10000)) {
			// Created on the first successful pass, so every page read is added to it.
			if (infos == null)
				infos = new ArrayList<NET_WIRELESS_DEVICE_INFO>();
			for (int i = 0; i < stuMsg.nRetQueryNum; i++) {
				NET_WIRELESS_DEVICE_INFO info = stuMsg.pstuDeviceInfo[i];
				infos.add(info);
			}
			// Advances by the count the SDK reports for each query. For example, with nQueryNum 20
			// the start index goes 0, 20, 40 and the loop stops after two pages. A later page that
			// fails ends the loop but keeps the pages already read.
			stuMsg.nStartIndex += stuMsg.nQueryNum;
			if(stuMsg.nStartIndex >= 40)
				break;
		}
		return infos;
	}
	
	
	public interface OnQueryParListListener{
		public void onQueryParListResult(int result, int userId,List<NET_WIRELESS_DEVICE_INFO> partList);
	}
}
