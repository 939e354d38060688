/*
 * Describes one school program as Gson reads it from JSON and as it is passed between screens as a
 * Parcel. Its lists reuse Prog.Timings for both the daily times and the age range, and
 * Prog.Updated for the audit trail. Setters exist for the identity, name, schedule and member
 * lists, but not for the fee fields or the audit list. The Parcel constructor reads eleven values
 * in the same order writeToParcel writes them.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A program (class) of the school. staff and students hold ids; age holds the age range in years.
 */
public class ProgramsModel implements Parcelable {

    @SerializedName("_id")
    @Expose
    private String _id;
    /**
     * A boxed Integer, so a missing key stays null rather than 0. That is why it is parceled with
     * writeValue and readValue instead of writeInt.
     */
    @SerializedName("__v")
    @Expose
    private Integer __v;
    @SerializedName("programname")
    @Expose
    private String programname;
    @SerializedName("timings")
    @Expose
    private List<Prog.Timings> timings;
    @SerializedName("days")
    @Expose
    private List<String> days;
    @SerializedName("age")
    @Expose
    private List<Prog.Timings> age;
    @SerializedName("academicFee")
    @Expose
    private String academicFee;
    @SerializedName("feeUnits")
    @Expose
    private String feeUnits;
    @SerializedName("staff")
    @Expose
    private List<String> staff;
    @SerializedName("students")
    @Expose
    private List<String> students;
    @SerializedName("updated")
    @Expose
    private List<Prog.Updated> updated;

    public ProgramsModel() {
    }

    protected ProgramsModel(Parcel in) {
        _id = in.readString();
        // readValue returns the boxed value or null as written by writeValue. The cast only
        // narrows the Object type.
        __v = (Integer) in.readValue(Integer.class.getClassLoader());
        programname = in.readString();
        timings = in.createTypedArrayList(Prog.Timings.CREATOR);
        // Days, staff and students are plain string lists. createStringArrayList returns null when
        // writeStringList was given null.
        days = in.createStringArrayList();
        // The same Timings type as timings. From and To here are read as ages, one entry per
        // range.
        age = in.createTypedArrayList(Prog.Timings.CREATOR);
        academicFee = in.readString();
        feeUnits = in.readString();
        staff = in.createStringArrayList();
        students = in.createStringArrayList();
        // The audit list comes last, matching the final writeTypedList call.
        updated = in.createTypedArrayList(Prog.Updated.CREATOR);
    }

    public static final Creator<ProgramsModel> CREATOR = new Creator<ProgramsModel>() {
        @Override
        public ProgramsModel createFromParcel(Parcel in) {
            return new ProgramsModel(in);
        }

        @Override
        public ProgramsModel[] newArray(int size) {
            return new ProgramsModel[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public Integer get__v() {
        return __v;
    }

    public String getProgramname() {
        return programname;
    }

    public List<Prog.Timings> getTimings() {
        return timings;
    }

    public List<String> getDays() {
        return days;
    }

    public List<Prog.Timings> getAge() {
        return age;
    }

    public String getAcademicFee() {
        return academicFee;
    }

    public String getFeeUnits() {
        return feeUnits;
    }

    public List<String> getStaff() {
        return staff;
    }

    public List<String> getStudents() {
        return students;
    }

    public List<Prog.Updated> getUpdated() {
        return updated;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void set__v(Integer __v) {
        this.__v = __v;
    }

    public void setProgramname(String programname) {
        this.programname = programname;
    }

    public void setTimings(List<Prog.Timings> timings) {
        this.timings = timings;
    }

    public void setDays(List<String> days) {
        this.days = days;
    }

    public void setAge(List<Prog.Timings> age) {
        this.age = age;
    }

    public void setStaff(List<String> staff) {
        this.staff = staff;
    }

    /**
     * Stores the caller's list reference, so later edits to that list show through getStudents.
     */
    public void setStudents(List<String> students) {
        this.students = students;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        // Writes a type tag with the value, which lets a null __v survive the round trip.
        dest.writeValue(__v);
        dest.writeString(programname);
        dest.writeTypedList(timings);
        dest.writeStringList(days);
        dest.writeTypedList(age);
        dest.writeString(academicFee);
        dest.writeString(feeUnits);
        dest.writeStringList(staff);
        dest.writeStringList(students);
        dest.writeTypedList(updated);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
