package com.lorrelix.kriyoschool.customShowCaseView;

import android.view.View;

/**
 * Callback for when a guide view is dismissed; it receives the dismissed view.
 */
public interface GuideListener {

    /**
     * on dismiss
     *
     * @param view the {@link View}
     */
    void onDismiss(View view);
}
