/*
 * Lets the user pick an age as years (0 to 16) and months (0 to 11) on two number pickers, then
 * reports it both as a short text label and as raw numbers. The constructor stores the starting
 * values, and onCreate styles a dimmed, centered window before calling init. init builds the
 * pickers, records each change in toselectedyear and toselectedmonth, and wires the two buttons.
 * Done formats the label, sends the label and the numbers to the listener set through
 * setYearPickerLisner, then dismisses; Cancel only dismisses.
 */
package com.lorrelix.kriyoschool.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorrelix.kriyoschool.R;

public class YearDialog extends Dialog {

    NumberPicker yearNumberPicker, monthNumberPicker;
    Button mDone, mCancel;
    int year;
    int month;
    int toselectedyear, toselectedmonth;
    Context con;
    TextView mSelectAgeGroup;

    YearChangeLisner yearChangeLisner, yearChangeLisner1;

    public YearDialog(Context context, int year, int month) {
        super(context);
        con = context;
        this.year = year;
        this.month = month;
    }

    /**
     * The pickers are assigned only in init, which runs from onCreate, so call this only after the
     * dialog has been created.
     */
    public void setyear(int yr, int mt) {
        yearNumberPicker.setValue(yr);
        monthNumberPicker.setValue(mt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.year_dialog);
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getAttributes().gravity = Gravity.CENTER;
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The window behind is dimmed at 0.7; assigning the flags replaces any others with
        // FLAG_DIM_BEHIND, which makes the dim amount take effect.
        wlp.dimAmount = (float) 0.7;
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(wlp);
        init(year, month);
    }

    protected void init(int year, int month) {
        yearNumberPicker = (NumberPicker) findViewById(R.id.numberPicker1);
        monthNumberPicker = (NumberPicker) findViewById(R.id.numberPicker2);
        mSelectAgeGroup = (TextView) findViewById(R.id.select_age_group);
        mCancel = (Button) findViewById(R.id.cancel_textview);
        mDone = (Button) findViewById(R.id.done_textView);

        monthNumberPicker.setMinValue(0);
        monthNumberPicker.setMaxValue(11);
        monthNumberPicker.setValue(month);

        yearNumberPicker.setMinValue(0);
        yearNumberPicker.setMaxValue(16);
        yearNumberPicker.setValue(year);

        // Seed the selection from the pickers so that Done reports the starting values if the user
        // never scrolls.
        toselectedyear = yearNumberPicker.getValue();
        toselectedmonth = monthNumberPicker.getValue();

        monthNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                toselectedmonth = newVal;
            }
        });
        yearNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                toselectedyear = newVal;
            }
        });

        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Label examples: 0 years 1 month gives "1 month", 0 and 5 gives "5 months", 1 and
                // 0 gives "1 year", 3 and 0 gives "3 years " with a trailing space, 2 and 1 gives
                // "2 yr 1 mo", and 2 and 4 falls through to "2 yr 4 mos".
                if (toselectedyear == 0 && toselectedmonth == 1 ) {
                    yearChangeLisner.yearChange(toselectedmonth + " month");

                } else if(toselectedyear == 0 && toselectedmonth>1 ) {
                    yearChangeLisner.yearChange(toselectedmonth + " months");

                } else if(toselectedyear == 1 && toselectedmonth==0 ) {
                    yearChangeLisner.yearChange(toselectedyear + " year");
                } else if(toselectedyear > 1 && toselectedmonth==1 ){
                    yearChangeLisner.yearChange(toselectedyear + " yr " + toselectedmonth + " mo");
                }else if(toselectedyear ==1 && toselectedmonth==1 ){
                    yearChangeLisner.yearChange(toselectedyear + " yr " + toselectedmonth + " mo");
                }else if(toselectedyear > 1 && toselectedmonth==0 ){
                    yearChangeLisner.yearChange(toselectedyear + " years ");
                }else {
                    yearChangeLisner.yearChange(toselectedyear + " yr " + toselectedmonth + " mos");
                }
                // The numeric callback takes the month first and then the year, and the listener
                // has to be set before Done is tapped.
                yearChangeLisner.monthyear(toselectedmonth, toselectedyear);

                dismiss();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setYearPickerLisner(YearChangeLisner listener) {
        this.yearChangeLisner = listener;
    }

    /**
     * Done sends both of its calls to the first listener.
     */
    public void setYearPickerLisner(YearChangeLisner listener, YearChangeLisner listener1) {
        this.yearChangeLisner = listener;
        this.yearChangeLisner1 = listener1;
    }

    public interface YearChangeLisner {
        void yearChange(String yearMonth);

        void monthyear(int mon, int year);

    }
}
