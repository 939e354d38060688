/*
 * Callback contract delivering an ArrayList of LabelModel tags through OnEnqStatusSelected.
 */
package com.lorrelix.kriyoschool.interfaces;

import com.lorrelix.kriyoschool.models.LabelModel;

import java.util.ArrayList;

public interface OnEnquirySelectedTags {

    public  void OnEnqStatusSelected(ArrayList<LabelModel> tags);
}
