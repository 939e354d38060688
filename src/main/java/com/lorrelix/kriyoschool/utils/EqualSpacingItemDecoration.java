package com.lorrelix.kriyoschool.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same spacing (in px) around and between the items. In a grid the spacing is shared out
 * so that every column ends up the same width; other layouts get the spacing on every side.
 */
public class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public EqualSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // An item without a position, such as one being removed, and any non-grid layout get the
        // full spacing all round.
        if (position == RecyclerView.NO_POSITION || !(layoutManager instanceof GridLayoutManager)) {
            outRect.set(spacing, spacing, spacing, spacing);
            return;
        }
        int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        int column = position % spanCount;
        // The left and right of each column add up to spacing + spacing/spanCount. With spacing 12
        // and 3 spans, the columns get 12|4, 8|8 and 4|12, 16 px each.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        // Only the first row gets top spacing; every other row's top comes from the bottom of the
        // row above.
        outRect.top = position < spanCount ? spacing : 0;
        outRect.bottom = spacing;
    }
}
