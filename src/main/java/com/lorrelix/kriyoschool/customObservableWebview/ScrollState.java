/*
 * Scroll direction passed when a touch ends: stopped, up or down.
 */
package com.lorrelix.kriyoschool.customObservableWebview;

public enum ScrollState {
    STOP, UP, DOWN
}
