/*
 * Callback contract passing an int position to its single method, onItemClick.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface OnItemClickListener {
    void onItemClick(int pos);
}
