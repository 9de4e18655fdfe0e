/*
 * Turns headset and media-button presses into play/pause, next and previous calls on a listener.
 * onReceive counts hook-button releases in a static counter, and the first release schedules a
 * task one second later on a shared static Timer. That task reads and clears the count and maps 1
 * press to playOrPause, 2 to playNext, and 3 or more to playPrevious. Next and previous keys call
 * the listener at once. The counter, listener and timer are static, so the instance the system
 * creates for a broadcast sees state set through another instance.
 */
package com.velvara.nas_phone.music.media;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.velvara.nas_phone.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Broadcast receiver for headset button control.
 */

public class HeadSetButtonReceiver extends BroadcastReceiver {
    /**
     * Only the Context constructor sets this, and both the register and unregister methods use it.
     */
    private Context mContext;
    /**
     * Counts hook releases since the last timer task ran; it is read and changed only while
     * holding the class lock.
     */
    private static int clickCount = 0;
    /**
     * Static so that the receiver instance the system creates for each broadcast reaches the
     * listener set on another instance.
     */
    private static OnHeadsetListener headsetListener;
    /**
     * Shared by all instances; unregisterHeadsetReceiver cancels it and sets it to null, and
     * registerHeadsetReceiver makes a new one, because a cancelled Timer rejects new tasks.
     */
    private static Timer timer = new Timer();

    public interface OnHeadsetListener {
        void playOrPause();

        void playNext();

        void playPrevious();
    }

    /**
     * The system can use this constructor to create the receiver for a broadcast; mContext stays
     * null here.
     */
    public HeadSetButtonReceiver() {
        LogUtil.d(HeadSetButtonReceiver.class, "HeadSetButtonReceiver is enter");
    }

    /**
     * Registers at once, so creating this instance is enough to start receiving media-button
     * events.
     */
    public HeadSetButtonReceiver(Context context) {
        mContext = context;
        registerHeadsetReceiver();
        LogUtil.d(HeadSetButtonReceiver.class, "HeadSetButtonReceiver context is enter");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(HeadSetButtonReceiver.class, intent.getAction() + "--");
        if ((Intent.ACTION_MEDIA_BUTTON).equals(intent.getAction())) {
            KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent == null) {
                return;
            }
            LogUtil.d(HeadSetButtonReceiver.class, "action:" + intent.getAction() + "--" + "keycode:" + keyEvent.getKeyCode() + "--" + keyEvent.getAction());
            // Only releases (ACTION_UP) are handled, so a press, which also sends a down event, is
            // counted once.
            if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                int count;
                synchronized (HeadSetButtonReceiver.class) {
                    // Incrementing under the class lock keeps this in step with the timer task,
                    // which reads and clears the count on the Timer thread.
                    count = ++clickCount;
                }
                LogUtil.d(HeadSetButtonReceiver.class, "clickCount:" + count);
                // Only the first press of a burst schedules a task; later presses within the
                // second only raise the count. For example, three quick presses give one task that
                // sees 3.
                if (count == 1) {
                    HeadsetTimerTask headsetTimerTask = new HeadsetTimerTask();
                    // timer is null between unregisterHeadsetReceiver and the next
                    // registerHeadsetReceiver.
                    if (timer != null) {
                        timer.schedule(headsetTimerTask, 1000);
                    }
                }
            } else if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (headsetListener != null) {
                    headsetListener.playNext();
                }
            } else if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (headsetListener != null) {
                    headsetListener.playPrevious();
                }
            }
        }
    }

    /**
     * Runs on the Timer's background thread, so the listener methods it calls run off the main
     * thread.
     */
    class HeadsetTimerTask extends TimerTask {

        @Override
        public void run() {
            try {
                int count;
                // Reading and zeroing under one lock means a press that arrives now either joins
                // this count or starts a new burst at 1.
                synchronized (HeadSetButtonReceiver.class) {
                    count = clickCount;
                    clickCount = 0;
                }
                LogUtil.d(HeadSetButtonReceiver.class, "headsetListener:" + headsetListener + "--clickCount:" + count);
                if (count == 1) {
                    if (headsetListener != null) {
                        headsetListener.playOrPause();
                    }
                } else if (count == 2) {
                    if (headsetListener != null) {
                        headsetListener.playNext();
                    }
                } else if (count >= 3) {
                    if (headsetListener != null) {
                        headsetListener.playPrevious();
                    }
                }
                // The count is reset before any listener runs, so the next burst starts fresh.
            } catch (Exception e) {
                // Catching here keeps a listener exception from ending the Timer thread, which
                // would stop every later task.
                e.printStackTrace();
            }
        }
    }

    public void setOnHeadsetListener(OnHeadsetListener newHeadsetListener) {
        LogUtil.d(HeadSetButtonReceiver.class, "newHeadsetListener:" + newHeadsetListener);
        // Writes the static field, so this replaces the listener for every instance of the
        // receiver.
        this.headsetListener = newHeadsetListener;
        LogUtil.d(HeadSetButtonReceiver.class, "headsetListener:" + headsetListener);
    }

    /**
     * Registers this receiver for media button events.
     */
    public void registerHeadsetReceiver() {
        LogUtil.d(HeadSetButtonReceiver.class, "registerHeadsetReceiver is enter");
        if (timer == null) {
            timer = new Timer();
        }
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Registers by component name, so the system sends events to a receiver instance it
        // creates rather than to this object.
        ComponentName name = new ComponentName(mContext.getPackageName(), HeadSetButtonReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(name);
    }

    /**
     * Unregisters this receiver from media button events and stops the timer.
     */
    public void unregisterHeadsetReceiver() {
        LogUtil.d(HeadSetButtonReceiver.class, "unregisterHeadsetReceiver is enter");
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        ComponentName name = new ComponentName(mContext.getPackageName(), HeadSetButtonReceiver.class.getName());
        audioManager.unregisterMediaButtonEventReceiver(name);
        if (timer != null) {
            // Cancelling also discards a count task that is still waiting.
            timer.cancel();
            // Setting it to null lets registerHeadsetReceiver create a fresh Timer.
            timer = null;
        }
    }
}
