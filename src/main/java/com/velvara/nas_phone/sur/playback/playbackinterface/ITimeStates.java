/*
 * Callbacks that report changes to the start or end date or time, and an invalid choice as a
 * resource id.
 */
package com.velvara.nas_phone.sur.playback.playbackinterface;

import java.util.Date;

public interface ITimeStates {
    public void onStartTimeChanged(Date date);

    public void onStartDateChanged(Date date);

    public void onEndTimeChanged(Date date);

    public void onEndDateChanged(Date date);

    public void onInvalid(int resid);
}
