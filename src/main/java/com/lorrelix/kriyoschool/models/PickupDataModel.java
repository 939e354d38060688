/*
 * Represents one pickup point read from JSON by Gson: its time, name, _id and drop time, plus the
 * students listed for it. The point passes between Android components as a Parcelable. The nested
 * Students class holds each student's _id, first name and profile picture. Parcelling carries only
 * the four strings, written and read in the same order. The students list is not written, so a
 * copy made through CREATOR has null students. The only declared constructor is the protected
 * Parcel one.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PickupDataModel implements Parcelable {

    /**
     * The key here is "PickuppointTime", while PickupPointModel maps "pickupPointtime". The same
     * JSON object will not fill the time in both classes.
     */
    @SerializedName("PickuppointTime")
    @Expose
    private String PickuppointTime;
    @SerializedName("PickuppointName")
    @Expose
    private String PickuppointName;
    @SerializedName("_id")
    @Expose
    private String _id;
    /**
     * Filled only from JSON, and left out of writeToParcel. Students does not implement
     * Parcelable.
     */
    @SerializedName("students")
    @Expose
    private List<Students> students;

    @SerializedName("dropTime")
    @Expose
    private String dropTime;

    /**
     * Reads PickuppointTime, PickuppointName, _id and then dropTime, the exact order writeToParcel
     * writes them. A mismatch would shift each value into the next field.
     */
    protected PickupDataModel(Parcel in) {
        PickuppointTime = in.readString();
        PickuppointName = in.readString();
        _id = in.readString();
        dropTime = in.readString();
    }

    public static final Creator<PickupDataModel> CREATOR = new Creator<PickupDataModel>() {
        @Override
        public PickupDataModel createFromParcel(Parcel in) {
            return new PickupDataModel(in);
        }

        @Override
        public PickupDataModel[] newArray(int size) {
            return new PickupDataModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor's reads.
        dest.writeString(PickuppointTime);
        dest.writeString(PickuppointName);
        dest.writeString(_id);
        dest.writeString(dropTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDropTime() {
        return dropTime;
    }

    public String getPickuppointName() {
        return PickuppointName;
    }

    public String getPickuppointTime() {
        return PickuppointTime;
    }

    public String get_id() {
        return _id;
    }

    public List<Students> getStudents() {
        return students;
    }

    public void setDropTime(String dropTime) {
        this.dropTime = dropTime;
    }

    public void setPickuppointName(String PickuppointName) {
        this.PickuppointName = PickuppointName;
    }

    public void setPickuppointTime(String PickuppointTime) {
        this.PickuppointTime = PickuppointTime;
    }

    public void setStudents(List<Students> students) {
        this.students = students;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * One student entry at a pickup point. It is static, so it needs no enclosing PickupDataModel
     * instance to exist.
     */
    public static class Students {

        @SerializedName("profilepic")
        @Expose
        private String profilepic;
        @SerializedName("firstname")
        @Expose
        private String firstname;
        @SerializedName("_id")
        @Expose
        private String _id;

        public String getFirstname() {
            return firstname;
        }

        public String getProfilepic() {
            return profilepic;
        }

        public String get_id() {
            return _id;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public void setProfilepic(String profilepic) {
            this.profilepic = profilepic;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }


}
