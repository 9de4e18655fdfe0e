/*
 * Declares the callbacks a live-preview screen gets on top of PlayCallback: window and split
 * changes, PTZ zoom, playback speed, status and time, errors, gestures and talk events. It holds
 * only method signatures, and implementers supply all behaviour. Most methods identify the
 * affected window by an int index.
 */
package com.velvara.nas_phone.sur.preview;

import android.os.Bundle;

import com.velvara.nas_phone.sur.playcontrol.PlayCallback;
import com.mm.Api.Time;
import com.mm.uc.IWindowListener;

/**
 * 实时预览的回调接口
 */
public interface PreviewCallback extends PlayCallback {
	void onOpenEvent();

	void onChangeMenuState(boolean isPlayback, int winIndex);

	void onChangeSplit(int type);

	void onSwapCell(int currentIndex, int newIndex);

	void onClearTimeBar(int currentIndex);

	void onPTZZoomBegin(int index);

	void onPTZZoomEnd(int index, IWindowListener.ZoomType type);

	void onResumeWindowSize(int winIndex, int page, int pageCellNumber);

	void onMaximineWindowSize(int winIndex, int page, int pageCellNumber);

	/**
	 * One of the callbacks that return boolean, along with onWindowLongPressBegin, so the
	 * implementer's return value goes back to the caller.
	 */
	boolean onWindowDBClick(int winIndex, int type);

	void onError(int cmd, Bundle data);
	
	void onQueryReordFaild(int index, int code);
	
	/**
	 * Gets the current and the previous cell count and page together, so an implementer can
	 * compare the layout before and after the split change.
	 */
	void onSplitNumber(int curCellNumber, int curPage, int preCellNumber, int prePage);

	void onPlaySpeedChanged(int index, float speed);

	void onPlayStatusChanged(int index, int status);

	void onPlayerTime(int index, Time time);

    void onClickHelp(int currentIndex);
    
    void onCloseAll();
    
    boolean onWindowLongPressBegin(int index, IWindowListener.Direction dir);
    
    void onSlippingBegin(IWindowListener.Direction dir);
    
    void onSlippingEnd(IWindowListener.Direction dir);
    
    void onAutoTalkStop(long handle);
    
    void onAutoTalkFalid(long handle);
    
}
