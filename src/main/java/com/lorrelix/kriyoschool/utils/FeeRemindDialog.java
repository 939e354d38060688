/*
 * The constructor keeps the starting day, hour and meridiem, and onCreate loads them into three
 * NumberPickers. Done turns the 12-hour pick back into a 24-hour hour before calling the listener.
 * The listener is optional and is set through setTimePickerLisner after construction; without one,
 * Done only closes. Cancel closes without any callback, and the minute is always reported as 0.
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
 * Picks when fee reminders go out: how many days before the due date (0-30) and at which hour
 * (1-12 with AM/PM, on the hour). Done reports the choice as the reminder text the settings
 * screen shows and parses, "N days at hh:mm AM" (HTML, "day" for 1), through timeChange, then as
 * day, 24-hour hour and minute through timechanged.
 */
public class FeeRemindDialog extends Dialog {

    /**
     * Only hour % 12 is used, so a 24-hour or a 12-hour value both work; meridiem 1 means PM and
     * any other value means AM.
     */
    private final int day, hour, meridiem;
    private TimeChangeLisner timeChangeLisner;

    public FeeRemindDialog(FragmentActivity activity, int day, int hour, int meridiem) {
        super(activity);
        this.day = day;
        this.hour = hour;
        this.meridiem = meridiem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fee_remind_dialog);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        final NumberPicker dayPicker = findViewById(R.id.day_picker);
        final NumberPicker hourPicker = findViewById(R.id.hour_picker);
        final NumberPicker meridiemPicker = findViewById(R.id.meridiem_picker);
        Button cancel = findViewById(R.id.cancel_btn);
        Button done = findViewById(R.id.done_btn);

        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(30);
        dayPicker.setValue(day);
        hourPicker.setMinValue(1);
        hourPicker.setMaxValue(12);
        // For example, 15 shows as 3, and both 0 and 12 show as 12.
        hourPicker.setValue(hour % 12 == 0 ? 12 : hour % 12);
        meridiemPicker.setMinValue(0);
        meridiemPicker.setMaxValue(1);
        // Displayed values are indexed by value minus the minimum, so 0 shows "AM" and 1 shows
        // "PM".
        meridiemPicker.setDisplayedValues(new String[]{"AM", "PM"});
        meridiemPicker.setValue(meridiem == 1 ? 1 : 0);

        cancel.setOnClickListener(v -> dismiss());
        done.setOnClickListener(v -> {
            int days = dayPicker.getValue();
            // 12 AM gives 12 % 12 + 0 = 0, 12 PM gives 0 + 12 = 12, and 3 PM gives 3 + 12 = 15.
            int hourOfDay = hourPicker.getValue() % 12 + (meridiemPicker.getValue() == 1 ? 12 : 0);
            if (timeChangeLisner != null) {
                // Only exactly 1 takes the singular, so 0 reads "0 days". The font tag greys the
                // word "at" when the receiver renders the text as HTML. timeChange always fires
                // before timechanged.
                timeChangeLisner.timeChange(days + (days == 1 ? " day" : " days")
                        + " <font color= '#8F9091'><small> at </small></font>" + DialogTime.formatTime(hourOfDay, 0));
                timeChangeLisner.timechanged(days, hourOfDay, 0);
            }
            dismiss();
        });
    }

    /**
     * Replaces any listener set earlier.
     */
    public void setTimePickerLisner(TimeChangeLisner listener) {
        this.timeChangeLisner = listener;
    }

    public interface TimeChangeLisner {
        void timechanged(int day, int hour, int minute);

        void timeChange(String time);
    }
}
