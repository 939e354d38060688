package com.lorrelix.kriyoschool.dateandtimepicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lorrelix.kriyoschool.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog to pick a day and a time: a "Date" tab with a date picker (kept between the minimum
 * and maximum dates given) and a "Time" tab with a time picker. OK reports the picked moment to
 * the listener, Cancel (or backing out) reports a cancel.
 */
public class SlideDateTimePicker {

    private static final String TAG = "SlideDateTimePicker";
    private final FragmentManager fragmentManager;
    private final Builder builder;

    private SlideDateTimePicker(Builder builder) {
        this.fragmentManager = builder.fragmentManager;
        this.builder = builder;
    }

    public void show() {
        PickerDialog dialog = new PickerDialog();
        dialog.builder = builder;
        dialog.show(fragmentManager, TAG);
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate;
        private Date minDate;
        private Date maxDate;
        private int indicatorColorRes;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public Builder setMinDate(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        public Builder setMaxDate(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        /**
         * Colour resource for the mark under the open tab.
         */
        public Builder setIndicatorColor(@ColorRes int indicatorColorRes) {
            this.indicatorColorRes = indicatorColorRes;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    /**
     * The dialog itself. Its settings live in the Builder, so a dialog re-created by the system
     * without them closes at once.
     */
    public static class PickerDialog extends DialogFragment {

        private Builder builder;
        private DatePicker datePicker;
        private TimePicker timePicker;
        private boolean reported;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (builder == null) {
                dismissAllowingStateLoss();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            View view = LayoutInflater.from(requireContext()).inflate(R.layout.slide_date_time_picker, null, false);
            datePicker = view.findViewById(R.id.slide_date_time_picker_date);
            timePicker = view.findViewById(R.id.slide_date_time_picker_time);
            final TextView dateTab = view.findViewById(R.id.slide_date_time_picker_date_tab);
            final TextView timeTab = view.findViewById(R.id.slide_date_time_picker_time_tab);
            final View dateMark = view.findViewById(R.id.slide_date_time_picker_date_mark);
            final View timeMark = view.findViewById(R.id.slide_date_time_picker_time_mark);

            if (builder != null) {
                Calendar calendar = Calendar.getInstance();
                if (builder.initialDate != null) {
                    calendar.setTime(builder.initialDate);
                }
                if (builder.minDate != null) {
                    datePicker.setMinDate(builder.minDate.getTime());
                }
                if (builder.maxDate != null) {
                    datePicker.setMaxDate(builder.maxDate.getTime());
                }
                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setMinute(calendar.get(Calendar.MINUTE));
                if (builder.indicatorColorRes != 0) {
                    int color = ContextCompat.getColor(requireContext(), builder.indicatorColorRes);
                    dateMark.setBackgroundColor(color);
                    timeMark.setBackgroundColor(color);
                }
            }

            dateTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datePicker.setVisibility(View.VISIBLE);
                    timePicker.setVisibility(View.GONE);
                    dateMark.setVisibility(View.VISIBLE);
                    timeMark.setVisibility(View.INVISIBLE);
                }
            });
            timeTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datePicker.setVisibility(View.GONE);
                    timePicker.setVisibility(View.VISIBLE);
                    dateMark.setVisibility(View.INVISIBLE);
                    timeMark.setVisibility(View.VISIBLE);
                }
            });

            return new AlertDialog.Builder(requireContext())
                    .setView(view)
                    .setPositiveButton(R.string.views_picker_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reportSet();
                        }
                    })
                    .setNegativeButton(R.string.views_picker_cancel, null)
                    .create();
        }

        private void reportSet() {
            reported = true;
            if (builder != null && builder.listener != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getHour(), timePicker.getMinute(), 0);
                calendar.set(Calendar.MILLISECOND, 0);
                builder.listener.onDateTimeSet(calendar.getTime());
            }
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            if (!reported && builder != null && builder.listener != null) {
                reported = true;
                builder.listener.onDateTimeCancel();
            }
        }
    }
}
