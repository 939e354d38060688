package com.lorrelix.kriyoschool.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorrelix.kriyoschool.R;

/**
 * A two-button warning shown before saving with something left out. The type picks the case:
 * 0 = no email for the parent(s), or for the staff member when isStaff; 1 = no program chosen
 * for the child; 2 = no payment gateway chosen for the invoice. The first button
 * (addEmailClick) goes back to fill it in, or for 2 saves without a gateway; the second
 * (proceedClick) carries on, or for 2 opens the gateway choice. The caller dismisses.
 */
public class EmailAlertPopUp extends Dialog {

    /**
     * Only affects the message when type is 0 (or any value other than 1 and 2).
     */
    private final boolean isStaff;
    private final int type;
    private final OnOptionsClick listener;

    public EmailAlertPopUp(Activity activity, boolean isStaff, int type, OnOptionsClick listener) {
        super(activity);
        this.isStaff = isStaff;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_alert_pop_up);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        TextView message = findViewById(R.id.alert_message);
        Button addEmail = findViewById(R.id.add_email_btn);
        Button proceed = findViewById(R.id.proceed_btn);
        if (type == 1) {
            message.setText(R.string.email_alert_no_program);
            addEmail.setText(R.string.email_alert_add_program);
            proceed.setText(R.string.email_alert_proceed);
        } else if (type == 2) {
            message.setText(R.string.email_alert_no_gateway);
            addEmail.setText(R.string.email_alert_save_without_gateway);
            proceed.setText(R.string.email_alert_select_gateway);
        } else {
            message.setText(isStaff ? R.string.email_alert_no_staff_email : R.string.email_alert_no_parent_email);
            addEmail.setText(R.string.email_alert_add_email);
            proceed.setText(R.string.email_alert_proceed);
        }
        // The listener must be non-null; neither button dismisses, the caller does.
        addEmail.setOnClickListener(v -> listener.addEmailClick());
        proceed.setOnClickListener(v -> listener.proceedClick());
    }

    /**
     * Does nothing when the dialog isn't showing, so it can be called more than once.
     */
    public void dismissDilog() {
        if (isShowing()) {
            dismiss();
        }
    }

    public interface OnOptionsClick {
        void addEmailClick();

        void proceedClick();
    }
}
