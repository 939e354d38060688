/*
 * Carries a data-change flag as a String and, when built with the second constructor, a program
 * name. prgName stays null when the first constructor is used.
 */
package com.lorrelix.kriyoschool.models;

public class NotifyEvent {
    public String isDataChange, prgName;

    public NotifyEvent(String isDataChange) {
        this.isDataChange = isDataChange;
    }

    public NotifyEvent(String isDataChange, String progName) {
        this.isDataChange = isDataChange;
        this.prgName = progName;
    }


}
