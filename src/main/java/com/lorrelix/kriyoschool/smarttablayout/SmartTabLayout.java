package com.lorrelix.kriyoschool.smarttablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The SmartTabLayout library's tab strip, with a switch that freezes it: while scrolling is
 * disabled the strip neither scrolls nor lets a tab be tapped.
 */
public class SmartTabLayout extends com.ogaclejapan.smarttablayout.SmartTabLayout {

    private boolean scrollingEnabled = true;

    public SmartTabLayout(Context context) {
        super(context);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect from the next touch event; the tabs keep their state meanwhile.
     */
    public void disableScrolling() {
        scrollingEnabled = false;
    }

    public void enableScrolling() {
        scrollingEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every touch here keeps it from the tabs while frozen.
        return !scrollingEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes touches while frozen, so dragging does not scroll the strip.
        return !scrollingEnabled || super.onTouchEvent(ev);
    }
}
