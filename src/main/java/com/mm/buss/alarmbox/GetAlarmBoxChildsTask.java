/*
 * Builds the list of coded parts attached to the first stored alarm box device in the background,
 * then hands it to a listener on the UI thread. doInBackground asks the SDK for the part count,
 * then for a list sized to that count, and turns each entry into an AlarmPart. The result is null
 * when no alarm box is stored. It is an empty list when the count is 0 or the list query fails.
 */
package com.mm.buss.alarmbox;

import android.os.AsyncTask;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CODEID_INFO;
import com.company.NetSDK.NET_GET_CODEID_COUNT;
import com.company.NetSDK.NET_GET_CODEID_LIST;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class GetAlarmBoxChildsTask extends AsyncTask<Void, Void, ArrayList<AlarmPart>> {
	
	GetChildFininshListener mListener;
	
	public GetAlarmBoxChildsTask(GetChildFininshListener listener) {
		super();
		this.mListener = listener;
	}
	
	
	@Override
	protected ArrayList<AlarmPart> doInBackground(
			Void... arg0) {
		// 2: alarm box devices
		List<Device> list=DeviceManager.instance().getAllDevice(2);
		ArrayList<AlarmPart> childDevices =null;
		if(list!=null && list.size()!=0){
			AlarmBoxDevice tempDevice=(AlarmBoxDevice) list.get(0);
			childDevices =new ArrayList<AlarmPart>();
			LoginHandle loginHandle = LoginModule.instance().getLoginHandle(tempDevice);
			NET_GET_CODEID_COUNT mCodeid_COUNT = new NET_GET_CODEID_COUNT();
			// query the number of coded parts, then their list
			INetSDK.QueryDevState(loginHandle.handle, 5484, mCodeid_COUNT, 5000);
			if(0!=mCodeid_COUNT.nCodeIDCount){
				NET_GET_CODEID_LIST mCodeid_LIST = new NET_GET_CODEID_LIST(mCodeid_COUNT.nCodeIDCount);
				boolean ret=INetSDK.QueryDevState(loginHandle.handle, 5485, mCodeid_LIST, 5000);
				if (ret) {
					NET_CODEID_INFO[] listInfo=mCodeid_LIST.pstuCodeIDInfo;
					for (NET_CODEID_INFO codeid : listInfo) {
						 AlarmPart childDevice=new AlarmPart();
						 childDevice.setName(new String(codeid.szSerialNumber));
						 childDevice.setSnName(new String(codeid.szSerialNumber));
						 childDevice.setEnable(codeid.bEnable);
						 childDevices.add(childDevice);
						 Log.i("waylen",codeid.bEnable+"");
					}
				}
			}
		}
		return childDevices;
	}
	
	@Override
	protected void onPostExecute(ArrayList<AlarmPart> result) {
		super.onPostExecute(result);
		// There is no null check, so the listener passed to the constructor must not be null.
		mListener.callbackResult(result);
	}

	public interface GetChildFininshListener{
		public void callbackResult(ArrayList<AlarmPart> childDevices);
	}
}
