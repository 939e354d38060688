/*
 * Callback contract passing a ChiledFeeEdit.Templates to its single method, onTemplateEdit.
 */
package com.lorrelix.kriyoschool.interfaces;

import com.lorrelix.kriyoschool.models.ChiledFeeEdit;

public interface TemplateEditListener {

    public void onTemplateEdit(ChiledFeeEdit.Templates templates);
}
