/*
 * Holds one album entry that Gson fills from JSON, with its attached files as a list of the nested
 * URLs class, and passes it between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel cover the same eight of the nine fields, in the same order, and the URLs list is
 * not among them. An instance rebuilt through CREATOR therefore has a null URLs list even if the
 * source object had one. The nested URLs class is a plain Gson holder with getters and setters
 * only.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlbumAttachModel implements Parcelable {

    @Expose
    @SerializedName("Title")
    private String Title;
    /**
     * Parcelled with writeStringList, so a null list is read back as null and a non-null one as a
     * new ArrayList.
     */
    @Expose
    @SerializedName("ViewBy")
    private List<String> ViewBy;
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("URLs")
    private List<URLs> URLs;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("uploadedTime")
    private String uploadedTime;
    @Expose
    @SerializedName("uploadedByName")
    private String uploadedByName;
    @Expose
    @SerializedName("uploadedByID")
    private String uploadedByID;
    @Expose
    @SerializedName("uploadedSrc")
    private String uploadedSrc;


    /**
     * No-argument constructor that Gson can use; all fields start null until set.
     */
    public AlbumAttachModel(){

    }
    /**
     * Reads fields in the exact order writeToParcel writes them; any mismatch shifts later reads
     * onto the wrong fields.
     */
    protected AlbumAttachModel(Parcel in) {
        _id = in.readString();
        // createStringArrayList pairs with writeStringList and has to stay second in both
        // sequences.
        ViewBy = in.createStringArrayList();
        uploadedSrc = in.readString();
        uploadedByID = in.readString();
        uploadedByName = in.readString();
        uploadedTime = in.readString();
        description = in.readString();
        Title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must stay identical to the reads in the Parcel constructor.
        dest.writeString(_id);
        dest.writeStringList(ViewBy);
        dest.writeString(uploadedSrc);
        dest.writeString(uploadedByID);
        dest.writeString(uploadedByName);
        dest.writeString(uploadedTime);
        dest.writeString(description);
        dest.writeString(Title);
    }

    /**
     * Static CREATOR that Android requires to rebuild instances and arrays of this type from a
     * Parcel.
     */
    public static final Creator<AlbumAttachModel> CREATOR = new Creator<AlbumAttachModel>() {
        @Override
        public AlbumAttachModel createFromParcel(Parcel in) {
            return new AlbumAttachModel(in);
        }

        @Override
        public AlbumAttachModel[] newArray(int size) {
            return new AlbumAttachModel[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return Title;
    }

    public List<AlbumAttachModel.URLs> getURLs() {
        return URLs;
    }

    public String getUploadedByID() {
        return uploadedByID;
    }

    public String getUploadedByName() {
        return uploadedByName;
    }

    public String getUploadedSrc() {
        return uploadedSrc;
    }

    public String getUploadedTime() {
        return uploadedTime;
    }

    public List<String> getViewBy() {
        return ViewBy;
    }

    public String get_id() {
        return _id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setURLs(List<AlbumAttachModel.URLs> URLs) {
        this.URLs = URLs;
    }

    public void setUploadedByID(String uploadedByID) {
        this.uploadedByID = uploadedByID;
    }

    public void setUploadedByName(String uploadedByName) {
        this.uploadedByName = uploadedByName;
    }

    public void setUploadedSrc(String uploadedSrc) {
        this.uploadedSrc = uploadedSrc;
    }

    public void setUploadedTime(String uploadedTime) {
        this.uploadedTime = uploadedTime;
    }

    public void setViewBy(List<String> viewBy) {
        ViewBy = viewBy;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Plain Gson holder for one attached file, where size arrives as a string; it is not
     * Parcelable.
     */
    public static class URLs {

        @Expose
        @SerializedName("path")
        private String path;
        @Expose
        @SerializedName("size")
        private String size;
        @Expose
        @SerializedName("_id")
        private String _id;
        @Expose
        @SerializedName("type")
        private String type;

        public String getPath() {
            return path;
        }

        public String getSize() {
            return size;
        }

        public String getType() {
            return type;
        }

        public String get_id() {
            return _id;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }
}
