/*
 * Callback contract passing a HomePageActsModel to its single method, onFavDelete.
 */
package com.lorrelix.kriyoschool.interfaces;

import com.lorrelix.kriyoschool.models.HomePageActsModel;

public interface OnFavDeleteListener {

    public  void onFavDelete(HomePageActsModel model);
}
