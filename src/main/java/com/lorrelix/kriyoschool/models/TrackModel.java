package com.lorrelix.kriyoschool.models;

/**
 * One step of an enquiry's track: the action, its note and when.
 */
public class TrackModel {

    /**
     * Nothing here assigns these fields; they stay null unless set reflectively.
     */
    private String action;
    private String note;
    private String time;

    public String getAction() {
        return action;
    }

    public String getNote() {
        return note;
    }

    public String getTime() {
        return time;
    }
}
