/*
 * Runs an alarm-input read through BaseTask, which logs in on the worker thread and calls doTask
 * with the handle. The structure the read fills is owned by the task. It is passed to the listener
 * on the UI thread together with the result code and the handle used.
 */
package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * Reads a channel's alarm-input config in the background.
 */
public class GetAlarmMotionInfoTask extends BaseTask {

    private final int mChannelNum;
    private final OnGetAlarmInfoResultListener mListener;
    /**
     * Filled on the worker thread and read only in onPostExecute, which AsyncTask runs after
     * doTask has finished.
     */
    private final CFG_ALARMIN_INFO mAlarmInfo = new CFG_ALARMIN_INFO();
    private LoginHandle mLoginHandle;

    public GetAlarmMotionInfoTask(Device loginDevice, int channelNum, OnGetAlarmInfoResultListener listener) {
        mLoginDevice = loginDevice;
        mChannelNum = channelNum;
        mListener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        // Kept so the listener receives the same handle. It stays null when the login failed and
        // doTask was skipped.
        mLoginHandle = loginHandle;
        return AlarmMotionServer.instance().getAlarmInfo(loginHandle.handle, mAlarmInfo, mChannelNum);
    }

    /**
     * The login reports no alarm port counts, so both counts are null.
     */
    @Override
    protected void onPostExecute(Integer result) {
        // The listener is called whatever the result, so a caller should check result before
        // trusting info.
        if (mListener != null) {
            mListener.OnGetGetAlarmInfoResult(result, mLoginHandle, null, null, mAlarmInfo);
        }
    }

    public interface OnGetAlarmInfoResultListener {
        void OnGetGetAlarmInfoResult(int result, LoginHandle loginHandle, Integer alarmInCount,
                Integer alarmOutCount, CFG_ALARMIN_INFO info);
    }
}
