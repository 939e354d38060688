package com.lorrelix.kriyoschool.decorators;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even 4dp spacing around every cell of a grid or list (8dp between neighbours).
 */
public class GridItemDecoration1 extends RecyclerView.ItemDecoration {

    private final int space;

    public GridItemDecoration1(Context context) {
        space = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
