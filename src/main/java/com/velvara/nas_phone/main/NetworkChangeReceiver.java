package com.velvara.nas_phone.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velvara.nas_phone.util.LogUtil;

/**
 * Registered for CONNECTIVITY_ACTION (LoginManager.init); tells its listener when the phone's
 * network changes. The sticky broadcast delivered at registration reports the state the phone is
 * already in, not a change, so it is ignored.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkChangeListener {
        void onNetworkChange();
    }

    private NetworkChangeListener mNetworkChangeListener;

    public void setNetworkChangeListener(NetworkChangeListener listener) {
        this.mNetworkChangeListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || isInitialStickyBroadcast()) {
            return;
        }
        LogUtil.d(NetworkChangeReceiver.class, "onReceive network change");
        if (mNetworkChangeListener != null) {
            mNetworkChangeListener.onNetworkChange();
        }
    }
}
