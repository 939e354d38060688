/*
 * Callback contract whose dataRefresh call carries a boxed Boolean, which may be null.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface DataRefreshListner {

    public  void  dataRefresh(Boolean showPopup);
}
