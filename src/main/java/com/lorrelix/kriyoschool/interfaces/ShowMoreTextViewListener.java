/*
 * Callback contract passing an int position to its single method, onShowMoreTextViewClicked.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface ShowMoreTextViewListener {

    void onShowMoreTextViewClicked(int position);
}
