/*
 * Callback contract with one no-argument call, onClick, carrying no payload.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface FragmentOnBackClickInterface {

    public  void onClick();
}
