/*
 * Callback contract passing a StaffReinviteModel to its single method, selectedStaff.
 */
package com.lorrelix.kriyoschool.interfaces;

import com.lorrelix.kriyoschool.models.StaffReinviteModel;

public interface OnStaffReInviteSent {
    public void selectedStaff(StaffReinviteModel data);
}
