/*
 * Ends a talk in the background. For a VTO it first detaches the call-state callback stored in
 * TalkModule and, when asked, sends a disconnect request through TalkServer's login handle. It
 * then stops the talk in TalkServer and reports 0 or -1 to the listener.
 */
package com.mm.buss.talk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_VTP_DISCONNECT;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.params.IN_StopTalkParam;

@SuppressLint("UseValueOf")
public class StopTalkTask extends AsyncTask<String, Integer, Integer> {
	private OnStopTalkResultListener mListener;
	private IN_StopTalkParam mParam;

	public StopTalkTask(IN_StopTalkParam params, OnStopTalkResultListener listener) {
		mListener = listener;
		mParam = params;
	}

	@Override
	protected Integer doInBackground(String... params) {
		LogHelper.d("talk", mParam.toString(), null);
		if(mParam.mIsVTO) {
		    Log.d("door", "stateHandle:" + TalkModule.instance().getStateHandle());
		    boolean bRet = INetSDK.DetachVTPCallState(TalkModule.instance().getStateHandle());
		    Log.d("door", "bDetachRet:" + bRet);

			// The disconnect has to come before TalkServer.stopTalk, because stopTalk sets that
			// login handle to 0.
			if(mParam.mIsDisConnect) {
				if(TalkServer.instance().getLoginHandle() != null) {
					NET_CTRL_VTP_DISCONNECT disconnect = new NET_CTRL_VTP_DISCONNECT();
					disconnect.emCallType = 1;
					disconnect.szCallID = mParam.mCallId;
					disconnect.szTargetID = mParam.mTargetID;
					bRet = INetSDK.ControlDevice( TalkServer.instance().getLoginHandle().handle, 423, disconnect, 5000 );
					Log.d("door", "disconnet:" + bRet);
				}
			}
		}

		// stopTalk also returns true when no talk was active, so that case reports 0 as well.
		boolean result = TalkServer.instance().stopTalk();
		if (result) {
			return 0;
		} else {
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onStopTalkResult(result);
		}
	}

	public interface OnStopTalkResultListener {
		public void onStopTalkResult(int result);
	}
}
