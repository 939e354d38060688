/*
 * Callback contract passing a HomePageActsModel to its single method, onFavAdd.
 */
package com.lorrelix.kriyoschool.interfaces;

import com.lorrelix.kriyoschool.models.HomePageActsModel;

public interface OnFavAddListener {
    public  void onFavAdd(HomePageActsModel model);
}
