/*
 * Keeps the chosen start and end times for a playback search and passes user actions on to three
 * optional listeners. One listener takes time changes and errors, one shows and dismisses the
 * calendar and time-picker pop-ups, and one opens a channel. Picking a start date stores it and
 * then asks for the start time picker. Picking an end date only forwards a copy to the end time
 * picker, so the end time is stored only once its time is chosen. Each listener call is skipped
 * while that listener is unset.
 */
package com.velvara.nas_phone.sur.playback;

import android.view.View;
import android.widget.ExpandableListView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.sur.playback.playbackinterface.IOpenChannel;
import com.velvara.nas_phone.sur.playback.playbackinterface.IPopwindowStates;
import com.velvara.nas_phone.sur.playback.playbackinterface.ITimeStates;
import com.mm.db.Channel;
import com.mm.logic.utility.TimeUtils;

import java.util.Date;

public class PlaybackTabController {
    public static final int TYPE_START = 1;
    public static final int TYPE_End = 2;

    private ITimeStates mITimeStates;
    private IPopwindowStates mIPopwindowStates;
    private IOpenChannel mIOpenChannel;

    private Date mStartTime;
    private Date mEndTime;

    public void setITimeStates(ITimeStates iTimeStates) {
        mITimeStates = iTimeStates;
    }

    public void setIPopwindowStates(IPopwindowStates iPopwindowStates) {
        mIPopwindowStates = iPopwindowStates;
    }

    public void setIOpenChannel(IOpenChannel iOpenChannel) {
        mIOpenChannel = iOpenChannel;
    }

    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(Date endTime) {
        mEndTime = endTime;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    /**
     * Any type other than TYPE_START opens the end calendar, not only TYPE_End.
     */
    public void showCalendarPopwindow(int type) {
        if (mIPopwindowStates != null) {
            if (type == TYPE_START) {
                mIPopwindowStates.onShowStartCalendar(mStartTime);
            } else {
                mIPopwindowStates.onShowEndCalendar(mEndTime);
            }
        }
    }

    public void selectStartDate(Date date) {
        mStartTime = TimeUtils.clonDate(date);
        if (mITimeStates != null) {
            mITimeStates.onStartTimeChanged(mStartTime);
        }
        if (mIPopwindowStates != null) {
            mIPopwindowStates.onShowStartTimepicker(mStartTime);
            mIPopwindowStates.onDismissCalendar();
        }
    }

    public void selectEndDate(Date date) {
        if (mIPopwindowStates != null) {
            // The end date is not stored here; mEndTime changes only in selectEndTime.
            mIPopwindowStates.onShowEndTimepicker(TimeUtils.clonDate(date));
            mIPopwindowStates.onDismissCalendar();
        }
    }

    public void selectStartTime(Date date, String resource) {
        mStartTime = TimeUtils.clonDate(date);
        if (mITimeStates != null) {
            mITimeStates.onStartTimeChanged(mStartTime);
        }
        if (mIPopwindowStates != null) {
            mIPopwindowStates.onDismissTimePicker();
        }
    }

    public void selectEndTime(Date date, String resource) {
        mEndTime = TimeUtils.clonDate(date);
        if (mITimeStates != null) {
            mITimeStates.onEndDateChanged(mEndTime);
        }
        if (mIPopwindowStates != null) {
            mIPopwindowStates.onDismissTimePicker();
        }
    }

    public void clickItem(ExpandableListView parent, View v, int groupPosition, int childPosition,
            long id) {
        // The adapter's child at this group and child position must be a Channel, or the cast
        // throws ClassCastException.
        Channel channel =
                (Channel) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

        if (mIOpenChannel != null) {
            // Passes the current times as they stand; they are not checked here, since
            // validEndTime is a separate call.
            mIOpenChannel.openChannel(channel, mStartTime, mEndTime);
        }
    }

    /**
     * Returns true when the start is before the end and the span fits the limit. The exact string
     * "playpitcure" selects the 600-second picture limit; any other value, null included, selects
     * the 259200-second limit. The span is cut to whole seconds before the strictly-greater test,
     * so a span of 600999 ms counts as 600 and passes the picture limit, while 601000 ms fails.
     * Throws NullPointerException if either time is unset.
     */
    public boolean validEndTime(String resoure) {
        // Zero means no error; any other value is a string resource id.
        int error = 0;
        boolean isPicture = "playpitcure".equals(resoure);
        if (mStartTime.compareTo(mEndTime) >= 0) {
            error = R.string.playback_time_invalid;
        } else if (isPicture) {
            // picture playback: at most 10 minutes
            if ((mEndTime.getTime() - mStartTime.getTime()) / 1000L > 600L) {
                error = R.string.pb_picture_time_invalid;
            }
        } else if (!isPicture) {
            // video playback: at most 3 days
            if ((mEndTime.getTime() - mStartTime.getTime()) / 1000L > 259200L) {
                error = R.string.playback_time_too_long;
            }
        }

        if (error == 0) {
            return true;
        }

        // False is returned whether or not a listener is there to hear the error.
        if (mITimeStates != null) {
            mITimeStates.onInvalid(error);
        }
        return false;
    }
}
