package com.lorrelix.kriyoschool.decorators;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for the feature grids: 8dp between cells and along the top of each cell, none on the
 * outer left and right edges of a GridLayoutManager's rows.
 */
public class GridItemDecoration2 extends RecyclerView.ItemDecoration {

    private final int space;

    public GridItemDecoration2(Context context) {
        space = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager && position != RecyclerView.NO_POSITION) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            int spanCount = grid.getSpanCount();
            int column = grid.getSpanSizeLookup().getSpanIndex(position, spanCount);
            int span = grid.getSpanSizeLookup().getSpanSize(position);
            outRect.left = column * space / spanCount;
            outRect.right = space - (column + span) * space / spanCount;
        }
        outRect.top = space;
    }
}
