/*
 * Timer task that LoginManager schedules every 10 seconds during a P2P login. Each run asks
 * INameSolution for the current port for the device's IP and posts it as LOGIN_NEW_P2P_PORT in
 * arg1.
 */
package com.velvara.nas_phone.manager.login;

import android.os.Handler;
import android.os.Message;

import com.velvara.nas_phone.util.LogUtil;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.db.Device;

import java.util.TimerTask;

public class P2pPortTask extends TimerTask {
    private Device mCurrentDevice;
    private Handler mHandler;

    public P2pPortTask(Device device, Handler handler) {
        this.mCurrentDevice = device;
        this.mHandler = handler;
    }

    @Override
    public void run() {
        if (mCurrentDevice != null && mHandler != null) {
            LogUtil.d(LoginManager.class, "P2pPortTask run thread:" + Thread.currentThread().getName());
            // This runs on the Timer's thread, so the port goes to the main-looper handler rather
            // than into LoginManager directly.
            int p2PPortForHttp = INameSolution.instance().getP2PPort(80, 0, mCurrentDevice.getIp());
            Message msg = Message.obtain();
            msg.arg1 = p2PPortForHttp;
            msg.what = LoginManager.LOGIN_NEW_P2P_PORT;
            mHandler.sendMessage(msg);
        }
    }

}
