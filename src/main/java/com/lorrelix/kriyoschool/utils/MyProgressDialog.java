package com.lorrelix.kriyoschool.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.lorrelix.kriyoschool.R;

/**
 * The one "please wait" dialog of the app: show() replaces any dialog still open, dismiss() closes it
 * and may be called any number of times.
 */
public class MyProgressDialog {

    /**
     * Holds at most one dialog; it is null when none is open.
     */
    private static Dialog dialog;

    /**
     * message is a string resource id.
     */
    public static void show(Activity activity, int message) {
        // An earlier dialog is closed first, so it can never stay on screen with no reference left
        // to close it.
        dismiss();
        // A finishing activity gets no dialog, because its window is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.my_progress_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) dialog.findViewById(R.id.progress_message)).setText(message);
        // Back and outside taps cannot close it; only dismiss() can.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException ignored) {
                // its window went away with the activity
            }
            // Cleared even when dismissing threw, so the next call starts fresh.
            dialog = null;
        }
    }
}
