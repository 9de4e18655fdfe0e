package com.velvara.nas_phone.sur.playcontrol;

/**
 * Callback interface for play-window events, covering selection, dragging, paging, stream start,
 * audio, recording, snapshots, player results and disconnects. Most callbacks carry the index of
 * the window involved.
 */
public interface PlayCallback {

    void onWindowSelected(int winCell);

    void onStreamStartRequest(int winCell);

    void onStreamPlayed(int winCell);

    void onMoveWindowBegin(int winCell);

    /**
     * The only callback that returns a value. It reports the implementer's answer for a drag that
     * ended at posX, posY.
     */
    boolean onMoveWindowEnd(int winCell, float posX, float posY);

    void onMovingWindow(int winCell, float posX, float posY);

    void onAudioChange(boolean audioOn);

    void onOpenDeviceList(int winIndex);
    //滑动时的回调
    void onPageChange(int newPage, int prePage, int pageCount);
    //选择框改变时的回调
    void onSelectWinIndexChange(int newWinIndex, int oldWinIndex);

    void onDisConnect(String devIp, int devPort, int deviceId);

    void onRecordResult(int winIndex, boolean success, int messageResId);
    //录像停止之后的回调
    void onRecordStop(int winIndex, int error);

    void onSnapResult(boolean success, int messageResId);

    void onPlayerResult(int winIndex, int code, int type);

    void onReflash(int winCell);
}
