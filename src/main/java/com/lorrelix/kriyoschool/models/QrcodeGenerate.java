/*
 * Holds one child of the QR code list as Gson builds it from JSON, with the child's name, parent,
 * contact, picture, program names and registration id. It has only getters and is not Parcelable,
 * so Gson fills every field directly.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A child in the QR code list, with its programs and registration id.
 */
public class QrcodeGenerate {

    @SerializedName("childid")
    @Expose
    private String childid;
    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("parentname")
    @Expose
    private String parentname;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("profilepic")
    @Expose
    private String profilepic;
    /**
     * Program entries as plain strings. The list is null when the key is absent.
     */
    @SerializedName("programs")
    @Expose
    private List<String> programs;
    /**
     * Kept as a String alongside childid; the two are separate keys in the JSON.
     */
    @SerializedName("regId")
    @Expose
    private String regId;

    public String getChildid() {
        return childid;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getParentname() {
        return parentname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public List<String> getPrograms() {
        return programs;
    }

    public String getRegId() {
        return regId;
    }
}
