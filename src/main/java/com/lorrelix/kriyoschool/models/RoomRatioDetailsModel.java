package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A staff member or child in a room with their attendance status. priority is the sort key the
 * screen derives from the status; staff tells the two lists apart.
 */
public class RoomRatioDetailsModel {

    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("profilepic")
    @Expose
    private String profilepic;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * priority and staff carry no Gson annotations and are set after parsing. priority is text, so
     * ordering on it compares characters: "10" sorts before "9".
     */
    private String priority;
    private boolean staff;

    public String getFirstname() {
        return firstname;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public String getStatus() {
        return status;
    }

    public String getPriority() {
        return priority;
    }

    public boolean isStaff() {
        return staff;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setStaff(boolean staff) {
        this.staff = staff;
    }
}
