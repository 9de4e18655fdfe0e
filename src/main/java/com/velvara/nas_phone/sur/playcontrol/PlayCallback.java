package com.velvara.nas_phone.sur.playcontrol;

/**
 * Player events reported to the hosting screen. Most calls name the window through winCell.
 */
public interface PlayCallback {

    void onWindowSelected(int winCell);

    void onStreamStartRequest(int winCell);

    void onStreamPlayed(int winCell);

    void onMoveWindowBegin(int winCell);

    boolean onMoveWindowEnd(int winCell, float posX, float posY);

    void onMovingWindow(int winCell, float posX, float posY);

    void onAudioChange(boolean audioOn);

    void onOpenDeviceList(int pageIndex);
    //滑动时的回调
    void onPageChange(int selectedIndex, int oldPageIndex, int newPageIndex);
    //选择框改变时的回调
    void onSelectWinIndexChange(int pageIndex, int selectedIndex);

    void onDisConnect(String sdkVer, int failTime, int errorNum);

    void onRecordResult(int result, boolean isStart, int winCell);
    //录像停止之后的回调
    void onRecordStop(int result, int winCell);

    void onSnapResult(boolean result, int winCell);

    void onPlayerResult(int result, int winCell, int code);

    void onReflash(int winCell);
}
