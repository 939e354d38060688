/*
 * Describes one entry decoded by Gson, with nine string fields, each mapped from the JSON key in
 * its @SerializedName annotation and read or replaced through plain getters and setters. No logic
 * ties the fields together. Every value, including the display flag and the colour, stays as the
 * text the JSON held.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetStartedModel {

    @Expose
    @SerializedName("category")
    private String category;
    @Expose
    @SerializedName("detailedtext")
    private String detailedtext;
    /**
     * Kept as a String rather than a boolean, so its value is whatever text the JSON held.
     */
    @Expose
    @SerializedName("displayORnot")
    private String displayORnot;
    @Expose
    @SerializedName("displaycolor")
    private String displaycolor;
    @Expose
    @SerializedName("displayname")
    private String displayname;
    @Expose
    @SerializedName("featurename")
    private String featurename;
    /**
     * The JSON key is "HTMLlink" with these exact capitals, and Gson matches keys
     * case-sensitively.
     */
    @Expose
    @SerializedName("HTMLlink")
    private String HTMLlink;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("shortsummary")
    private String shortsummary;

    public String getCategory() {
        return category;
    }

    public String getDetailedtext() {
        return detailedtext;
    }

    public String getDisplayORnot() {
        return displayORnot;
    }

    public String getDisplaycolor() {
        return displaycolor;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getFeaturename() {
        return featurename;
    }

    public String getHTMLlink() {
        return HTMLlink;
    }

    public String getImage() {
        return image;
    }

    public String getShortsummary() {
        return shortsummary;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDetailedtext(String detailedtext) {
        this.detailedtext = detailedtext;
    }

    public void setDisplayORnot(String displayORnot) {
        this.displayORnot = displayORnot;
    }

    public void setDisplaycolor(String displaycolor) {
        this.displaycolor = displaycolor;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setFeaturename(String featurename) {
        this.featurename = featurename;
    }

    public void setHTMLlink(String HTMLlink) {
        this.HTMLlink = HTMLlink;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setShortsummary(String shortsummary) {
        this.shortsummary = shortsummary;
    }
}
