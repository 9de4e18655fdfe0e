/*
 * Holds the single shared audio-talk session. startTalk builds a DeviceTalkTarget and an
 * AudioTalker from a TalkInParam and keeps the talker and login handle in fields, which stopTalk
 * and the sound and sampling helpers then act on. Before any start, these helpers do nothing and
 * getLoginHandle returns null.
 */
package com.mm.buss.talk;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.audiotalk.AudioTalker;
import com.mm.audiotalk.target.DeviceTalkTarget;

import java.util.ArrayList;
import java.util.List;

public class TalkServer {
    private static final String TAG = "TalkManager";

    private static byte[] mInstanceLock = new byte[0];
    private AudioTalker mAudioTalker;
    /**
     * Created eagerly when the class loads, so instance() needs no locking.
     */
    private static TalkServer sInstance = new TalkServer();

    private LoginHandle mLoginHandle;
    /**
     * Filled by the constructor with twelve entries: the codes 2, 4 and 1, each paired with 16000,
     * 8000, 8192 and 48000, all ending in 16.
     */
    private List<AudioFormat> mLocalSupportedList = new ArrayList<AudioFormat>();

    private TalkServer() {
        // add default support enc
        mLocalSupportedList.add(new AudioFormat(2, 16000, 16));
        mLocalSupportedList.add(new AudioFormat(2, 8000, 16));
        mLocalSupportedList.add(new AudioFormat(4, 16000, 16));
        mLocalSupportedList.add(new AudioFormat(4, 8000, 16));
        mLocalSupportedList.add(new AudioFormat(1, 16000, 16));
        mLocalSupportedList.add(new AudioFormat(1, 8000, 16));

        // add extended support enc
        mLocalSupportedList.add(new AudioFormat(2, 8192, 16));
        mLocalSupportedList.add(new AudioFormat(4, 8192, 16));
        mLocalSupportedList.add(new AudioFormat(1, 8192, 16));

        mLocalSupportedList.add(new AudioFormat(2, 48000, 16));
        mLocalSupportedList.add(new AudioFormat(4, 48000, 16));
        mLocalSupportedList.add(new AudioFormat(1, 48000, 16));
    }

    public static TalkServer instance() {
        return sInstance;
    }

    public boolean startTalk(TalkInParam inParam, TalkOutParam outParam) {
        boolean result = true;
        DeviceTalkTarget talkTarget = new DeviceTalkTarget();
        talkTarget.setLoginHandle(inParam.loginHandle.handle);
        talkTarget.setAutoDecideParam(true);
        talkTarget.setPackType(0);
        // The target ID must be a numeric string here, because it is parsed as the talk channel.
        if (inParam.isTalkWithChannel) {
            LogHelper.d("door", "转发对讲：" + Integer.parseInt(inParam.mTargetID), null);
            talkTarget.setTalkWithChannel(true);
            talkTarget.setTalkChannel(Integer.parseInt(inParam.mTargetID));
        } else {
            talkTarget.setTalkWithChannel(false);
        }
        mAudioTalker = new AudioTalker(talkTarget);
        // Kept so that stopTalk and getLoginHandle later use this same LoginHandle object.
        mLoginHandle = inParam.loginHandle;
        LogHelper.d(TAG, "statrt call starTtalk:", null);
        // noise suppression mode
        mAudioTalker.setSEnhanceMode(4);
        int nRet = mAudioTalker.startTalk();
        // Sampling starts before the result is checked, so the failure branch must stop it again.
        mAudioTalker.startSampleAudio();
        LogHelper.d(TAG, "end startTalk:", null);
        // A zero return from AudioTalker.startTalk counts as failure, which gives false with error
        // code 5.
        if (nRet == 0) {
            result = false;
            mAudioTalker.stopSampleAudio();
            outParam.errorCode = 5;
        } else {
            INetSDK.StartListenEx(inParam.loginHandle.handle);
            outParam.errorCode = 0;
        }

        return result;
    }

    public boolean stopTalk() {
        boolean result = true;
        // Returns true without doing anything when no talk was started or the handle is already 0.
        // Zeroing the shared handle below makes a second call a no-op, and other holders of that
        // object also see 0.
        if (mAudioTalker != null && mLoginHandle != null && mLoginHandle.handle != 0) {
            INetSDK.StopListen(mLoginHandle.handle);
            mLoginHandle.handle = 0;
            int nRet = mAudioTalker.stopTalk();
            // The release uses the device id, which is still set after the handle is zeroed.
            LoginManager.instance().release(mLoginHandle.deviceId);
            if (nRet == 0) {
                result = false;
            }
        }
        return result;
    }

    public void stopSound() {
        if (mAudioTalker != null) {
            mAudioTalker.stopSound();
        }
    }

    public void stopSampleAudio() {
        if (mAudioTalker != null) {
            mAudioTalker.stopSampleAudio();
        }
    }

    public void startSampleAudio() {
        if (mAudioTalker != null) {
            mAudioTalker.startSampleAudio();
        }
    }

    /**
     * Maps the codes 1, 2 and 4 to 7, 14 and 22. Any other value falls back to 7, the same as 1.
     */
    public int transferEncode(int encode) {
        int trfEncode;
        switch (encode) {
            case 1:
                trfEncode = 7;
                break;
            case 2:
                trfEncode = 14;
                break;
            case 4:
                trfEncode = 22;
                break;
            default:
                trfEncode = 7;
        }
        return trfEncode;
    }

    public LoginHandle getLoginHandle() {
        return mLoginHandle;
    }


}
