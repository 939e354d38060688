/*
 * Callback contract passing a Userdata.Details to its single method, onFavSelected.
 */
package com.lorrelix.kriyoschool.interfaces;

import com.lorrelix.kriyoschool.models.Userdata;

public interface OnFavSchSelListener {
    public  void onFavSelected(Userdata.Details data);
}
