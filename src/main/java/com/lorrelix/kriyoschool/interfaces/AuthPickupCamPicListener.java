/*
 * Callback contract where OnPicDeleted passes a path string and OnCamClicked passes an
 * AuthorisedPickUpModel with its position.
 */
package com.lorrelix.kriyoschool.interfaces;

import com.lorrelix.kriyoschool.models.AuthorisedPickUpModel;

public interface AuthPickupCamPicListener {


    public  void OnPicDeleted(String path);
    public  void OnCamClicked(AuthorisedPickUpModel model, int position);
}
