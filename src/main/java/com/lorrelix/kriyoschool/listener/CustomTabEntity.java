/*
 * Contract a tab item implements to supply its title string plus selected and unselected icon
 * ints.
 */
package com.lorrelix.kriyoschool.listener;

public interface CustomTabEntity {
    String getTabTitle();
    int getTabSelectedIcon();
    int getTabUnselectedIcon();
}
