/*
 * Contract for a view that can be scrolled to a given offset, reports its vertical offset and
 * notifies registered scroll callbacks; setScrollViewCallbacks is deprecated in favour of add and
 * remove.
 */
package com.lorrelix.kriyoschool.customObservableWebview;

import android.view.ViewGroup;

public interface Scrollable {

    @Deprecated
    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    void addScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    void clearScrollViewCallbacks();

    void scrollVerticallyTo(int y);

    int getCurrentScrollY();

    void setTouchInterceptionViewGroup(ViewGroup viewGroup);
}
