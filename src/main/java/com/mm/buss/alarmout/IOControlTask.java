/*
 * Sends a whole set of alarm-output states to the device in one IOControl call, after BaseTask has
 * logged in. The listener gets the result together with the same array, so it can update its own
 * view of the outputs.
 */
package com.mm.buss.alarmout;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * Switches the device's alarm outputs to the given states.
 */
public class IOControlTask extends BaseTask {

    /** IO type 1: alarm output state, as QueryAlarmOutStateTask reads it. */
    private static final int IO_TYPE_ALARM_OUT = 1;

    private final ALARM_CONTROL[] mAlarmCtrol;
    private final IOControlListener mListener;

    public IOControlTask(Device loginDevice, ALARM_CONTROL[] alarmCtrol, IOControlListener listener) {
        mLoginDevice = loginDevice;
        mAlarmCtrol = alarmCtrol;
        mListener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        // IOControl reports only true or false, so on failure the SDK's last error becomes the
        // result.
        return INetSDK.IOControl(loginHandle.handle, IO_TYPE_ALARM_OUT, mAlarmCtrol) ? 0 : INetSDK.GetLastError();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            // The array passed back is the same one passed in, whether or not the call succeeded.
            mListener.onControlListener(result, mAlarmCtrol);
        }
    }

    public interface IOControlListener {
        void onControlListener(int result, ALARM_CONTROL[] alarmCtrol);
    }
}
