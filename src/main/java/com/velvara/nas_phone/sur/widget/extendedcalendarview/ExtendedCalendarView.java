/*
 * Builds its whole layout in code: a header row, a week-day row and a seven-column GridView,
 * stacked vertically in the order they are added. mMonth is the state shared by the header arrows,
 * the title and DayAdapter. Every change to it goes through showMonth, which retitles the header
 * and makes the grid recount and redraw. A tapped day is kept in mSelected and compared by year,
 * month and day, so it is marked again when the user pages away and back.
 */
package com.velvara.nas_phone.sur.widget.extendedcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvara.nas_phone.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month of days to pick from: the month and arrows to the previous and next month on top, the
 * week days below, then the days. It opens on the current month; a tapped day is marked and
 * handed to the OnDayClickListener.
 */
public class ExtendedCalendarView extends LinearLayout {

    public interface OnDayClickListener {
        void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);
    }

    /** The first day of the shown month. */
    private final Calendar mMonth = Calendar.getInstance();
    /**
     * Null until a day is tapped. It survives month changes and is marked only while its month is
     * shown.
     */
    private Day mSelected;
    private OnDayClickListener mListener;
    private TextView mTitle;
    private DayAdapter mAdapter;

    public ExtendedCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Pinning the 1st makes DAY_OF_WEEK give the weekday of the 1st, which blanks() needs. It
        // also keeps add(MONTH) from clamping, since a 31st moved one month on would land on the
        // last day of a shorter month.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        initHeader(context);
        initWeekDays(context);
        GridView grid = new GridView(context);
        // Seven columns match the seven week-day names, so each day falls under its weekday.
        grid.setNumColumns(7);
        mAdapter = new DayAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Day day = mAdapter.getItem(position);
                // The blank cells before the 1st are no day.
                if (day == null) {
                    return;
                }
                mSelected = day;
                // Redrawing unmarks the previous day and marks the new one.
                mAdapter.notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onDayClicked(parent, view, position, id, day);
                }
            }
        });
        // A height of 0 with weight 1 gives the grid all the height left under the header and week
        // rows.
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Must run after initHeader, because it writes to mTitle.
        showMonth();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        mListener = listener;
    }

    private void initHeader(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView prev = cell(context, "<");
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls the year as well, so stepping back from January shows
                // December of the year before.
                mMonth.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        mTitle = cell(context, "");
        TextView next = cell(context, ">");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMonth.add(Calendar.MONTH, 1);
                showMonth();
            }
        });
        // 40 dp in pixels, e.g. 80 px at density 2.0. The arrows are square cells of this size.
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        header.addView(prev, new LayoutParams(height, height));
        header.addView(mTitle, new LayoutParams(0, height, 1));
        header.addView(next, new LayoutParams(height, height));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void initWeekDays(Context context) {
        LinearLayout week = new LinearLayout(context);
        // The array is indexed by the Calendar constants SUNDAY (1) through SATURDAY (7), so i
        // from 0 to 6 picks Sunday to Saturday.
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView name = cell(context, names[Calendar.SUNDAY + i]);
            name.setTextColor(getResources().getColor(R.color.common_title_unselect));
            week.addView(name, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(week, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView cell(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        return view;
    }

    private void showMonth() {
        // "MMMM yyyy" gives the full month name and the year in the default locale.
        mTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(mMonth.getTime()));
        mAdapter.notifyDataSetChanged();
    }

    /** The days of mMonth, after one blank cell per week day before the 1st (weeks start on Sunday). */
    private class DayAdapter extends BaseAdapter {

        private int blanks() {
            // DAY_OF_WEEK of the 1st minus SUNDAY, e.g. a 1st on Wednesday (4) gives 3 blank
            // cells.
            return mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        }

        @Override
        public int getCount() {
            // E.g. 3 blanks plus a 30-day month gives 33 cells, with the last week left short.
            return blanks() + mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        @Override
        public Day getItem(int position) {
            // With 3 blanks, positions 0 to 2 give day values below 1 and return null, and
            // position 3 gives day 1.
            int day = position - blanks() + 1;
            return day < 1 ? null : new Day(mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH), day);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is; every field that differs between cells is set again
            // below.
            TextView view = convertView != null ? (TextView) convertView : cell(parent.getContext(), "");
            view.setMinHeight((int) (36 * getResources().getDisplayMetrics().density));
            Day day = getItem(position);
            // Each getItem call makes a new Day, so the selection is matched field by field rather
            // than by identity.
            boolean selected = day != null && mSelected != null && day.getYear() == mSelected.getYear()
                    && day.getMonth() == mSelected.getMonth() && day.getDay() == mSelected.getDay();
            view.setText(day == null ? "" : String.valueOf(day.getDay()));
            // Both colors are set in each branch, so a recycled cell never keeps the marking of
            // the day it showed before.
            view.setBackgroundColor(selected ? getResources().getColor(R.color.common_title) : Color.TRANSPARENT);
            view.setTextColor(selected ? Color.WHITE : Color.BLACK);
            return view;
        }
    }
}
