/*
 * Callback contract passing a Userdata.Details to its single method, onFavSchChnaged.
 */
package com.lorrelix.kriyoschool.interfaces;

import com.lorrelix.kriyoschool.models.Userdata;

public interface OnFavSchChangeListener {

    public  void onFavSchChnaged(Userdata.Details model);
}
