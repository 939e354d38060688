package com.lorrelix.kriyoschool.customShowCaseView.config;

/**
 * What closes a guide view. selfView: a tap on the guide view itself.
 */
public enum DismissType {
    selfView
}
