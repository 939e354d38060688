/*
 * Callback contract passing a ChildDiscountModel.Fee to its single method, SelectedTemplate.
 */
package com.lorrelix.kriyoschool.interfaces;

import com.lorrelix.kriyoschool.models.ChildDiscountModel;

public interface onTemplateChangeListener {

    public  void SelectedTemplate(ChildDiscountModel.Fee templates);

}
