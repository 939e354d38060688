/*
 * Callback contract with one no-argument call, onResponse, carrying no payload.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface ResponseListener {

    public void onResponse();
}
