/*
 * Callback contract passing an int position and a status string to updateNotification.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface OnNotificationStatusChangeListener {
    void updateNotification(int position, String status);
}
