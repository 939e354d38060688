package com.lorrelix.kriyoschool.interfaces;

import android.view.MotionEvent;

/**
 * Activity touch listenet interface for dispatch onTouch event in the activity
 */
public interface OnActivityTouchListener {
    void getTouchCoordinates(MotionEvent ev);
}
