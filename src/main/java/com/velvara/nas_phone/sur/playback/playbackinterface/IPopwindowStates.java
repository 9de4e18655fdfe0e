/*
 * Callbacks that show the start or end calendar or time picker, each given a date, and that
 * dismiss either pop-up.
 */
package com.velvara.nas_phone.sur.playback.playbackinterface;

import java.util.Date;

public interface IPopwindowStates {
    public void onShowStartCalendar(Date date);

    public void onShowEndCalendar(Date date);

    public void onShowStartTimepicker(Date date);

    public void onShowEndTimepicker(Date date);

    public void onDismissTimePicker();

    public void onDismissCalendar();

}
