package com.lorrelix.kriyoschool.fastscoll;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The recyclerview-fastscroll library's RecyclerView with a draggable scroll thumb, under the
 * name the layouts use.
 */
public class FastScrollRecyclerView extends com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView {

    public FastScrollRecyclerView(Context context) {
        super(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
