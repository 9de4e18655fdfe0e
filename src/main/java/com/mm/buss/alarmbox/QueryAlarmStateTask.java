/*
 * Reads the "Alarm" configuration of one channel into a caller-supplied object through
 * CommonConfigServer. It then passes the result code and that same object to an optional listener.
 */
package com.mm.buss.alarmbox;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

public class QueryAlarmStateTask extends BaseTask{
	
	private OnQueryAlarmStateListener mListener;
	private int mChannelNum;
	private Object mOutObject;
	public QueryAlarmStateTask(Device loginDevice,int channelNum, Object outObject, OnQueryAlarmStateListener listener){
		this.mChannelNum = channelNum;
		this.mLoginDevice = loginDevice;
		this.mOutObject = outObject;
		this.mListener = listener;
	}
	
	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		IN_GetNewDevConfig inParams = new IN_GetNewDevConfig();
		inParams.nChannelID = mChannelNum;
		inParams.nStrCommand = "Alarm";
		OUT_GetNewDevConfig outParams = new OUT_GetNewDevConfig();
		// The caller's object is the output target, so the listener receives the same instance the
		// caller passed in.
		outParams.outData = mOutObject;
		
		// Returns 0 on success; otherwise returns the error code that the config server left in
		// outParams.
		return CommonConfigServer.instance().getNewDevConfig(loginHandle.handle, inParams, outParams)?0:outParams.nErrorCode;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null){
			mListener.onQueryAlarmStateResult(result,mOutObject);
		}
	}


	public interface OnQueryAlarmStateListener{
		public void onQueryAlarmStateResult(int result,Object outObject);
	}
}
