package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A program of a child with the child's attendance status there and when it last changed (epoch ms).
 */
public class QrcodeProgList {

    @SerializedName("programname")
    @Expose
    private String programname;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Kept as a String although it holds epoch milliseconds; parse it with Long.parseLong before
     * comparing or formatting.
     */
    @SerializedName("updatedOn")
    @Expose
    private String updatedOn;

    public String getProgramname() {
        return programname;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }
}
