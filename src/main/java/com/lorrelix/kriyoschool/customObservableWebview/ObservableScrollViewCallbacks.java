/*
 * Receives a scrollable view's scroll offset changes and its touch down, up or cancel events.
 */
package com.lorrelix.kriyoschool.customObservableWebview;

public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
