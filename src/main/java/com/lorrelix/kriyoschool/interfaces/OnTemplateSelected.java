/*
 * Callback contract passing a template string to its single method, SelectedTemplate.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface OnTemplateSelected {

    public  void SelectedTemplate(String temp);
}
