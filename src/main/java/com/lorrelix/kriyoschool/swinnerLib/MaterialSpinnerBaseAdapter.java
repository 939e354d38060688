package com.lorrelix.kriyoschool.swinnerLib;

import android.content.Context;

/**
 * The material-spinner library's base adapter (selected index, item rows) under the name
 * {@link MaterialSpinnerAdapter} extends.
 */
public abstract class MaterialSpinnerBaseAdapter<T> extends com.jaredrummler.materialspinner.MaterialSpinnerBaseAdapter<T> {

    /**
     * Only passes the context on; the selected index and item rows all come from the library
     * class.
     */
    public MaterialSpinnerBaseAdapter(Context context) {
        super(context);
    }
}
