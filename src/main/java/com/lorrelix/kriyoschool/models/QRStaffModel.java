/*
 * Holds one staff member's QR entry as read from JSON: teacher id, first name, profile picture and
 * the qrcode value, all as strings. It has no logic beyond its getters and setters. It does not
 * implement Parcelable, so it cannot be put into an Intent or Bundle as a Parcelable object.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QRStaffModel {
    @SerializedName("teacherid")
    @Expose
    private String teacherid;
    @SerializedName("profilepic")
    @Expose
    private String profilepic;
    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("qrcode")
    @Expose
    private String qrcode;

    public String getFirstname() {
        return firstname;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getTeacherid() {
        return teacherid;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setTeacherid(String teacherid) {
        this.teacherid = teacherid;
    }
}
