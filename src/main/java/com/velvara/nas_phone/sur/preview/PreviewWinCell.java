/*
 * Mutable holder for one preview window's state: whether it opened, is a door unit, is in playback
 * or is talking. A new instance starts with all four flags false, and plain getters and setters
 * change them one at a time.
 */
package com.velvara.nas_phone.sur.preview;

public class PreviewWinCell {
	/** 当前窗口是否已成功打开 */
	private boolean isPlaySuccess;
	/** 当前窗口是否门口机 */
	private boolean isVTO;
	/** 当前窗口是否处于回放状态 */
	private boolean isPlayBack;
	/**
	 * Talk flag for the window, kept apart from the play and playback flags so any combination can
	 * be set.
	 */
	private boolean isTalking;

	public PreviewWinCell() {
		isPlaySuccess = false;
		isVTO = false;
		isPlayBack = false;
		isTalking = false;
	}

	public boolean isPlaySuccess() {
		return isPlaySuccess;
	}

	public void setPlaySuccess(boolean isPlaySuccess) {
		this.isPlaySuccess = isPlaySuccess;
	}

	public boolean isVTO() {
		return isVTO;
	}

	public void setVTO(boolean isVTO) {
		this.isVTO = isVTO;
	}

	public boolean isPlayBack() {
		return isPlayBack;
	}

	public void setPlayBack(boolean isPlayBack) {
		this.isPlayBack = isPlayBack;
	}

	public boolean isTalking() {
		return isTalking;
	}

	public void setTalking(boolean isTalking) {
		this.isTalking = isTalking;
	}
}
