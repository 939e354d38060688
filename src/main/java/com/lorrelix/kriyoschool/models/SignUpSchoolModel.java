/*
 * Describes one school returned at sign-up, with its name, postal address parts and type. Gson
 * fills it from JSON, and it travels between screens as a Parcel. There are no setters and no
 * public constructor, so an instance comes only from Gson or from CREATOR. The Parcel constructor
 * reads the nine strings in the same order writeToParcel writes them.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A school found at sign-up for the verified mobile number.
 */
public class SignUpSchoolModel implements Parcelable {

    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("schoolname")
    @Expose
    private String schoolname;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("locality")
    @Expose
    private String locality;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("zipcode")
    @Expose
    private String zipcode;
    @SerializedName("schoolType")
    @Expose
    private String schoolType;

    /**
     * All nine fields are strings, so a wrong order would not fail. It would silently put, for
     * example, the city into the locality field.
     */
    protected SignUpSchoolModel(Parcel in) {
        _id = in.readString();
        schoolname = in.readString();
        address = in.readString();
        locality = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        zipcode = in.readString();
        schoolType = in.readString();
    }

    /**
     * Android uses this static field to rebuild the school from a Parcel. newArray supplies the
     * typed array needed for arrays of schools.
     */
    public static final Creator<SignUpSchoolModel> CREATOR = new Creator<SignUpSchoolModel>() {
        @Override
        public SignUpSchoolModel createFromParcel(Parcel in) {
            return new SignUpSchoolModel(in);
        }

        @Override
        public SignUpSchoolModel[] newArray(int size) {
            return new SignUpSchoolModel[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public String getAddress() {
        return address;
    }

    public String getLocality() {
        return locality;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getSchoolType() {
        return schoolType;
    }

    /**
     * Writes the fields in the constructor's reading order. A null string is written as null and
     * read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(schoolname);
        dest.writeString(address);
        dest.writeString(locality);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(zipcode);
        dest.writeString(schoolType);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
}
