/*
 * Callback contract with one no-argument call, onRemainedTextClicked, carrying no payload.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface RemainedTextClickListener {


    public void onRemainedTextClicked();
}
