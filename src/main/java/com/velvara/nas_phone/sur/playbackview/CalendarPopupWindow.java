/*
 * A fixed-size pop-up with a calendar and confirm and cancel buttons. setSelectedDate seeds an
 * internal Date. Each tapped day then overwrites that Date's year, month and day but keeps its
 * time of day. Confirm hands the Date to the listener without dismissing the window, while cancel
 * only dismisses it.
 */
package com.velvara.nas_phone.sur.playbackview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.sur.widget.extendedcalendarview.Day;
import com.velvara.nas_phone.sur.widget.extendedcalendarview.ExtendedCalendarView;
import com.mm.logic.utility.TimeUtils;

import java.util.Date;

public class CalendarPopupWindow extends PopupWindow implements View.OnClickListener,
                                                     ExtendedCalendarView.OnDayClickListener {
    public interface onStatueChanedListener {
        public void onCalendarConform(Date selected);
    }

    private ExtendedCalendarView mCalendarView;
    private Date mSelectedDate;

    private View mConformBtn;
    private View mCancelBtn;

    private onStatueChanedListener mListener;

    public CalendarPopupWindow(Context context, int w, int h) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.calendar_pop_layout, null);
        this.setWidth(w);
        this.setHeight(h);
        this.setOutsideTouchable(false);
        initViewElement(view);
        this.setContentView(view);
    }

    private void initViewElement(View view) {
        mCalendarView = (ExtendedCalendarView) view.findViewById(R.id.calendar);
        mCalendarView.setOnDayClickListener(this);

        mConformBtn = view.findViewById(R.id.conform);
        mConformBtn.setOnClickListener(this);

        mCancelBtn = view.findViewById(R.id.cancel);
        mCancelBtn.setOnClickListener(this);
    }

    public void setSelectedDate(Date selected) {
        // Must be called before any day is tapped, because onDayClicked writes into mSelectedDate
        // with no null check.
        mSelectedDate = TimeUtils.clonDate(selected);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.conform:
                if (mListener != null) {
                    // The listener gets the internal Date object itself, so later day taps in this
                    // window still change what it holds; it is null if setSelectedDate never ran.
                    mListener.onCalendarConform(mSelectedDate);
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
    public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day) {
        // Date years count from 1900, so a Day year Y is stored as Y - 1900. Day's month goes
        // straight to setMonth, which counts January as 0. Hours, minutes and seconds are left as
        // they were.
        mSelectedDate.setYear(day.getYear() - 1900);
        mSelectedDate.setMonth(day.getMonth());
        mSelectedDate.setDate(day.getDay());
    }

    public void setOnStatueChangeListener(onStatueChanedListener listener) {
        this.mListener = listener;
    }
}
