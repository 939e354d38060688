/*
 * Rebuilds its children on each setUpCalendar call: a calendar button first, then one view per day
 * from pastDays ago up to today. Each day view's click reports that day's Tools string. days and
 * dayViews are kept side by side by index, so updateSelection can mark the view whose string
 * equals the chosen one.
 */
package com.lorrelix.kriyoschool.views.cusomHorizontalCalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.kriyoschool.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A row of recent days ending with today, plus a calendar button. Tapping a day reports it as a
 * {@link Tools} day string; the calendar button asks the host to open a date popup.
 */
public class HorizontalCalendarView extends LinearLayout {

    public interface OnCalendarListener {
        void onDateSelected(String date);

        void onOpenDateSelectPopup();
    }

    /**
     * Shares indices with days, so dayViews.get(i) shows days.get(i).
     */
    private final List<View> dayViews = new ArrayList<>();
    private final List<String> days = new ArrayList<>();

    public HorizontalCalendarView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows today and the pastDays days before it, with selDate marked.
     */
    public void setUpCalendar(int pastDays, String selDate, final OnCalendarListener listener) {
        // Clearing both lists along with the children keeps them in step when the row is rebuilt.
        removeAllViews();
        dayViews.clear();
        days.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Added before the days, so the button comes first in the row.
        View popupButton = inflater.inflate(R.layout.horizontal_calendar_view_button, this, false);
        popupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenDateSelectPopup();
                }
            }
        });
        addView(popupButton);

        // English names keep day labels the same whatever the device locale is.
        SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.ENGLISH);
        SimpleDateFormat dayNumber = new SimpleDateFormat("dd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -pastDays);
        // Runs pastDays + 1 times. pastDays 6 shows seven days, the first six days ago and the
        // last today.
        for (int i = 0; i <= pastDays; i++) {
            // Each listener keeps its own day string, taken before the calendar moves on.
            final String day = Tools.getFormattedDate(calendar.getTimeInMillis());
            View dayView = inflater.inflate(R.layout.horizontal_calendar_view_day, this, false);
            ((TextView) dayView.findViewById(R.id.horizontal_calendar_day_name)).setText(dayName.format(calendar.getTime()));
            ((TextView) dayView.findViewById(R.id.horizontal_calendar_day_number)).setText(dayNumber.format(calendar.getTime()));
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDateSelected(day);
                    }
                }
            });
            days.add(day);
            dayViews.add(dayView);
            addView(dayView);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        updateSelection(selDate);
    }

    /**
     * Marks the given day, if it is one of the days shown.
     */
    public void updateSelection(String selDate) {
        for (int i = 0; i < dayViews.size(); i++) {
            // A match needs the same dd MMM yyyy form that Tools makes. A null or differently
            // formatted selDate marks nothing.
            dayViews.get(i).setSelected(days.get(i).equals(selDate));
        }
    }
}
