package com.lorrelix.kriyoschool.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A drop-down popup for small menus and info notes: initLayout inflates the caller's layout,
 * getLayout gives it back for findViewById, and showPopupWindow opens it below the tapped view.
 * A touch outside closes it.
 */
public class CustomPopupWindow extends PopupWindow {

    private final Activity activity;
    private ViewGroup layout;

    public CustomPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable with a background set is what lets a touch outside
        // close the popup, including on older Android versions.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void initLayout(int layoutId) {
        // With a null root the root element's own layout params are dropped; the popup's
        // WRAP_CONTENT size applies instead.
        layout = (ViewGroup) LayoutInflater.from(activity).inflate(layoutId, null, false);
        setContentView(layout);
    }

    public ViewGroup getLayout() {
        return layout;
    }

    /**
     * Call initLayout first, or there is no content to show.
     */
    public void showPopupWindow(View anchor) {
        // Showing a window on a finishing activity throws BadTokenException, so it is skipped.
        if (!activity.isFinishing()) {
            showAsDropDown(anchor);
        }
    }
}
