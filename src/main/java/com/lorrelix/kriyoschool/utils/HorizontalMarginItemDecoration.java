package com.lorrelix.kriyoschool.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives each page of a ViewPager2 carousel the same left and right margin, so the neighbouring
 * pages peek in at the sides. The margin is in px, as read from a dimen resource by the caller.
 */
public class HorizontalMarginItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalMarginInPx;

    /**
     * The context is not used. The margin is applied as given, in px.
     */
    public HorizontalMarginItemDecoration(Context context, int horizontalMarginInPx) {
        this.horizontalMarginInPx = horizontalMarginInPx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Both sides get the margin, so two neighbouring pages are twice the margin apart. For
        // example, 16 px gives 32 px.
        outRect.right = horizontalMarginInPx;
        outRect.left = horizontalMarginInPx;
    }
}
