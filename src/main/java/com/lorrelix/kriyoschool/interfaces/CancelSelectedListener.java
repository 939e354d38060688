/*
 * Callback contract with one no-argument call, onCancelSelected, carrying no payload.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface CancelSelectedListener {

    public void onCancelSelected();
}
