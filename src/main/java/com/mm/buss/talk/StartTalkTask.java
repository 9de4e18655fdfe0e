/*
 * Starts a two-way audio talk with a device in the background and reports a result code and a
 * TalkOutParam to the listener. doInBackground first looks up the login handle. For a VTO target
 * it checks the call state and attaches a call-state callback. For a device with an attached VTO
 * it checks that the VTO is not busy. It then hands a TalkInParam to the shared TalkServer, and
 * the attach handle is kept in TalkModule so a failed start or a later StopTalkTask can detach it.
 */
package com.mm.buss.talk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_GET_VTP_CALLSTATE;
import com.company.NetSDK.NET_IN_VTP_CALL_STATE_ATTACH;
import com.company.NetSDK.NET_OUT_VTP_CALL_STATE_ATTACH;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.login.LoginModule;
import com.mm.params.IN_StartTalkParam;

@SuppressLint("UseValueOf")
public class StartTalkTask extends AsyncTask<String, Integer, Integer> {
    private IN_StartTalkParam mTalkInParam;
    private OnStartTalkResultListener mListener;
    private TalkOutParam mTalkOutParam;

    public StartTalkTask(IN_StartTalkParam inTalkParam, OnStartTalkResultListener listener) {
        mTalkInParam = inTalkParam;
        mListener = listener;
        mTalkOutParam = new TalkOutParam();
    }

    @Override
    protected Integer doInBackground(String... params) {
        LogHelper.d("talk", mTalkInParam.toString(), null);
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mTalkInParam.mLoginDevice);
        // A zero handle means login failed, and the login module's own error code is passed on in
        // the out param.
        if (loginHandle.handle == 0) {
            mTalkOutParam.errorCode = loginHandle.errorCode;
            return -3;
        }

        TalkInParam inParam = new TalkInParam();
        inParam.loginHandle = loginHandle;

        boolean bResultList;
        int nErrorCode;

        if (mTalkInParam.mIsVTO) {
            if (mTalkInParam.mTalkWithChannel) {
                LogHelper.d("door", "VTO属于NVR转发,TargetID:" + mTalkInParam.mTargetID, null);
                // In forwarded mode TalkServer later parses this target ID as the talk channel
                // number.
                inParam.mTargetID = mTalkInParam.mTargetID;
            } else {
                LogHelper.d("door", "VTO属于直连", null);
            }
            LogHelper.d("door", "VTO,先判断呼叫状态:", null);

            NET_GET_VTP_CALLSTATE callState = new NET_GET_VTP_CALLSTATE();
            callState.szCallID = mTalkInParam.mCallID;
            callState.szTargetID = mTalkInParam.mTargetID;
            callState.emCallType = 1;
            bResultList =
                    INetSDK.QueryDevState(loginHandle.handle, 5487, callState, 5000);
            if (!bResultList) {
                LogHelper.d("door", "获取VTO状态失败", null);
                mTalkOutParam.errorCode = 4;
                return -2;
            }

            LogHelper.d("door", "callState:" + callState.emCallState, null);
            int mCallState = callState.emCallState;

            // Call states 5 and 6 end the task before any attach is made, with out-param error
            // code 4.
            if (mCallState == 5 || mCallState == 6) {
                LogHelper.d("door", "VTO不处于对讲状态", null);
                mTalkOutParam.errorCode = 4;
                return -4;
            }

            LogHelper.d("door", "开始绑定门口机：", null);
            NET_IN_VTP_CALL_STATE_ATTACH inAttach = new NET_IN_VTP_CALL_STATE_ATTACH();
            inAttach.emCallType = 1;
            inAttach.szTargetID = mTalkInParam.mTargetID;
            NET_OUT_VTP_CALL_STATE_ATTACH outAttach = new NET_OUT_VTP_CALL_STATE_ATTACH();
            long stateHandle =
                    INetSDK.AttachVTPCallState(loginHandle.handle, inAttach,
                            mTalkInParam.mCallStateCallBack, outAttach, 5000);
            // The handle is stored without checking its value. Both the failure branch below and
            // StopTalkTask detach whatever is stored.
            TalkModule.instance().setStateHandle(stateHandle);
            LogHelper.d("door", "stateHandle:" + stateHandle, null);
        } else if (mTalkInParam.mLoginDevice.isHasVTO()) {
            // 20000 means the attached VTO is free to talk
            int result = onQueryVTOCalling(loginHandle.handle);
            Log.i("nxw_talk", "result" + result);
            // Any other value is -4 or -2 from onQueryVTOCalling, and it ends the task before the
            // talk starts.
            if (result != 20000) {
                return result;
            }
        }

        inParam.isTalkWithChannel = mTalkInParam.mTalkWithChannel;

        // TalkServer sets the out param's error code itself: 0 on success, or 5 when the audio
        // talk cannot start.
        if (TalkServer.instance().startTalk(inParam, mTalkOutParam)) {
            nErrorCode = 0;
        } else {
            // Only the VTO path attached a callback, so only that path detaches it on failure.
            if (mTalkInParam.mIsVTO) {
                LogHelper.d("door", "对讲失败，取消断线回调绑定：" + TalkModule.instance().getStateHandle(), null);
                boolean bDetachRet = INetSDK.DetachVTPCallState(TalkModule.instance().getStateHandle());
                LogHelper.d("door", "bDetachRet:" + bDetachRet, null);
            }
            nErrorCode = -2;
        }
        return nErrorCode;
    }

    /**
     * Unlike the VTO query above, only the call type is set, with no call or target ID. Returns
     * 20000 when free, -4 for call states 5 or 6, and -2 when the query fails.
     */
    private int onQueryVTOCalling(long handle) {
        NET_GET_VTP_CALLSTATE callState = new NET_GET_VTP_CALLSTATE();
        callState.emCallType = 1;
        boolean bRet = false;
        bRet = INetSDK.QueryDevState(handle, 5487, callState, 5000);
        Log.i("nxw_talk", "error" + INetSDK.GetLastError());
        int resultCode = 20000;
        if (bRet) {
            int mCallState = callState.emCallState;
            if (mCallState == 5 || mCallState == 6) {
                resultCode = -4;
            }
        } else {
            resultCode = -2;
        }
        return resultCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            // The requested index is reported as the channel, along with the out param filled
            // during the background work.
            mListener.onStartTalkResult(result, mTalkInParam.mIndex, mTalkInParam.mLoginDevice.getId(),
                    mTalkOutParam);
        }
    }

    public interface OnStartTalkResultListener {
        public void onStartTalkResult(int result, int channel, int deviceId, TalkOutParam outParam);
    }
}
