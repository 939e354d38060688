/*
 * Holds one observation record that Gson decodes, with its observation types as a list of strings
 * and its attached files as a list of nested Attachments. Every JSON-backed field is public and
 * also has a getter and setter, so callers can read or write it either way. The heder int has no
 * JSON annotation, defaults to 0 and is printed first by toString.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ObservationModel {

    /**
     * A static nested class, so Gson can create each element of the attachments array without an
     * enclosing ObservationModel. type, path and _id come from the JSON keys of the same names.
     */
    public static class Attachments {

        @SerializedName("type")
        public String type;

        @SerializedName("path")
        public String path;

        @SerializedName("_id")
        public String _id;

        /**
         * Prints the three fields for logging. ObservationModel.toString embeds the attachments
         * list, and the list's standard toString prints each element through this method.
         */
        @Override
        public String toString() {
            return "Attachments{" +
                    "type='" + type + '\'' +
                    ", path='" + path + '\'' +
                    ", _id='" + _id + '\'' +
                    '}';
        }

        public String getPath() {
            return path;
        }

        public String getType() {
            return type;
        }

        public String get_id() {
            return _id;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }

    @SerializedName("_id")
    public String _id;

    @SerializedName("activityname")
    public String activityname;

    @SerializedName("details")
    public String details;

    @SerializedName("teacherid")
    public String teacherid;

    @SerializedName("schoolid")
    public String schoolid;

    @SerializedName("eventtime")
    public String eventtime;

    int heder;
    /**
     * Gson fills this from a JSON array of strings. A missing key leaves it null, not empty.
     */
    @SerializedName("observationtype")
    public List<String> observationtype;

    @SerializedName("attachments")
    public List<Attachments> attachments;

    @SerializedName("teachername")
    public String teachername;

    /**
     * The Java field is named createdon, but it maps to the camel-case JSON key createdOn.
     * Renaming the field therefore needs no change to the annotation.
     */
    @SerializedName("createdOn")
    public String createdon;

    /**
     * Prints heder first and every other field after it. The two lists print through their own
     * toString, and null fields appear as the text null.
     */
    @Override
    public String toString() {
        return "ObservationModel{" +
                "heder=" + heder +
                ", _id='" + _id + '\'' +
                ", activityname='" + activityname + '\'' +
                ", details='" + details + '\'' +
                ", teacherid='" + teacherid + '\'' +
                ", schoolid='" + schoolid + '\'' +
                ", eventtime='" + eventtime + '\'' +
                ", observationtype=" + observationtype +
                ", attachments=" + attachments +
                ", teachername='" + teachername + '\'' +
                ", createdon='" + createdon + '\'' +
                '}';
    }

    public String getActivityname() {
        return activityname;
    }

    public List<Attachments> getAttachments() {
        return attachments;
    }

    public String getCreatedon() {
        return createdon;
    }

    public String getDetails() {
        return details;
    }

    public String getEventtime() {
        return eventtime;
    }

    public int getHeder() {
        return heder;
    }

    public List<String> getObservationtype() {
        return observationtype;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public String getTeacherid() {
        return teacherid;
    }

    public String getTeachername() {
        return teachername;
    }

    public String get_id() {
        return _id;
    }

    public void setActivityname(String activityname) {
        this.activityname = activityname;
    }

    public void setAttachments(List<Attachments> attachments) {
        this.attachments = attachments;
    }

    public void setCreatedon(String createdon) {
        this.createdon = createdon;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setEventtime(String eventtime) {
        this.eventtime = eventtime;
    }

    public void setHeder(int heder) {
        this.heder = heder;
    }

    public void setObservationtype(List<String> observationtype) {
        this.observationtype = observationtype;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public void setTeacherid(String teacherid) {
        this.teacherid = teacherid;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
