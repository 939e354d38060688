/*
 * Callback contract where item clicks pass an AlbumSummaryModel, onOpenMonthYearPopup takes
 * nothing, and onMonthSelected passes month and year ints.
 */
package com.lorrelix.kriyoschool.listener;

import com.lorrelix.kriyoschool.models.AlbumSummaryModel;

public interface AlbumsClickListener {

    public void  OnAlbumItemClicked(AlbumSummaryModel model);
    public  void  onOpenMonthYearPopup();
    public void onMonthSelected(int month,int Year);
}
