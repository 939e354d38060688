/*
 * Callback contract with two calls, OnCamViewClicked and OnAuthorisedPickupChange, each passing an
 * AuthorisedPickUpModel.
 */
package com.lorrelix.kriyoschool.interfaces;

import com.lorrelix.kriyoschool.models.AuthorisedPickUpModel;

public interface AuthorisedPickupChangeListener {



    public  void OnCamViewClicked(AuthorisedPickUpModel model);
    public  void OnAuthorisedPickupChange(AuthorisedPickUpModel newModel);
}
