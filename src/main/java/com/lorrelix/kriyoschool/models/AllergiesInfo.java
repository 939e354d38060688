/*
 * Holds one child's allergy entry as Gson maps it from JSON. Each field takes the value of the key
 * named in its SerializedName annotation, and the getters and setters only read and write those
 * fields, with no checks.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllergiesInfo {

    @SerializedName("allergies")
    @Expose
    private String allergies;
    @SerializedName("childName")
    @Expose
    private String childName;
    @SerializedName("profilePic")
    @Expose
    private String profilePic;

    public String getAllergies() {
        return allergies;
    }

    public String getChildName() {
        return childName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }
}
