/*
 * Callback contract where onGateWayChanged passes a PaymentGateWaysModel and onRefreshGateWays
 * takes no arguments.
 */
package com.lorrelix.kriyoschool.interfaces;

import com.lorrelix.kriyoschool.models.PaymentGateWaysModel;

public interface SelectedGateWayType {

    public  void onGateWayChanged(PaymentGateWaysModel model);
    public  void onRefreshGateWays();

}
