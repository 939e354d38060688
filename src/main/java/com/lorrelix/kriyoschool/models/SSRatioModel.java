/*
 * Holds one JSON record of five text values bound by Gson through the key in each @SerializedName,
 * with a plain getter and setter per field and no checks. Gson sets fields by reflection, so the
 * setters serve only code that builds or edits a record itself.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SSRatioModel {

    /**
     * Keys match case-sensitively, so "INStaff" needs this exact casing, and a missing key leaves
     * the field null.
     */
    @SerializedName("INStaff")
    @Expose
    private String INStaff;
    @SerializedName("INStds")
    @Expose
    private String INStds;
    @SerializedName("programname")
    @Expose
    private String programname;
    @SerializedName("totalstaff")
    @Expose
    private String totalstaff;
    @SerializedName("totalstds")
    @Expose
    private String totalstds;

    public String getINStaff() {
        return INStaff;
    }

    public String getINStds() {
        return INStds;
    }

    public String getProgramname() {
        return programname;
    }

    public String getTotalstaff() {
        return totalstaff;
    }

    public String getTotalstds() {
        return totalstds;
    }

    public void setINStaff(String INStaff) {
        this.INStaff = INStaff;
    }

    public void setINStds(String INStds) {
        this.INStds = INStds;
    }

    public void setProgramname(String programname) {
        this.programname = programname;
    }

    public void setTotalstaff(String totalstaff) {
        this.totalstaff = totalstaff;
    }

    public void setTotalstds(String totalstds) {
        this.totalstds = totalstds;
    }
}
