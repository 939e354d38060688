package com.lorrelix.kriyoschool.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The same row touch listener as utils.RecyclerTouchListener, under the name the staff permission
 * screen imports.
 */
public class RecyclerTouchListener extends com.lorrelix.kriyoschool.utils.RecyclerTouchListener {

    public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
        // Everything comes from the utils listener.
        super(context, recyclerView, clickListener);
    }

    /**
     * Empty on purpose: what implements it is also the utils ClickListener, so the super
     * constructor takes it.
     */
    public interface ClickListener extends com.lorrelix.kriyoschool.utils.RecyclerTouchListener.ClickListener {
    }
}
