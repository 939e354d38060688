package com.lorrelix.kriyoschool.customShowCaseView.config;

/**
 * The mark drawn on the target. circle: a clear circle around the target.
 */
public enum PointerType {
    circle
}
