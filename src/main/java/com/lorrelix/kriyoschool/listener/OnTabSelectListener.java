package com.lorrelix.kriyoschool.listener;

/**
 * Tab selection callbacks, for a new tab and for a tap on the tab already selected.
 */
public interface OnTabSelectListener {
    /**
     * tab select
     * @param position
     */
    void onTabSelect(int position);

    /**
     * tab reselect
     * @param position
     */
    void onTabReselect(int position);
}
