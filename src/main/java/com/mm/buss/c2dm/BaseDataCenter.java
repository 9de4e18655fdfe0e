package com.mm.buss.c2dm;

import android.content.Context;

/**
 * Handles one alarm push: parse it, make room in the message store, save it, notify. A push that
 * parses to null (no local device for it) is dropped.
 */
public abstract class BaseDataCenter {

    /** The push being handled. */
    protected PushMsgHolder msgHolder;

    /** Told after a push has been shown. */
    protected OnReceiveListener mListener;

    public interface OnReceiveListener {
        void onReceive();
    }

    public synchronized void handleMessage(Context context, String msg) {
        msgHolder = parsePushMsg(msg);
        if (msgHolder == null) {
            return;
        }
        checkMsgNum(context);
        String packageMsg = packageAndsavePushMsg(context);
        showNotification(context, packageMsg);
    }

    protected abstract void checkMsgNum(Context context);

    protected abstract String packageAndsavePushMsg(Context context);

    protected abstract void showNotification(Context context, String packageMsg);

    protected abstract PushMsgHolder parsePushMsg(String msg);
}
