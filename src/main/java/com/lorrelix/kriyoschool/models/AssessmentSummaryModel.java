/*
 * Carries one assessment record as Gson maps it from JSON, and lets Android pass it between
 * components as a Parcelable. The top-level fields hold identifiers, names, timestamps and a
 * notify flag. The nested lists hold attachments, subject entries shared with AssessmentTemplate,
 * update records and student details. writeToParcel and the Parcel constructor are a pair that
 * must handle the same fields in the same order. Only some fields take that route, so a copy
 * rebuilt from a Parcel has subjects, updated and studentsArray left null.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AssessmentSummaryModel  implements Parcelable{

    @SerializedName("programid")
    @Expose
    private String programid;
    @SerializedName("schoolid")
    @Expose
    private String schoolid;
    /**
     * _id maps the JSON key of the same name; Updated and StudentsArray each carry their own _id
     * as well.
     */
    @SerializedName("_id")
    @Expose
    private String _id;
    /**
     * Kept as a primitive, so it reads false when the JSON leaves the key out.
     */
    @SerializedName("notifyParents")
    @Expose
    private boolean notifyParents;
    @SerializedName("programname")
    @Expose
    private String programname;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("updatedOn")
    @Expose
    private String updatedOn;
    @SerializedName("updatedBy")
    @Expose
    private String updatedBy;
    @SerializedName("AssessmentName")
    @Expose
    private String AssessmentName;
    @SerializedName("Assessmentid")
    @Expose
    private String Assessmentid;
    @SerializedName("additionalNotes")
    @Expose
    private String additionalNotes;
    @SerializedName("attachments")
    @Expose
    private List<Attachments> attachments;
    @SerializedName("subjects")
    @Expose
    private List<AssessmentTemplate.Subjects> subjects;
    /**
     * Plain strings, unlike studentsArray, which holds structured records; of the two lists, only
     * this one goes through the Parcel.
     */
    @SerializedName("students")
    @Expose
    private List<String> students;
    @SerializedName("updated")
    @Expose
    private List<Updated> updated;
    @SerializedName("studentsArray")
    @Expose
    private List<StudentsArray> studentsArray;


    /**
     * Android uses CREATOR to rebuild instances from a Parcel; newArray only allocates the array,
     * leaving every slot null.
     */
    public static final Creator<AssessmentSummaryModel> CREATOR = new Creator<AssessmentSummaryModel>() {
        @Override
        public AssessmentSummaryModel createFromParcel(Parcel in) {
            return new AssessmentSummaryModel(in);
        }

        @Override
        public AssessmentSummaryModel[] newArray(int size) {
            return new AssessmentSummaryModel[size];
        }
    };

    public String getAdditionalNotes() {
        return additionalNotes;
    }

    public String getAssessmentName() {
        return AssessmentName;
    }

    public String getAssessmentid() {
        return Assessmentid;
    }

    public List<Attachments> getAttachments() {
        return attachments;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    /**
     * Returns the same flag as isNotifyParents, so either getter gives the same result.
     */
    public boolean getNotifyParents() {
        return notifyParents;
    }

    public String getProgramid() {
        return programid;
    }

    public String getProgramname() {
        return programname;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public List<String> getStudents() {
        return students;
    }

    public List<StudentsArray> getStudentsArray() {
        return studentsArray;
    }

    public List<AssessmentTemplate.Subjects> getSubjects() {
        return subjects;
    }

    public List<Updated> getUpdated() {
        return updated;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public String get_id() {
        return _id;
    }

    public boolean isNotifyParents() {
        return notifyParents;
    }

    public void setAdditionalNotes(String additionalNotes) {
        this.additionalNotes = additionalNotes;
    }

    public void setAssessmentName(String AssessmentName) {
        this.AssessmentName = AssessmentName;
    }

    public void setAssessmentid(String Assessmentid) {
        this.Assessmentid = Assessmentid;
    }

    public void setAttachments(List<Attachments> attachments) {
        this.attachments = attachments;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setNotifyParents(boolean notifyParents) {
        this.notifyParents = notifyParents;
    }

    public void setProgramid(String programid) {
        this.programid = programid;
    }

    public void setProgramname(String programname) {
        this.programname = programname;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public void setStudents(List<String> students) {
        this.students = students;
    }

    public void setStudentsArray(List<StudentsArray> studentsArray) {
        this.studentsArray = studentsArray;
    }

    public void setSubjects(List<AssessmentTemplate.Subjects> subjects) {
        this.subjects = subjects;
    }

    public void setUpdated(List<Updated> updated) {
        this.updated = updated;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public void set_id(String _id) {
        this._id = _id;
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them. Moving, adding or dropping
     * a read here without the matching write shifts every later value and corrupts the object.
     */
    protected AssessmentSummaryModel(Parcel in) {
        programname = in.readString();
        attachments = in.createTypedArrayList(Attachments.CREATOR);
        schoolid = in.readString();
        _id = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        notifyParents = in.readByte() != 0;
        createdOn = in.readString();
        updatedOn = in.readString();
        updatedBy = in.readString();
        AssessmentName = in.readString();
        Assessmentid = in.readString();
        programid = in.readString();
        // Returns a new ArrayList of the strings that writeStringList wrote.
        students = in.createStringArrayList();
        additionalNotes = in.readString();

    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One entry of the update history as received from JSON. It is not Parcelable and is not
     * written to the Parcel.
     */
    public static class Updated {

        @SerializedName("updatedTime")
        @Expose
        private String updatedTime;
        @SerializedName("updatedBy")
        @Expose
        private String updatedBy;
        @SerializedName("_id")
        @Expose
        private String _id;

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

    /**
     * Student details as received under studentsArray. It is a plain Gson holder, not Parcelable,
     * so it never travels through the Parcel.
     */
    public static class StudentsArray {

        @SerializedName("lastname")
        @Expose
        private String lastname;
        @SerializedName("profilepic")
        @Expose
        private String profilepic;
        @SerializedName("firstname")
        @Expose
        private String firstname;
        @SerializedName("schoolid")
        @Expose
        private String schoolid;
        @SerializedName("_id")
        @Expose
        private String _id;

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getProfilepic() {
            return profilepic;
        }

        public String getSchoolid() {
            return schoolid;
        }

        public String get_id() {
            return _id;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public void setLastname(String lastname) {
            this.lastname = lastname;
        }

        public void setProfilepic(String profilepic) {
            this.profilepic = profilepic;
        }

        public void setSchoolid(String schoolid) {
            this.schoolid = schoolid;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }

    /**
     * Writes thirteen values in a fixed order that the Parcel constructor reads back; subjects,
     * updated and studentsArray are skipped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(programname);
        // writeTypedList calls each element's own writeToParcel, which the constructor undoes
        // through Attachments.CREATOR.
        dest.writeTypedList(attachments);
        dest.writeString(schoolid);
        dest.writeString(_id);
        dest.writeByte((byte) (notifyParents ? 1 : 0));
        dest.writeString(createdOn);
        dest.writeString(updatedOn);
        dest.writeString(updatedBy);
        dest.writeString(AssessmentName);
        dest.writeString(Assessmentid);
        dest.writeString(programid);
        dest.writeStringList(students);
        dest.writeString(additionalNotes);
    }
}
