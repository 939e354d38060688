/*
 * Holds a driver's profile, which Gson fills from JSON by the serialized names and which Android
 * passes between components as a Parcelable. The Parcel constructor reads eight strings and then
 * the list of Updated entries, in exactly the order writeToParcel writes them. A change to one of
 * the two must be made in the other too, or every later field shifts by one. Only licensepic and
 * profilepic can change after construction, through their setters. Each Updated entry is written
 * and read the same way, as two strings.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A driver's profile as Driver_Profile returns it.
 */
public class DriverDataModel implements Parcelable {

    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("driverName")
    @Expose
    private String driverName;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("country_name_code")
    @Expose
    private String country_name_code;
    @SerializedName("licenseid")
    @Expose
    private String licenseid;
    @SerializedName("licensepic")
    @Expose
    private String licensepic;
    @SerializedName("profilepic")
    @Expose
    private String profilepic;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("updated")
    @Expose
    private List<Updated> updated;

    /**
     * Reads the fields in the order writeToParcel writes them; reading mobile before driverName
     * here would swap the two values on the receiving side.
     */
    protected DriverDataModel(Parcel in) {
        _id = in.readString();
        driverName = in.readString();
        mobile = in.readString();
        country_name_code = in.readString();
        licenseid = in.readString();
        licensepic = in.readString();
        profilepic = in.readString();
        password = in.readString();
        // createTypedArrayList builds each entry through Updated.CREATOR, so it must match the
        // writeTypedList call at the end of writeToParcel.
        updated = in.createTypedArrayList(Updated.CREATOR);
    }

    /**
     * Android looks up this static field by the exact name CREATOR when it rebuilds a
     * DriverDataModel from a Parcel.
     */
    public static final Creator<DriverDataModel> CREATOR = new Creator<DriverDataModel>() {
        @Override
        public DriverDataModel createFromParcel(Parcel in) {
            return new DriverDataModel(in);
        }

        @Override
        public DriverDataModel[] newArray(int size) {
            return new DriverDataModel[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCountry_name_code() {
        return country_name_code;
    }

    public String getLicenseid() {
        return licenseid;
    }

    public String getLicensepic() {
        return licensepic;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public String getPassword() {
        return password;
    }

    public List<Updated> getUpdated() {
        return updated;
    }

    /**
     * Only the two picture fields have setters; every other field keeps the value Gson or the
     * Parcel constructor gave it.
     */
    public void setLicensepic(String licensepic) {
        this.licensepic = licensepic;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads back: _id, driverName,
        // mobile, country_name_code, licenseid, licensepic, profilepic, password, then updated.
        dest.writeString(_id);
        dest.writeString(driverName);
        dest.writeString(mobile);
        dest.writeString(country_name_code);
        dest.writeString(licenseid);
        dest.writeString(licensepic);
        dest.writeString(profilepic);
        dest.writeString(password);
        // writeTypedList calls writeToParcel on each Updated entry, which writes updatedBy and
        // then updatedTime.
        dest.writeTypedList(updated);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and nested Parcelables, and no file
        // descriptors.
        return 0;
    }

    /**
     * One audit entry: who changed the driver and when (epoch ms).
     */
    public static class Updated implements Parcelable {

        @SerializedName("updatedBy")
        @Expose
        private String updatedBy;
        /**
         * Kept as the text received; nothing in this class parses it into a number or a date.
         */
        @SerializedName("updatedTime")
        @Expose
        private String updatedTime;

        /**
         * Reads updatedBy and then updatedTime, the same order writeToParcel writes them.
         */
        protected Updated(Parcel in) {
            updatedBy = in.readString();
            updatedTime = in.readString();
        }

        public static final Creator<Updated> CREATOR = new Creator<Updated>() {
            @Override
            public Updated createFromParcel(Parcel in) {
                return new Updated(in);
            }

            @Override
            public Updated[] newArray(int size) {
                return new Updated[size];
            }
        };

        public String getUpdatedBy() {
            return updatedBy;
        }

        public String getUpdatedTime() {
            return updatedTime;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(updatedBy);
            dest.writeString(updatedTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
