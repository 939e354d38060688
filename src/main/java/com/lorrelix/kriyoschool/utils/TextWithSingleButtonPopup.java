/*
 * Builds a centred dialog that sizes to its content over a transparent window background, shows
 * the given text and makes the dialog handle its own OK button. A tap on OK dismisses the dialog
 * if it is still showing, then calls onClickBtn when a listener was given.
 */
package com.lorrelix.kriyoschool.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorrelix.kriyoschool.R;

/**
 * A message with one OK button. The button closes the dialog, then tells the listener.
 */
public class TextWithSingleButtonPopup extends Dialog implements View.OnClickListener {

    /**
     * The only callback, and it carries no data, just the fact that OK was pressed.
     */
    public interface btnClickListener {
        void onClickBtn();
    }

    private final String text;
    private final btnClickListener listener;
    private TextView txview;
    private Button ok;

    public TextWithSingleButtonPopup(Activity activity, String text, btnClickListener listener) {
        super(activity);
        this.text = text;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_with_single_button_popup);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        // Sets the window's enter and exit animations from the R.style.DialogTheme style.
        getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txview = findViewById(R.id.txview);
        ok = findViewById(R.id.buttonok);
        txview.setText(text);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismissDilog();
        if (listener != null) {
            listener.onClickBtn();
        }
    }

    /**
     * Dismisses only while the dialog is showing, so it can be called again after the dialog has
     * already closed.
     */
    public void dismissDilog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
