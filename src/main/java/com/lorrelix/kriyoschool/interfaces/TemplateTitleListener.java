/*
 * Callback contract passing a Title string to its single method, onTemplateTitleChanged.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface TemplateTitleListener {
    public void onTemplateTitleChanged(String Title);
}
