/*
 * Callback contract passing a template string to its single method, onTemplateselected.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface OnTemplateSelectedListener {

    public  void onTemplateselected(String template);
}
