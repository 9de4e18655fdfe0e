/*
 * Converts between Date, Calendar, formatted strings and the SDK's NET_TIME, and orders NET_TIME
 * values. String2NetTime parses text into a Date, places it in a default-zone Calendar and hands
 * it to Calendar2NetTime, which copies the fields out with the month shifted to 1..12.
 */
package com.mm.logic.utility;

import com.company.NetSDK.NET_TIME;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers and the conversion to the SDK's NET_TIME (month 1..12).
 */
public class TimeUtils {

    /**
     * Negative, 0 or positive as first is before, equal to or after second.
     */
    public static int compareNetTime(NET_TIME first, NET_TIME second) {
        // Fields go from most to least significant, so the first differing one decides. With equal
        // years and months 5 against 4, the result is 1 without the day being looked at.
        int[] a = {first.dwYear, first.dwMonth, first.dwDay, first.dwHour, first.dwMinute, first.dwSecond};
        int[] b = {second.dwYear, second.dwMonth, second.dwDay, second.dwHour, second.dwMinute, second.dwSecond};
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return a[i] < b[i] ? -1 : 1;
            }
        }
        return 0;
    }

    public static String Date2String(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /**
     * Null when the text does not match the format.
     */
    public static NET_TIME String2NetTime(String time, String format) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(format, Locale.US).parse(time));
            return Calendar2NetTime(calendar);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static NET_TIME Calendar2NetTime(Calendar calendar) {
        NET_TIME netTime = new NET_TIME();
        netTime.dwYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January's 0 becomes 1 and December's 11 becomes 12.
        netTime.dwMonth = calendar.get(Calendar.MONTH) + 1;
        netTime.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        netTime.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        netTime.dwMinute = calendar.get(Calendar.MINUTE);
        netTime.dwSecond = calendar.get(Calendar.SECOND);
        return netTime;
    }

    /**
     * A new Date moved by amount units of the Calendar field.
     */
    public static Date addDate(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries into larger fields, so adding 1 to DAY_OF_MONTH on the 31st of a
        // 31-day month gives the 1st of the next month.
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date clonDate(Date date) {
        return date == null ? null : new Date(date.getTime());
    }
}
