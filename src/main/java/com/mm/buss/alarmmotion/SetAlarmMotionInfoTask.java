/*
 * Writes the alarm-input config for a channel through BaseTask's login-then-doTask flow. The
 * result code is handed to an optional listener on the UI thread.
 */
package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * Writes a channel's alarm-input config in the background.
 */
public class SetAlarmMotionInfoTask extends BaseTask {

    private final int mChannelNum;
    private final CFG_ALARMIN_INFO mAlarmInfo;
    private final OnSetAlarmInfoResultListener mListener;

    public SetAlarmMotionInfoTask(Device loginDevice, int channelNum, CFG_ALARMIN_INFO alarmInfo,
            OnSetAlarmInfoResultListener listener) {
        mLoginDevice = loginDevice;
        mChannelNum = channelNum;
        // The reference is stored as given, not copied. The values written are whatever the object
        // holds when doTask runs on the worker thread.
        mAlarmInfo = alarmInfo;
        mListener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        return AlarmMotionServer.instance().setAlarmInfo(loginHandle.handle, mAlarmInfo, mChannelNum);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The result is 0 on success, otherwise a login or SDK error code.
        if (mListener != null) {
            mListener.OnSetAlarmInfoResult(result);
        }
    }

    public interface OnSetAlarmInfoResultListener {
        void OnSetAlarmInfoResult(int result);
    }
}
