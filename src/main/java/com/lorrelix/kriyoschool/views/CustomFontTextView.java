package com.lorrelix.kriyoschool.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view the layouts use for body text; its font and look come from the layout's own
 * attributes.
 */
public class CustomFontTextView extends AppCompatTextView {

    /**
     * Layouts declare this view by class name, so the body text takes all of its font and look
     * from the XML attributes.
     */
    public CustomFontTextView(Context context) {
        super(context);
    }

    /**
     * Inflation uses this constructor, so the attributes that set the font reach the superclass.
     */
    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
