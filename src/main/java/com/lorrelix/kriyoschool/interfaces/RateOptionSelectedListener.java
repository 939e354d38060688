/*
 * Callback contract passing the chosen rate as a string to onRateOptionClicked.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface RateOptionSelectedListener {
    public  void onRateOptionClicked(String rate);
}
