/*
 * A centered two-button confirmation dialog that lets the caller set a header, a message and
 * button labels by a numeric mode. One button's press is passed to the caller's OnClick callback
 * and the other just closes the dialog. Which button does which depends on the check flag given at
 * construction. The dialog must be shown first so that onCreate has looked up the views; otherwise
 * setHeadeandMsg writes to null fields.
 */
package com.lorrelix.kriyoschool.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.network.AppController;

public class DataLostPop extends Dialog implements View.OnClickListener {
    public OnClick onClick;
    Button ok, cancle;
    Context context;
    /**
     * The two-argument constructor leaves this false; when it is true, onClick swaps which button
     * confirms and which dismisses.
     */
    boolean check;
    private TextView headertext;
    private TextView txview;

    public DataLostPop(Context context, OnClick onClick) {
        super(context);
        this.onClick = onClick;
        this.context = context;
    }

    /**
     * Unlike the other constructor, this one does not store the context, so the context field
     * stays null.
     */
    public DataLostPop(Context context, OnClick onClick, boolean check) {
        super(context);
        this.onClick = onClick;
        this.check = check;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datalostpopup);
        // The transparent background lets only the layout's own drawable show, and the window
        // wraps its content so it sits as a small centered box.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ok = (Button) findViewById(R.id.buttonok);
        ok.setOnClickListener(this);
        cancle = (Button) findViewById(R.id.buttonexit);
        cancle.setOnClickListener(this);

        headertext = (TextView) findViewById(R.id.headertext);
        txview = (TextView) findViewById(R.id.txview);
    }

    /**
     * The mode picks the labels: 0 gives NO/YES, 2 gives CANCEL/OPEN, 3 gives CANCEL/YES, 4 gives
     * YES/CANCEL, 5 gives OKAY/CANCEL and 6 gives CANCEL/GO TO HISTORY. Any other value, such as
     * 1, keeps the layout's own labels. The affirmative label gets the selected color.
     */
    public void setHeadeandMsg(String header, String msg, int i) {
        headertext.setText(header);
        txview.setText(msg);
        // In modes 0, 2, 3 and 6 the affirmative label sits on the exit button, so it fires the
        // callback only when check is true. For example, mode 0 with check true makes YES confirm
        // and NO dismiss.
        if (i == 0) {
            ok.setText("NO");
            ok.setTextColor(AppController.getInstance().getResources().getColor(R.color.popup_button_unsel_color));
            cancle.setText("YES");
            cancle.setTextColor(AppController.getInstance().getResources().getColor(R.color.popup_button_sel_color));
        } else if (i == 2) {
            ok.setText("CANCEL");
            ok.setTextColor(AppController.getInstance().getResources().getColor(R.color.popup_button_unsel_color));
            cancle.setText("OPEN");
            cancle.setTextColor(AppController.getInstance().getResources().getColor(R.color.popup_button_sel_color));
        } else if (i == 3) {
            ok.setText("CANCEL");
            ok.setTextColor(AppController.getInstance().getResources().getColor(R.color.popup_button_unsel_color));
            cancle.setText("YES");
            cancle.setTextColor(AppController.getInstance().getResources().getColor(R.color.popup_button_sel_color));
        } else if (i == 4) {
            ok.setText("YES");
            ok.setTextColor(AppController.getInstance().getResources().getColor(R.color.popup_button_sel_color));
            cancle.setText("CANCEL");
            cancle.setTextColor(AppController.getInstance().getResources().getColor(R.color.popup_button_unsel_color));
        } else if (i == 5) {
            ok.setText("OKAY");
            ok.setTextColor(AppController.getInstance().getResources().getColor(R.color.popup_button_sel_color));
            cancle.setText("CANCEL");
            cancle.setTextColor(AppController.getInstance().getResources().getColor(R.color.popup_button_unsel_color));
        }
        else if (i == 6) {
            ok.setText("CANCEL");
            ok.setTextColor(AppController.getInstance().getResources().getColor(R.color.popup_button_unsel_color));
            cancle.setText("GO TO HISTORY");
            cancle.setTextColor(AppController.getInstance().getResources().getColor(R.color.popup_button_sel_color));
        }
    }

    // With check set, the exit button confirms and the ok button dismisses.
    @Override
    public void onClick(View v) {
        // The confirm path does not dismiss the dialog, so it stays open unless onClickOk closes
        // it.
        switch (v.getId()) {
            case R.id.buttonexit:
                if (check) {
                    onClick.onClickOk();
                } else {
                    dismissDilog();
                }
                break;

            case R.id.buttonok:
                if (check) {
                    dismissDilog();
                } else {
                    onClick.onClickOk();
                }
                break;
        }
    }

    /**
     * Both buttons' dismiss paths go through this method.
     */
    public void dismissDilog() {
        dismiss();
    }

    /**
     * Only the confirming press reaches this callback; dismissals are not reported to it.
     */
    public interface OnClick {
        public void onClickOk();
    }
}
