/*
 * Describes an assessment template as Gson maps it from JSON: a name, a school id, a creation
 * time, a list of subjects and a list of update records. Each subject may carry a single value, a
 * list of values and its own list of sub-subjects, and each sub-subject repeats the value-and-list
 * shape one level down. AssessmentSummaryModel also uses Subjects, so a change to its fields
 * changes both models. None of the classes here are Parcelable or validate anything; their getters
 * and setters only read and write fields.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AssessmentTemplate {

    @SerializedName("AssessmentName")
    @Expose
    private String AssessmentName;
    @SerializedName("schoolid")
    @Expose
    private String schoolid;
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("subjects")
    @Expose
    private List<Subjects> subjects;
    @SerializedName("updated")
    @Expose
    private List<Updated> updated;

    public String getAssessmentName() {
        return AssessmentName;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public List<Subjects> getSubjects() {
        return subjects;
    }

    public List<Updated> getUpdated() {
        return updated;
    }

    public String get_id() {
        return _id;
    }

    public void setAssessmentName(String AssessmentName) {
        this.AssessmentName = AssessmentName;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public void setSubjects(List<Subjects> subjects) {
        this.subjects = subjects;
    }

    public void setUpdated(List<Updated> updated) {
        this.updated = updated;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * One subject row. subjectType is kept as a raw string, and subjectValue and subjectValueList
     * are separate fields, so a reader picks whichever one the JSON filled.
     */
    public static class Subjects {
        @Expose
        @SerializedName("subjectName")
        private String subjectName;
        @Expose
        @SerializedName("subjectValue")
        private String subjectValue;
        @Expose
        @SerializedName("subjectType")
        private String subjectType;
        @Expose
        @SerializedName("_id")
        private String _id;
        @Expose
        @SerializedName("subjectValueList")
        private List<String> subjectValueList;
        @Expose
        @SerializedName("subSubjects")
        private List<SubSubjects> subSubjects;

        public List<SubSubjects> getSubSubjects() {
            return subSubjects;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public String getSubjectValue() {
            return subjectValue;
        }

        public String getSubjectType() {
            return subjectType;
        }

        public List<String> getSubjectValueList() {
            return subjectValueList;
        }

        public String get_id() {
            return _id;
        }

        public void setSubSubjects(List<SubSubjects> subSubjects) {
            this.subSubjects = subSubjects;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public void setSubjectType(String subjectType) {
            this.subjectType = subjectType;
        }

        public void setSubjectValue(String subjectValue) {
            this.subjectValue = subjectValue;
        }

        public void setSubjectValueList(List<String> subjectValueList) {
            this.subjectValueList = subjectValueList;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }

    /**
     * One entry under a subject, with the same name, type, value and value-list fields as Subjects
     * but no further nesting.
     */
    public static class SubSubjects {

        @Expose
        @SerializedName("subSubjectName")
        private String subSubjectName;
        @Expose
        @SerializedName("subSubjectType")
        private String subSubjectType;
        @Expose
        @SerializedName("subSubjectValue")
        private String subSubjectValue;
        @Expose
        @SerializedName("_id")
        private String _id;
        @Expose
        @SerializedName("subSubjectValueList")
        private List<String> subsubjectValueList;

        public String getSubSubjectName() {
            return subSubjectName;
        }

        public String getSubSubjectType() {
            return subSubjectType;
        }

        public String getSubSubjectValue() {
            return subSubjectValue;
        }

        public List<String> getSubsubjectValueList() {
            return subsubjectValueList;
        }

        public String get_id() {
            return _id;
        }

        public void setSubSubjectName(String subSubjectName) {
            this.subSubjectName = subSubjectName;
        }

        public void setSubSubjectType(String subSubjectType) {
            this.subSubjectType = subSubjectType;
        }

        public void setSubSubjectValue(String subSubjectValue) {
            this.subSubjectValue = subSubjectValue;
        }

        public void setSubsubjectValueList(List<String> subsubjectValueList) {
            this.subsubjectValueList = subsubjectValueList;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }

    /**
     * One update record from the template's history. All three values stay raw strings, including
     * updatedTime, which is not parsed into a date here.
     */
    public static class Updated {

        @SerializedName("_id")
        @Expose
        private String _id;
        @SerializedName("updatedBy")
        @Expose
        private String updatedBy;
        @SerializedName("updatedTime")
        @Expose
        private String updatedTime;

        public String getUpdatedBy() {
            return updatedBy;
        }

        public String getUpdatedTime() {
            return updatedTime;
        }

        public String get_id() {
            return _id;
        }

        public void setUpdatedBy(String updatedBy) {
            this.updatedBy = updatedBy;
        }

        public void setUpdatedTime(String updatedTime) {
            this.updatedTime = updatedTime;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }
}
