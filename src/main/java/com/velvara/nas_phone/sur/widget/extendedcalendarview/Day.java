package com.velvara.nas_phone.sur.widget.extendedcalendarview;

/**
 * One day of the month shown by ExtendedCalendarView. The month counts from 0 (January), as
 * java.util.Calendar and Date.setMonth do.
 */
public class Day {

    private final int mYear;
    private final int mMonth;
    private final int mDay;

    public Day(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }
}
