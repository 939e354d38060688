/*
 * Holds one contact's name, two mobile numbers and email, and can travel between Android
 * components in a Parcel. The Parcel constructor reads the four strings back in the same order
 * writeToParcel writes them, and CREATOR relies on that order to rebuild each instance.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact to message: name, mobile numbers and email.
 */
public class SmsModel implements Parcelable {

    private String name;
    private String mobile;
    private String mobile2;
    private String email;

    public SmsModel() {
    }

    /**
     * Reads name, mobile, mobile2 and email in exactly writeToParcel's order. Adding or reordering
     * a field means changing both methods together, or every value after it shifts into the wrong
     * field.
     */
    protected SmsModel(Parcel in) {
        name = in.readString();
        mobile = in.readString();
        mobile2 = in.readString();
        email = in.readString();
    }

    public static final Creator<SmsModel> CREATOR = new Creator<SmsModel>() {
        @Override
        public SmsModel createFromParcel(Parcel in) {
            return new SmsModel(in);
        }

        @Override
        public SmsModel[] newArray(int size) {
            return new SmsModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobile2() {
        return mobile2;
    }

    public String getEmail() {
        return email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(mobile2);
        dest.writeString(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
