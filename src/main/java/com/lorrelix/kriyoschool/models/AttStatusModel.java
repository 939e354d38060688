/*
 * Holds one attendance status entry as Gson maps it from JSON: attendance type, status code, event
 * time, creation time and teacher name, all kept as raw strings.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AttStatusModel {

    @SerializedName("attendanceType")
    @Expose
    private String attendanceType;
    /**
     * statuscode is a string, not a number, so any comparison against codes must use string
     * equality.
     */
    @SerializedName("statuscode")
    @Expose
    private String statuscode;
    /**
     * eventtime and createdOn are stored as received; nothing here parses or orders them, so
     * sorting or formatting is left to callers.
     */
    @SerializedName("eventtime")
    @Expose
    private String eventtime;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("teacherName")
    @Expose
    private String teacherName;

    public String getAttendanceType() {
        return attendanceType;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getEventtime() {
        return eventtime;
    }

    public String getStatuscode() {
        return statuscode;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setAttendanceType(String attendanceType) {
        this.attendanceType = attendanceType;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setEventtime(String eventtime) {
        this.eventtime = eventtime;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }
}
