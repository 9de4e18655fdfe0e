/*
 * Reads alarm-output states after BaseTask has logged in. It stores them in an array that
 * onPostExecute hands, with the device id, to an optional listener on the UI thread.
 */
package com.mm.buss.alarmout;

import android.annotation.SuppressLint;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * Reads the on/off state of the device's alarm outputs, in two passes like QueryAlarmOutModeTask:
 * the count first, then one ALARM_CONTROL per output.
 */
@SuppressLint("UseValueOf")
public class QueryAlarmOutStateTask extends BaseTask {

    /** IO type 1: alarm output state. */
    private static final int IO_TYPE_ALARM_OUT = 1;

    private final OnQueryAlarmOutStateListener mListener;
    private ALARM_CONTROL[] mAlarmCtrol;

    public QueryAlarmOutStateTask(Device loginDevice, OnQueryAlarmOutStateListener listener) {
        mLoginDevice = loginDevice;
        mListener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        // Uses new Integer rather than Integer.valueOf, which the UseValueOf lint suppression
        // above allows.
        Integer alarmOutCount = new Integer(0);
        // The first call passes a null array, so it asks only for the count.
        if (!INetSDK.QueryIOControlState(loginHandle.handle, IO_TYPE_ALARM_OUT, null, alarmOutCount, 5000)) {
            return INetSDK.GetLastError();
        }
        // The array is sized from alarmOutCount after the first query. A count of 0 gives an empty
        // array, and the second query is still made.
        mAlarmCtrol = new ALARM_CONTROL[alarmOutCount];
        // Every slot is given an object before the array goes to the second query.
        for (int i = 0; i < mAlarmCtrol.length; i++) {
            mAlarmCtrol[i] = new ALARM_CONTROL();
        }
        if (!INetSDK.QueryIOControlState(loginHandle.handle, IO_TYPE_ALARM_OUT, mAlarmCtrol, alarmOutCount, 5000)) {
            return INetSDK.GetLastError();
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            // mAlarmCtrol is null when the login or the first query failed, so a listener must
            // handle a null array.
            mListener.onQueryResult(result, mLoginDevice.getId(), mAlarmCtrol);
        }
    }

    public interface OnQueryAlarmOutStateListener {
        void onQueryResult(int result, int deviceID, ALARM_CONTROL[] alarmCtrol);
    }
}
