/*
 * A Gson holder that pairs a program name with a cclink string, each read from the JSON key of the
 * same name. Both fields carry Expose and start null.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LinksModel {

    @SerializedName("cclink")
    @Expose

    private String cclink;

    @SerializedName("programname")
    @Expose
    private String programname;

    public String getCclink() {
        return cclink;
    }

    public String getProgramname() {
        return programname;
    }

    public void setCclink(String cclink) {
        this.cclink = cclink;
    }

    public void setProgramname(String programname) {
        this.programname = programname;
    }
}
