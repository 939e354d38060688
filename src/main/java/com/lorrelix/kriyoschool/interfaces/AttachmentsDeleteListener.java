/*
 * Callback contract whose single method, onDelete, receives the AttachModel being acted on.
 */
package com.lorrelix.kriyoschool.interfaces;

import com.lorrelix.kriyoschool.models.AttachModel;

public interface AttachmentsDeleteListener {

    public void onDelete(AttachModel model);
}
