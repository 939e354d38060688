/*
 * The constructor keeps the starting hours and minutes, and onCreate loads them into two
 * NumberPickers. Done reads both, builds the text with durationText, and calls timeChange and then
 * timechanged. The listener is optional and set through setTimePickerLisner; without one, Done
 * only closes. Cancel closes without any callback.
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

/**
 * Picks how long before an enquiry follow-up the reminder goes out, in hours (0-23) and minutes.
 * Done reports it as the duration text the settings screen shows and parses, e.g. "1 hr 30 mins "
 * or "45 mins " (with the trailing space; empty for zero), through timeChange, then as hours and
 * minutes through timechanged.
 */
public class Followup_remind_dialog extends Dialog {

    private final int hour, minute;
    private TimeChangeLisner timeChangeLisner;

    public Followup_remind_dialog(FragmentActivity activity, int hour, int minute) {
        super(activity);
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_remind_dialog);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        final NumberPicker hourPicker = findViewById(R.id.hour_picker);
        final NumberPicker minutePicker = findViewById(R.id.minute_picker);
        Button cancel = findViewById(R.id.cancel_btn);
        Button done = findViewById(R.id.done_btn);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(hour);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(minute);

        cancel.setOnClickListener(v -> dismiss());
        done.setOnClickListener(v -> {
            int hours = hourPicker.getValue();
            int mins = minutePicker.getValue();
            if (timeChangeLisner != null) {
                timeChangeLisner.timeChange(durationText(hours, mins));
                timeChangeLisner.timechanged(hours, mins);
            }
            dismiss();
        });
    }

    /**
     * Each part that is not zero adds its number, unit and a space, which is why the text ends in
     * a space. For example, (1, 30) gives "1 hr 30 mins ", (2, 1) gives "2 hrs 1 min " and (0, 0)
     * gives "".
     */
    private static String durationText(int hours, int mins) {
        String text = "";
        if (hours != 0) {
            text = hours + (hours == 1 ? " hr " : " hrs ");
        }
        if (mins != 0) {
            text += mins + (mins == 1 ? " min " : " mins ");
        }
        return text;
    }

    /**
     * Replaces any listener set earlier.
     */
    public void setTimePickerLisner(TimeChangeLisner listener) {
        this.timeChangeLisner = listener;
    }

    public interface TimeChangeLisner {
        /**
         * Receives the same values as the text passed to timeChange: hours 0-23 and minutes 0-59.
         */
        void timechanged(int hour, int minute);

        void timeChange(String time);
    }
}
