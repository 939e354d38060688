/*
 * Sets Roboto Light or Medium typefaces, fetched through FontCache by their customfont path, on a
 * TextView or an EditText.
 */
package com.lorrelix.kriyoschool.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

public class TextUtils {

    public static void textFontLight(Context context, TextView tv) {
        Typeface typeface = FontCache.getTypeface("customfont/Roboto-Light.ttf", context);
        tv.setTypeface(typeface);
    }

    public static void textFontMedium(Context context, TextView tv) {
        Typeface typeface = FontCache.getTypeface("customfont/Roboto-Medium.ttf", context);
        tv.setTypeface(typeface);
    }

    /**
     * EditText extends TextView, so these overloads do the same work as the TextView versions; the
     * argument's declared type decides which one is called.
     */
    public static void textFontLight(Context context, EditText tv) {
        Typeface typeface = FontCache.getTypeface("customfont/Roboto-Light.ttf", context);
        tv.setTypeface(typeface);
    }

    public static void textFontMedium(Context context, EditText tv) {
        Typeface typeface = FontCache.getTypeface("customfont/Roboto-Medium.ttf", context);
        tv.setTypeface(typeface);
    }
}
