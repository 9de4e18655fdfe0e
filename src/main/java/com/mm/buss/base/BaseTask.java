package com.mm.buss.base;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

/**
 * A device task: logs in to mLoginDevice on the worker thread and runs doTask with the handle.
 * When the login fails, doTask is skipped and the result is the login's error code (-1 when it
 * gives none). Subclasses set mLoginDevice in their constructor and report in onPostExecute.
 */
public abstract class BaseTask extends AsyncTask<String, Integer, Integer> {

    protected Device mLoginDevice;

    @Override
    protected Integer doInBackground(String... params) {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
        if (loginHandle == null || loginHandle.handle == 0) {
            return (loginHandle != null && loginHandle.errorCode != 0) ? loginHandle.errorCode : -1;
        }
        return doTask(loginHandle, params);
    }

    protected abstract Integer doTask(LoginHandle loginHandle, String... params);
}
