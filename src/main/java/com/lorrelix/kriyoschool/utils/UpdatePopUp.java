/*
 * Shows a centered update prompt whose message text is passed in by the caller. The five-argument
 * constructor only stores the callback, text and flags; onCreate later inflates the layout, binds
 * the views and reads isForceUpdate to decide whether the no-thanks choice is offered. Tapping
 * update hands control to the caller's OnClick, while tapping no-thanks just dismisses the dialog.
 */
package com.lorrelix.kriyoschool.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.kriyoschool.R;

public class UpdatePopUp extends Dialog implements
        View.OnClickListener {

    /**
     * Run when the update button is tapped; that path does not dismiss the dialog, so the receiver
     * decides what happens next.
     */
    public interface OnClick {
        void onClickOk();
    }
    private TextView txview, headertext;

    Button update, noThanks;
    public OnClick onClick;

    Context context;

    View v;

    private LinearLayout bottomBtnLay;
    boolean check;
    String text;
    Boolean isForceUpdate;
    Boolean isRecommendUpdate;


    public UpdatePopUp(Context c) {
        super(c);
    }

    /**
     * Stored values are read only in onCreate, so they have to be set before the dialog is first
     * shown.
     */
    public UpdatePopUp(Context context, OnClick callback, String text,Boolean isForceUpdate, Boolean isRecommendUpdate) {
        super(context);
        onClick = callback;
        this.context = context;
        this.text = text;
        this.isForceUpdate = isForceUpdate;
        this.isRecommendUpdate = isRecommendUpdate;

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_popup);

        // The transparent background lets the layout's own shape show, and WRAP_CONTENT with
        // CENTER sizes the window to the content in the middle of the screen.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getAttributes().windowAnimations = R.style.DialogTheme;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        update = (Button) findViewById(R.id.update);
        update.setOnClickListener(this);
        noThanks = findViewById(R.id.no_thanks);
        noThanks.setOnClickListener(this);
        headertext = (TextView) findViewById(R.id.headertext);
        txview = (TextView) findViewById(R.id.txview);
        v = findViewById(R.id.sep);

        bottomBtnLay = (LinearLayout) findViewById(R.id.bottom_button_lay);

        txview.setText(text);

        // For a forced update, hiding no-thanks and its separator and clearing the row's divider
        // leaves update as the only button shown.
        if(isForceUpdate){

            noThanks.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
            bottomBtnLay.setDividerDrawable(null);

        }else {
            noThanks.setVisibility(View.VISIBLE);
            v.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the clicked view's id picks the action.
        switch (v.getId()) {
            case R.id.update:
                onClick.onClickOk();
                break;
            case R.id.no_thanks:
                dismissDilog();
                break;
            default:
                break;
        }
    }
    public void dismissDilog() {
        this.dismiss();
    }

}
