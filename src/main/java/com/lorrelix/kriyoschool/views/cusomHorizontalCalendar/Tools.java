package com.lorrelix.kriyoschool.views.cusomHorizontalCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day strings for the horizontal calendar, in the form "dd MMM yyyy" (e.g. "05 Mar 2024"), and
 * the first and last millisecond of such a day in the device's time zone.
 */
public class Tools {

    private static final String DAY_FORMAT = "dd MMM yyyy";

    /**
     * A new formatter per call, because SimpleDateFormat is not thread-safe and a shared static
     * one could mix up concurrent calls.
     */
    private static SimpleDateFormat format() {
        return new SimpleDateFormat(DAY_FORMAT, Locale.ENGLISH);
    }

    public static String getFormattedDate(long timeInMillis) {
        return format().format(new Date(timeInMillis));
    }

    public static String getFormattedDateToday() {
        return getFormattedDate(System.currentTimeMillis());
    }

    /**
     * Midnight at the start of the given day; an unreadable day string counts as today.
     */
    public static long getStartTimeInMillis(String day) {
        Calendar calendar = Calendar.getInstance();
        try {
            // A null day makes parse throw NullPointerException, which falls back to today like an
            // unreadable string.
            calendar.setTime(format().parse(day));
        } catch (ParseException | NullPointerException e) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        // The time fields are cleared in the device's time zone, so the result is local midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The last millisecond of the given day.
     */
    public static long getEndTimeInMillis(String day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartTimeInMillis(day));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Adding a calendar day rather than 86,400,000 ms keeps days with a daylight-saving shift
        // right. For example, midnight 05 Mar becomes midnight 06 Mar, minus 1 ms is 23:59:59.999
        // on 05 Mar.
        return calendar.getTimeInMillis() - 1;
    }
}
