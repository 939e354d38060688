/*
 * Callback contract with one no-argument call, onRefresh, carrying no payload.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface UserdataChangeListener {

    public  void onRefresh();
}
