/*
 * Holds a notice board entry that Gson fills from JSON and that passes between Android components
 * as a Parcelable. The parcel starts with seven strings, then the programs string list, then the
 * attachments list and the edit history list. Each of those two typed lists is rebuilt through the
 * CREATOR of its element type, AttachModel or Prog.Updated. The Parcel constructor must read in
 * exactly the order writeToParcel writes. Every field is read only once the object is built,
 * because there are no setters.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A notice board entry. status is "Active" or "Archive"; updated holds the edit history.
 */
public class NoticeModel implements Parcelable {

    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("details")
    @Expose
    private String details;
    @SerializedName("priority")
    @Expose
    private String priority;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("teachername")
    @Expose
    private String teachername;
    /**
     * Kept as the text received; nothing here parses it as a date.
     */
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("programs")
    @Expose
    private List<String> programs;
    @SerializedName("attachments")
    @Expose
    private List<AttachModel> attachments;
    @SerializedName("updated")
    @Expose
    private List<Prog.Updated> updated;

    /**
     * Reads the seven strings first, in the same order writeToParcel writes them, before any of
     * the lists.
     */
    protected NoticeModel(Parcel in) {
        _id = in.readString();
        title = in.readString();
        details = in.readString();
        priority = in.readString();
        status = in.readString();
        teachername = in.readString();
        createdOn = in.readString();
        // createStringArrayList pairs with writeStringList in writeToParcel; swapping either for a
        // typed-list call would misread the parcel.
        programs = in.createStringArrayList();
        // The element type here must match the one in writeTypedList, so attachments is read
        // through AttachModel.CREATOR and not Prog.Updated.CREATOR.
        attachments = in.createTypedArrayList(AttachModel.CREATOR);
        // Read last because writeToParcel writes the history list last.
        updated = in.createTypedArrayList(Prog.Updated.CREATOR);
    }

    public static final Creator<NoticeModel> CREATOR = new Creator<NoticeModel>() {
        @Override
        public NoticeModel createFromParcel(Parcel in) {
            return new NoticeModel(in);
        }

        @Override
        public NoticeModel[] newArray(int size) {
            return new NoticeModel[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getPriority() {
        return priority;
    }

    public String getStatus() {
        return status;
    }

    public String getTeachername() {
        return teachername;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public List<String> getPrograms() {
        return programs;
    }

    public List<AttachModel> getAttachments() {
        return attachments;
    }

    public List<Prog.Updated> getUpdated() {
        return updated;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order _id, title, details, priority, status, teachername, createdOn, programs,
        // attachments, updated is what the Parcel constructor reads back.
        dest.writeString(_id);
        dest.writeString(title);
        dest.writeString(details);
        dest.writeString(priority);
        dest.writeString(status);
        dest.writeString(teachername);
        dest.writeString(createdOn);
        dest.writeStringList(programs);
        dest.writeTypedList(attachments);
        dest.writeTypedList(updated);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
