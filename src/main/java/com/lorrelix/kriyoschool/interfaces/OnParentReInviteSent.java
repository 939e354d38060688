/*
 * Callback contract passing a ParentReInviteModel.Parents and a status string to selectedParent.
 */
package com.lorrelix.kriyoschool.interfaces;

import com.lorrelix.kriyoschool.models.ParentReInviteModel;

public interface OnParentReInviteSent {
    public void selectedParent(ParentReInviteModel.Parents model, String status);
}
