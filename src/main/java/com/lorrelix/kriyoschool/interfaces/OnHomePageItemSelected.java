/*
 * Callback contract passing an activity string to its single method, selectedActivity.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface OnHomePageItemSelected {
    public void selectedActivity(String activity);
}
