package com.lorrelix.kriyoschool.ccp;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The country code picker the screens use: the served library's picker (com.hbb20:ccp) under the
 * app's own name. Its members (setCountryForNameCode, getSelectedCountryCodeWithPlus,
 * registerCarrierNumberEditText, OnCountryChangeListener, ...) are the library's.
 */
public class CountryCodePicker extends com.hbb20.CountryCodePicker {

    public CountryCodePicker(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when a layout inflates the picker.
     */
    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Used for a styled layout; each constructor passes straight to the library's.
     */
    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
