package com.lorrelix.kriyoschool.customShowCaseView.config;

/**
 * Where the guide's message sits. auto: below the target when it fits, else above it.
 */
public enum Gravity {
    auto
}
