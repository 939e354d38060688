/*
 * Gson-mapped id, type and path of an attachment, Parcelable and editable through setters after
 * the no-arg constructor. _id has a setter and is parcelled, but has no getter here.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One stored attachment of a post, message or notification: its id, type and S3 path.
 */
public class Attachments implements Parcelable {

    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("path")
    @Expose
    private String path;

    public Attachments() {
    }

    /**
     * Three string reads in writeToParcel's order: _id, type, path.
     */
    protected Attachments(Parcel in) {
        _id = in.readString();
        type = in.readString();
        path = in.readString();
    }

    /**
     * Used by createTypedArrayList in ActivityData to rebuild a post's attachments.
     */
    public static final Creator<Attachments> CREATOR = new Creator<Attachments>() {
        @Override
        public Attachments createFromParcel(Parcel in) {
            return new Attachments(in);
        }

        @Override
        public Attachments[] newArray(int size) {
            return new Attachments[size];
        }
    };

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must match the Parcel constructor, or values land in the wrong
        // fields.
        dest.writeString(_id);
        dest.writeString(type);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
