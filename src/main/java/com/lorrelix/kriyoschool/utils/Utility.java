package com.lorrelix.kriyoschool.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen helpers for the photo and person grids.
 */
public class Utility {

    /**
     * How many columns of columnWidthDp fit across the screen once marginDp of the width is kept
     * for the screen's own padding; at least one.
     */
    public static int calculateNoOfColumns(Activity activity, float columnWidthDp, int marginDp) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Converts px to dp. For example, 1080 px at density 2.625 is about 411 dp.
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        // Truncates. With 411 dp, a 16 dp margin and 120 dp columns, 395 / 120 = 3.29 gives 3
        // columns.
        int columns = (int) ((screenWidthDp - marginDp) / columnWidthDp);
        // Narrow screens or wide columns still get one column.
        return Math.max(columns, 1);
    }
}
