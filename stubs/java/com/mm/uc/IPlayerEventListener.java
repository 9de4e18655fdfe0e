// Stand-in for the vendor renderer's player listener (com.mm.uc.IPlayerEventListener): what the
// player of each window reports. Declares only methods that sur.playcontrol.PlayWindowControl
// defines. Window indexes of a brother (playback) player are its brother index plus the window.
package com.mm.uc;

import com.mm.Api.Time;

public interface IPlayerEventListener {

    /** The window starts to open its camera. */
    void onStreamStartRequest(int winIndex);

    /** code 0 when the device login succeeded, else the login error. */
    void onLoginResult(int winIndex, int code);

    /** code 1: opened; else the error. type 0: the open; 1: a stream that was playing broke off. */
    void onPlayerResult(int winIndex, int code, int type);

    /** The first picture is shown. */
    void onStreamPlayed(int winIndex);

    void onResolutionChanged(int winIndex, int w, int h, int fps);

    void onStreamSpeed(int nWinIndex, int nSpeed);

    void onReceiveData(int nWinIndex, int nReceiveLength);

    void onFrameLost(int nWinIndex);

    void onNetworkDisconnected(int nWinIndex);

    /** error 0: stopped by the app; else the recording ended by itself (no space). */
    void onRecordStop(int winIndex, int error);

    /** A file camera's first and last time. */
    void onFileTime(int nWinIndex, Time startTime, Time endTime);

    void onPlayerTime(int nWinIndex, Time playTime);

    void onPlayFinished(int nWinIndex);

    /** The file can't be played. */
    void onBadFile(int nWinIndex);

    void notifyStop(int nResult);
}
