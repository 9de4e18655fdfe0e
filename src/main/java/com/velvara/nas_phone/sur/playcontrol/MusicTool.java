/*
 * Plays short sounds through one SoundPool owned by a lazily created singleton. Callers register
 * resources with SetRes under an index, then call playSound with that index. stopSound stops the
 * last stream and tears down both the pool and the singleton. The next get() therefore builds a
 * fresh instance, which needs SetRes again.
 */
package com.velvara.nas_phone.sur.playcontrol;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.velvara.nas_phone.main.NasApplication;

import java.util.HashMap;

public class MusicTool {
    private SoundPool soundPool;
    HashMap<Integer, Integer> soundMap;
    /**
     * Id of the most recently loaded sample, -1 until SetRes runs. clear unloads only this id
     * before releasing the whole pool.
     */
    private int loadId = -1;
    int streamId;
    public boolean isPlay = false;
    private Context mContext;
    private static MusicTool _instance;

    public MusicTool(Context c) {
        mContext = c;
        initSound(c);
    }

    /**
     * Uses the same class lock as the reset block in clear, so creating the instance and resetting
     * it cannot interleave.
     */
    public static synchronized MusicTool get() {
        if (_instance == null) {
            _instance = new MusicTool(NasApplication.getInstance());
        }
        return _instance;
    }

    /*
     * 简化SoundPool构造函数
     */
    private void initSound(Context c) {
        // 参数一：作用就是说你能够同时播放多少音频文件，maxStreams这个参数，如果我们只是为游戏来播放音频文件的话，把这个设置大了没有好处，同时播放大量的音频文件浪费内存资源，常规：5或10。
        // 参数二：声音类型 音频流
        // 参数三：采样转换质量
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5); // 第一个参数是可以支持的声音数量,这里为10个
        // 把资源文件中的声音加载出来，并且给他编一个号码。
        soundMap = new HashMap<Integer, Integer>();

    }

    public void SetRes(int index, int resid) {
        // SoundPool loads samples asynchronously, so playing a sample before its load completes
        // can produce no sound.
        loadId = soundPool.load(mContext, resid, 1);
        soundMap.put(index, loadId);
    }

    /**
     * 播放声音。
     */
    public void playSound(int sound, int loop) {
        Log.d("aaaa", "5555");
        AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        float volumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        float audioCurrentVolume = volumeMax;
        // The current volume is set equal to the maximum, so the ratio is always 1.0 and both
        // channels play at full volume.
        float volumnRatio = audioCurrentVolume / volumeMax;
        // An index never registered with SetRes makes soundMap.get return null, and unboxing that
        // null throws. A loop value of -1 repeats forever, and 0 plays once.
        streamId = soundPool.play(soundMap.get(sound), volumnRatio, volumnRatio, 1, loop, 1f);
        isPlay = true;
    }

    /**
     * The sound argument is ignored. Only the stream started by the last playSound is paused.
     */
    public void pauseSound(int sound) {
        soundPool.pause(streamId);
    }

    /**
     * Acts only after playSound has run. Afterwards the pool is released, so this instance cannot
     * play again.
     */
    public void stopSound(int sound) {
        if (isPlay) {
            soundPool.stop(streamId);
            clear();
            isPlay = false;
        }

    }

    public void clear() {
        if (loadId != -1) {
            soundPool.unload(loadId);
        }
        soundPool.release();
        soundPool = null;
        soundMap.clear();
        soundMap = null;
        // Resets the singleton only when it is this instance, so an older instance cannot clear a
        // newer one.
        synchronized (MusicTool.class) {
            if (_instance == this) {
                _instance = null;
            }
        }
    }
}
