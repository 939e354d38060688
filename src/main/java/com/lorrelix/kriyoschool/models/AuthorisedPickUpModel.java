/*
 * Editable, Gson-mapped record of a pick-up person that is also Parcelable, so it can be put in a
 * Bundle or Intent. Five strings and a boolean map to JSON keys, and nativePic has no annotation.
 * The parcel carries all seven fields in one fixed order.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A person allowed to pick up a child. nativePic is a newly picked local picture not yet uploaded;
 * flag marks an entry that is left out of the saved list.
 */
public class AuthorisedPickUpModel implements Parcelable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("pic")
    @Expose
    private String pic;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("countryCode")
    @Expose
    private String countryCode;
    @SerializedName("country_name_code")
    @Expose
    private String country_name_code;
    /**
     * A primitive, so it reads false when the JSON lacks "flag".
     */
    @SerializedName("flag")
    @Expose
    private boolean flag;
    /**
     * Has no Gson annotations: a Gson that excludes fields without Expose skips it, while a
     * default Gson maps it under the key "nativePic"; the parcel always keeps it.
     */
    private String nativePic;

    public AuthorisedPickUpModel() {
    }

    /**
     * Reads five strings, the flag as a byte and then nativePic, in the order writeToParcel writes
     * them.
     */
    protected AuthorisedPickUpModel(Parcel in) {
        name = in.readString();
        pic = in.readString();
        mobile = in.readString();
        countryCode = in.readString();
        country_name_code = in.readString();
        // Any non-zero byte reads as true; writeToParcel writes 1 for true and 0 for false.
        flag = in.readByte() != 0;
        nativePic = in.readString();
    }

    /**
     * Rebuilds the object through the Parcel constructor; Android finds it by the name CREATOR.
     */
    public static final Creator<AuthorisedPickUpModel> CREATOR = new Creator<AuthorisedPickUpModel>() {
        @Override
        public AuthorisedPickUpModel createFromParcel(Parcel in) {
            return new AuthorisedPickUpModel(in);
        }

        @Override
        public AuthorisedPickUpModel[] newArray(int size) {
            return new AuthorisedPickUpModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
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

    public boolean getFlag() {
        return flag;
    }

    public String getNativePic() {
        return nativePic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountry_name_code(String country_name_code) {
        this.country_name_code = country_name_code;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setNativePic(String nativePic) {
        this.nativePic = nativePic;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(pic);
        dest.writeString(mobile);
        dest.writeString(countryCode);
        dest.writeString(country_name_code);
        // Stored as a single byte so that the constructor's readByte can restore it.
        dest.writeByte((byte) (flag ? 1 : 0));
        dest.writeString(nativePic);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
