/*
 * Holds one album folder summary that Gson fills from JSON through the @SerializedName keys. It is
 * a plain data holder with getters and setters and no Parcelable support or other logic. The two
 * counts are primitive ints, so they read 0 when the JSON omits them, while every other field is a
 * String that stays null when absent.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlbumSummaryModel {
    @Expose
    @SerializedName("updatedTime")
    private String updatedTime;
    @Expose
    @SerializedName("attachmentsCount")
    private int attachmentsCount;
    @Expose
    @SerializedName("EventDate")
    private String EventDate;
    @Expose
    @SerializedName("createdOn")
    private String createdOn;
    @Expose
    @SerializedName("createdByName")
    private String  createdByName;
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("FolderTitle")
    private String FolderTitle;
    @Expose
    @SerializedName("programsCount")
    private int programsCount;

    /**
     * Holds whatever string the JSON supplies for the folder picture; nothing here loads or checks
     * it.
     */
    @Expose
    @SerializedName("FolderPic")
    private String FolderPic;

    public int getAttachmentsCount() {
        return attachmentsCount;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getEventDate() {
        return EventDate;
    }

    public String getFolderPic() {
        return FolderPic;
    }

    public String getFolderTitle() {
        return FolderTitle;
    }

    public int getProgramsCount() {
        return programsCount;
    }

    public String get_id() {
        return _id;
    }

    /**
     * Like createdOn and EventDate, updatedTime is returned as the raw JSON string without any
     * date parsing.
     */
    public String getupdatedTime() {
        return updatedTime;
    }

    public void setAttachmentsCount(int attachmentsCount) {
        this.attachmentsCount = attachmentsCount;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setEventDate(String eventDate) {
        EventDate = eventDate;
    }

    public void setFolderPic(String folderPic) {
        FolderPic = folderPic;
    }

    public void setFolderTitle(String folderTitle) {
        FolderTitle = folderTitle;
    }

    public void setProgramsCount(int programsCount) {
        this.programsCount = programsCount;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setupdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

}
