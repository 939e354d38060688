/*
 * A compound view that inflates the new_switch layout into itself and keeps fields for a Switch
 * and two labels. init inflates first, then calls initViews with the inflated root and then
 * initListeners, so listener setup can rely on views found just before it.
 */
package com.lorrelix.kriyoschool.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lorrelix.kriyoschool.R;

public class DoubleSidedSwitch extends RelativeLayout {
    private Switch _switch;
    private TextView _leftTextView;
    private TextView _rightTextView;

    public DoubleSidedSwitch(Context context)
    {
        super(context);
        init(context);
    }

    public DoubleSidedSwitch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * Because inflate attaches to this view, it returns this view itself, and that view is what
     * initViews receives.
     */
    private void init(Context context)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.new_switch, this, true);
        initViews(view);
        initListeners();
    }

    private void initViews(View view)
    {
    }

    private void initListeners()
    {
    }
}
