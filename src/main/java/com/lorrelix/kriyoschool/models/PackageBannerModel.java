/*
 * Maps a banner description from JSON into plain string fields with matching getters and setters:
 * a message, an action, a country, a package and a daysCheck value. Gson matches keys
 * case-sensitively. "DisplayMessage", "Country", "Package" and "DisplayAction" start with a
 * capital letter, while "daysCheck" does not.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PackageBannerModel {
    @SerializedName("DisplayMessage")
    @Expose
    private String DisplayMessage;
    /**
     * Held as a string; any numeric reading is left to the caller.
     */
    @SerializedName("daysCheck")
    @Expose
    private String daysCheck;
    @SerializedName("Country")
    @Expose
    private String Country;
    /**
     * A field called Package is legal because Java keywords are case-sensitive and the keyword is
     * lowercase `package`.
     */
    @SerializedName("Package")
    @Expose
    private String Package;
    @SerializedName("DisplayAction")
    @Expose
    private String DisplayAction;

    public String getCountry() {
        return Country;
    }

    public String getDaysCheck() {
        return daysCheck;
    }

    public String getDisplayAction() {
        return DisplayAction;
    }

    public String getDisplayMessage() {
        return DisplayMessage;
    }

    public String getPackage() {
        return Package;
    }


    public void setCountry(String Country) {
        this.Country = Country;
    }

    public void setDaysCheck(String daysCheck) {
        this.daysCheck = daysCheck;
    }

    public void setDisplayAction(String DisplayAction) {
        this.DisplayAction = DisplayAction;
    }

    public void setDisplayMessage(String DisplayMessage) {
        this.DisplayMessage = DisplayMessage;
    }

    public void setPackage(String Package) {
        this.Package = Package;
    }
}
