/*
 * A fixed-size pop-up with a 24-hour time picker and confirm and cancel buttons. setSelectedDate
 * keeps a Date and moves the picker to its hour and minute. Each picker change then writes the new
 * hour and minute into that Date and leaves its day as it was. Confirm hands the Date to the
 * listener, while cancel only dismisses.
 */
package com.velvara.nas_phone.sur.playbackview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.velvara.nas_phone.R;
import com.mm.logic.utility.TimeUtils;

import java.util.Date;

public class TimePickerPopupWindow extends PopupWindow implements View.OnClickListener,
                                                       TimePicker.OnTimeChangedListener {
    public interface onTimeChanedListener {
        public void onTimePickerConform(Date selected);
    }

    private TimePicker mTimePicker;
    private Date mSelectedDate;

    private View mConformBtn;
    private View mCancelBtn;

    private onTimeChanedListener mListener;

    public TimePickerPopupWindow(Context context, int w, int h) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.timepicker_pop_layout, null);
        this.setWidth(w);
        this.setHeight(h);
        this.setOutsideTouchable(false);
        initViewElement(view);
        this.setContentView(view);
    }

    private void initViewElement(View view) {
        mTimePicker = (TimePicker) view.findViewById(R.id.timepicker);
        mTimePicker.setOnTimeChangedListener(this);
        mTimePicker.setIs24HourView(true);

        mConformBtn = view.findViewById(R.id.conform);
        mConformBtn.setOnClickListener(this);

        mCancelBtn = view.findViewById(R.id.cancel);
        mCancelBtn.setOnClickListener(this);
    }

    public void setSelectedDate(Date selected) {
        mSelectedDate = TimeUtils.clonDate(selected);
        // mSelectedDate is set first, so if moving the picker fires onTimeChanged, it writes the
        // same hour and minute back. A null argument throws NullPointerException here.
        mTimePicker.setCurrentHour(selected.getHours());
        mTimePicker.setCurrentMinute(selected.getMinutes());
    }

    public void setOnStatueChangeListener(onTimeChanedListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conform:
                if (mListener != null) {
                    // The listener gets the internal Date object, not a copy, and it is null if
                    // setSelectedDate never ran.
                    mListener.onTimePickerConform(mSelectedDate);
                }
                break;

            case R.id.cancel:
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Changes made before setSelectedDate are dropped.
        if (mSelectedDate != null) {
            // Seconds and milliseconds keep their earlier values, so 09:15:42 moved to 21:30
            // becomes 21:30:42.
            mSelectedDate.setHours(hourOfDay);
            mSelectedDate.setMinutes(minute);
        }
    }
}
