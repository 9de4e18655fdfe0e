/*
 * Holds per-window playback view state behind plain getters and setters: a float current position,
 * the record files, an integer time-bar scale, a start date and a float current scale. Position
 * starts at 0 and both scales start at 1. The file list and date stay null until they are set.
 * Setters store the references they are given.
 */
package com.velvara.nas_phone.sur.playback;

import com.company.NetSDK.NET_RECORDFILE_INFO;

import java.util.Date;
import java.util.List;

public class PlaybackWinCell {

    private float mCurPos = 0;
    private List<NET_RECORDFILE_INFO> mRecordfiles;
    private int mTimeBarScale = 1;
    private Date mStartDate;
    private float mCurScale = 1.0f;

    public float getCurPos() {
        return mCurPos;
    }

    public void setCurPos(float mCurPos) {
        this.mCurPos = mCurPos;
    }

    public List<NET_RECORDFILE_INFO> getRecordfiles() {
        return mRecordfiles;
    }

    public void setRecordfiles(List<NET_RECORDFILE_INFO> mRecordfiles) {
        this.mRecordfiles = mRecordfiles;
    }

    public int getmTimeBarScale() {
        return mTimeBarScale;
    }

    public void setmTimeBarScale(int mTimeBarScale) {
        this.mTimeBarScale = mTimeBarScale;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public void setStartDate(Date startTime) {
        this.mStartDate = startTime;
    }

    public float getmCurScale() {
        return mCurScale;
    }

    public void setmCurScale(float mCurScale) {
        this.mCurScale = mCurScale;
    }

}
