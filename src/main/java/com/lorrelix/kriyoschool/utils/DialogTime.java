/*
 * Shows a dialog of three number pickers for a 12-hour time and converts the choice to a 24-hour
 * hour on Done. The constructor only stores the starting time. onCreate lays out the window, sets
 * each picker's range and starting value, and wires the buttons. formatTime turns the result into
 * display text before the listener receives both forms. A listener must be set through
 * setTimePickerLisner before Done for anything to be reported; Cancel only closes the dialog.
 */
package com.lorrelix.kriyoschool.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.fragment.app.FragmentActivity;

import com.lorrelix.kriyoschool.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Time-of-day picker: hour (1-12), minute and AM/PM. It opens at the 12-hour time given (hour 0
 * and 12 both show as 12; meridiem 0 = AM, 1 = PM). Done reports the time first as "hh:mm a"
 * text through timeChange, then as 24-hour hour and minute through timechanged, and closes.
 */
public class DialogTime extends Dialog {

    private final int hour, minutes, meridiem;
    private TimeChangeLisner timeChangeLisner;

    /**
     * The last argument is accepted for the callers' sake; every caller passes 0.
     */
    public DialogTime(FragmentActivity activity, int hour, int minutes, int meridiem, int type) {
        super(activity);
        this.hour = hour;
        this.minutes = minutes;
        this.meridiem = meridiem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        // Assigning flags replaces the window's previous flags with the dim flag alone, which
        // turns on the 0.7 dim set above.
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        final NumberPicker hourPicker = findViewById(R.id.hour_picker);
        final NumberPicker minutePicker = findViewById(R.id.minute_picker);
        final NumberPicker meridiemPicker = findViewById(R.id.meridiem_picker);
        Button cancel = findViewById(R.id.cancel_btn);
        Button done = findViewById(R.id.done_btn);

        hourPicker.setMinValue(1);
        hourPicker.setMaxValue(12);
        // Hour 0 and hour 12 both map to 12, and a 24-hour value such as 15 shows as 3, leaving
        // AM/PM to the third picker.
        hourPicker.setValue(hour % 12 == 0 ? 12 : hour % 12);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(value -> String.format(Locale.US, "%02d", value));
        minutePicker.setValue(minutes);
        meridiemPicker.setMinValue(0);
        meridiemPicker.setMaxValue(1);
        meridiemPicker.setDisplayedValues(new String[]{"AM", "PM"});
        // Any meridiem other than 1 opens at AM.
        meridiemPicker.setValue(meridiem == 1 ? 1 : 0);

        cancel.setOnClickListener(v -> dismiss());
        done.setOnClickListener(v -> {
            // Converts 12-hour to 24-hour: 12 AM gives 12 % 12 + 0 = 0, 12 PM gives 0 + 12 = 12,
            // and 2 PM gives 2 + 12 = 14.
            int hourOfDay = hourPicker.getValue() % 12 + (meridiemPicker.getValue() == 1 ? 12 : 0);
            int minute = minutePicker.getValue();
            if (timeChangeLisner != null) {
                timeChangeLisner.timeChange(formatTime(hourOfDay, minute));
                timeChangeLisner.timechanged(hourOfDay, minute);
            }
            dismiss();
        });
    }

    /** "hh:mm a" text, e.g. "02:30 PM", for a 24-hour hour and a minute. */
    static String formatTime(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Locale.US keeps the AM/PM marker and the digits in the same form on every device locale;
        // only the hour and minute set above reach the output.
        return new SimpleDateFormat("hh:mm a", Locale.US).format(calendar.getTime());
    }

    public void setTimePickerLisner(TimeChangeLisner listener) {
        this.timeChangeLisner = listener;
    }

    public interface TimeChangeLisner {
        void timechanged(int hour, int minute);

        void timeChange(String time);
    }
}
