package com.lorrelix.kriyoschool.dateandtimepicker;

import java.util.Date;

/**
 * Told what the user did in a {@link SlideDateTimePicker}.
 */
public interface SlideDateTimeListener {

    /**
     * The user confirmed; the date holds the picked day and time.
     */
    void onDateTimeSet(Date date);

    void onDateTimeCancel();
}
