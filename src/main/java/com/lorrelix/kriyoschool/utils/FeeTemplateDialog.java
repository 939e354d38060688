/*
 * onCreate fills the views from the template. Every amount box shares one TextWatcher that
 * recomputes the total, each tag box opens a SelectItemsDialog, and the due date opens a
 * DatePickerDialog. The due date lives as epoch-millisecond text in dueDateMillis, which the
 * picker, showDueDate and save all share. save checks the input and then writes into the very
 * template object the caller passed in, so the listener gets the caller's instance changed in
 * place.
 */
package com.lorrelix.kriyoschool.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.TemplateEditListener;
import com.lorrelix.kriyoschool.models.ChiledFeeEdit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Edits one bill of a fee template: its fee term, due date and up to five fee lines (a fee tag
 * picked from the school's tags and a whole amount). The total is the sum of the amounts. Save
 * writes the values into the template (padded to five lines), hands it to the listener and
 * closes; Cancel leaves the template as it was.
 */
public class FeeTemplateDialog extends Dialog {

    private final Activity activity;
    private final ArrayList<String> feeTagList;
    /**
     * Left untouched until save; until then the edits exist only in the views.
     */
    private final ChiledFeeEdit.Templates template;
    private final TemplateEditListener listener;

    private EditText feeTerm;
    private TextView dueDate, total;
    /**
     * tagViews and amountViews are parallel: index i is one fee line and matches index i of the
     * template's fee details.
     */
    private final TextView[] tagViews = new TextView[5];
    private final EditText[] amountViews = new EditText[5];
    /**
     * Epoch milliseconds as text; null or empty means no due date has been picked.
     */
    private String dueDateMillis;

    public FeeTemplateDialog(Activity activity, ArrayList<String> feeTagList, ChiledFeeEdit.Templates template,
                             TemplateEditListener listener) {
        super(activity);
        this.activity = activity;
        this.feeTagList = feeTagList;
        this.template = template;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fee_template_dialog);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        feeTerm = findViewById(R.id.fee_term_et);
        dueDate = findViewById(R.id.due_date_tv);
        total = findViewById(R.id.total_tv);
        int[] tagIds = {R.id.fee_tag1, R.id.fee_tag2, R.id.fee_tag3, R.id.fee_tag4, R.id.fee_tag5};
        int[] amountIds = {R.id.fee_amount1, R.id.fee_amount2, R.id.fee_amount3, R.id.fee_amount4, R.id.fee_amount5};

        feeTerm.setText(template.getFeeType());
        dueDateMillis = template.getDueDate();
        showDueDate();
        // May be null or shorter than five; entries beyond the fifth are never shown.
        List<ChiledFeeEdit.FeeDetails> details = template.getFeeDetails();
        TextWatcher totalWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                total.setText(String.valueOf(totalAmount()));
            }
        };
        for (int i = 0; i < 5; i++) {
            final TextView tagView = findViewById(tagIds[i]);
            tagViews[i] = tagView;
            amountViews[i] = findViewById(amountIds[i]);
            // A missing or null entry leaves that row blank.
            if (details != null && i < details.size() && details.get(i) != null) {
                tagView.setText(details.get(i).getFeeTag());
                amountViews[i].setText(details.get(i).getFeeTag_amount());
            }
            // The watcher is attached after the row's initial text is set, and the total is
            // computed once after the loop.
            amountViews[i].addTextChangedListener(totalWatcher);
            // tagView is captured per iteration, so each tag box's picker writes back into its own
            // row only.
            tagView.setOnClickListener(v -> {
                SelectItemsDialog tagsDialog = new SelectItemsDialog(activity, feeTagList, "feeTags",
                        tag -> tagView.setText((String) tag));
                if (!activity.isFinishing()) {
                    tagsDialog.show();
                    tagsDialog.setTitle(activity.getString(R.string.fee_template_select_tag));
                }
            });
        }
        total.setText(String.valueOf(totalAmount()));

        dueDate.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            // The picker opens on the stored due date, or on today when none is set.
            if (dueDateMillis != null && !dueDateMillis.isEmpty()) {
                calendar.setTimeInMillis(Long.parseLong(dueDateMillis));
            }
            new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
                Calendar picked = Calendar.getInstance();
                // clear() wipes the time fields before the date is set, so the stored value is
                // local midnight of the picked day.
                picked.clear();
                picked.set(year, month, dayOfMonth);
                dueDateMillis = String.valueOf(picked.getTimeInMillis());
                showDueDate();
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        Button cancel = findViewById(R.id.cancel_btn);
        Button save = findViewById(R.id.save_btn);
        cancel.setOnClickListener(v -> dismiss());
        save.setOnClickListener(v -> save());
    }

    private void showDueDate() {
        if (dueDateMillis != null && !dueDateMillis.isEmpty()) {
            // Locale.US keeps the month abbreviation in English; the pattern shows a two-digit
            // day, short month and four-digit year in the device's time zone.
            dueDate.setText(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(Long.parseLong(dueDateMillis)));
        }
    }

    /**
     * Blank boxes count as zero; for example "500", blank and "250" sum to 750. Using long keeps
     * large sums from overflowing an int.
     */
    private long totalAmount() {
        long sum = 0;
        for (EditText amountView : amountViews) {
            String amount = amountView.getText().toString().trim();
            if (!amount.isEmpty()) {
                sum += Long.parseLong(amount);
            }
        }
        return sum;
    }

    private void save() {
        // The checks run in order. The first one that fails shows a toast and returns, leaving the
        // dialog open and the template unchanged.
        if (feeTerm.getText().toString().trim().isEmpty()) {
            Toast.makeText(activity, R.string.fee_template_enter_term, Toast.LENGTH_SHORT).show();
            return;
        }
        if (dueDateMillis == null || dueDateMillis.isEmpty()) {
            Toast.makeText(activity, R.string.fee_template_select_due_date, Toast.LENGTH_SHORT).show();
            return;
        }
        List<ChiledFeeEdit.FeeDetails> details = template.getFeeDetails();
        // A null list is replaced by a new one attached to the template, so the rows below have
        // somewhere to go.
        if (details == null) {
            details = new ArrayList<>();
            template.setFeeDetails(details);
        }
        // Padding to five keeps the index loop below in range; a list longer than five keeps its
        // extra entries unchanged.
        while (details.size() < 5) {
            details.add(new ChiledFeeEdit.FeeDetails());
        }
        for (int i = 0; i < 5; i++) {
            if (details.get(i) == null) {
                details.set(i, new ChiledFeeEdit.FeeDetails());
            }
            // Rows the user left empty are stored with an empty tag and an empty amount.
            details.get(i).setFeeTag(tagViews[i].getText().toString());
            details.get(i).setFeeTag_amount(amountViews[i].getText().toString().trim());
        }
        template.setFeeType(feeTerm.getText().toString().trim());
        template.setDueDate(dueDateMillis);
        // The total is recomputed from the boxes rather than read back from the total view.
        template.setTotalAmount(String.valueOf(totalAmount()));
        // The listener runs before the dialog closes.
        listener.onTemplateEdit(template);
        dismiss();
    }
}
