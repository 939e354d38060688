/*
 * Carries one staff member's record as Gson parses it from JSON, where each @SerializedName gives
 * the JSON key, and as it is passed between screens in a Parcel. The Parcel constructor and
 * writeToParcel walk the same twenty fields in the same order: sixteen strings, the admin flag as
 * one byte, two string lists and a typed list of Prog.Updated. Only four fields have setters; the
 * rest are set by Gson or by the Parcel constructor.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A staff member of the school. status is the attendance status and updatedOn when it last changed (epoch ms).
 */
public class StaffModel implements Parcelable {

    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("lastname")
    @Expose
    private String lastname;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("bloodgroup")
    @Expose
    private String bloodgroup;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("dateofbirth")
    @Expose
    private String dateofbirth;
    @SerializedName("joiningDate")
    @Expose
    private String joiningDate;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("countryCode")
    @Expose
    private String countryCode;
    @SerializedName("country_name_code")
    @Expose
    private String country_name_code;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("profilepic")
    @Expose
    private String profilepic;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("updatedOn")
    @Expose
    private String updatedOn;
    @SerializedName("admin")
    @Expose
    private boolean admin;
    @SerializedName("programs")
    @Expose
    private List<String> programs;
    @SerializedName("permissions")
    @Expose
    private List<String> permissions;
    /**
     * The Parcel code needs Prog.Updated to be Parcelable with a CREATOR, because this list is
     * written with writeTypedList and rebuilt with createTypedArrayList.
     */
    @SerializedName("updated")
    @Expose
    private List<Prog.Updated> updated;

    public StaffModel() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; a mismatch shifts values into the wrong
     * fields.
     */
    protected StaffModel(Parcel in) {
        _id = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        address = in.readString();
        bloodgroup = in.readString();
        gender = in.readString();
        dateofbirth = in.readString();
        joiningDate = in.readString();
        email = in.readString();
        mobile = in.readString();
        countryCode = in.readString();
        country_name_code = in.readString();
        password = in.readString();
        profilepic = in.readString();
        status = in.readString();
        updatedOn = in.readString();
        // admin travels as a byte: writeToParcel writes 1 for true and 0 for false, and any
        // non-zero byte reads back as true.
        admin = in.readByte() != 0;
        // A list that writeStringList wrote as null comes back null here, not empty, so callers of
        // getPrograms and getPermissions still need a null check.
        programs = in.createStringArrayList();
        permissions = in.createStringArrayList();
        updated = in.createTypedArrayList(Prog.Updated.CREATOR);
    }

    public static final Creator<StaffModel> CREATOR = new Creator<StaffModel>() {
        @Override
        public StaffModel createFromParcel(Parcel in) {
            return new StaffModel(in);
        }

        @Override
        public StaffModel[] newArray(int size) {
            return new StaffModel[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getAddress() {
        return address;
    }

    public String getBloodgroup() {
        return bloodgroup;
    }

    public String getGender() {
        return gender;
    }

    public String getDateofbirth() {
        return dateofbirth;
    }

    public String getJoiningDate() {
        return joiningDate;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry_name_code() {
        return country_name_code;
    }

    public String getPassword() {
        return password;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public boolean getAdmin() {
        return admin;
    }

    /**
     * Returns the same value as getAdmin; both accessors read the one admin field.
     */
    public boolean isAdmin() {
        return admin;
    }

    public List<String> getPrograms() {
        return programs;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public List<Prog.Updated> getUpdated() {
        return updated;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(address);
        dest.writeString(bloodgroup);
        dest.writeString(gender);
        dest.writeString(dateofbirth);
        dest.writeString(joiningDate);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(countryCode);
        dest.writeString(country_name_code);
        dest.writeString(password);
        dest.writeString(profilepic);
        dest.writeString(status);
        dest.writeString(updatedOn);
        dest.writeByte((byte) (admin ? 1 : 0));
        dest.writeStringList(programs);
        dest.writeStringList(permissions);
        // The typed list goes last, matching createTypedArrayList as the final read in the Parcel
        // constructor.
        dest.writeTypedList(updated);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
