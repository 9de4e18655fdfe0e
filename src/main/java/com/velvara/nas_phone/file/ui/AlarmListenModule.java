package com.velvara.nas_phone.file.ui;

import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.INetSDK;
import com.velvara.nas_phone.manager.login.LoginManager;

/**
 * 报警事件上报请求类。
 */
public class AlarmListenModule {

    /***
     * 设置报警回调函数
     *
     * @param _messCallback
     */
    public void setCallback(CB_fMessageCallBack _messCallback) {
        // The callback is passed without a login handle, so it is not tied to any one session.
        INetSDK.SetDVRMessCallBack(_messCallback);
    }

    /**
     * 事件上报开关
     *
     * @param isListen 事件上报开关标志，true 打开事件上报 false 关闭事件上报
     * @return 是否成功
     */
    public boolean listen(boolean isListen) {
        return isListen ? startListenAlarm() : stopListenAlarm();
    }

    /**
     * 开始监听报警事件
     */
    private boolean startListenAlarm() {
        // With no login handle this returns true without calling StartListenEx.
        return LoginManager.getInstance().getDmssLoginHandle() == null
                || INetSDK.StartListenEx(LoginManager.getInstance().getDmssLoginHandle().handle);
    }

    /**
     * 停止监听报警事件
     */
    private boolean stopListenAlarm() {
        if (LoginManager.getInstance().getDmssLoginHandle() != null) {
            // The result of StopListen is returned as the result of this call.
            return INetSDK.StopListen(LoginManager.getInstance().getDmssLoginHandle().handle);
        }
        return true;
    }

    public void release() {

    }
}
