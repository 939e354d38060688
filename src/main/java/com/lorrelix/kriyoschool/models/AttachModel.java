/*
 * Gson-mapped, editable type-and-path pair that is also Parcelable; the no-arg constructor and
 * setters let code build one and fill it in field by field.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One attachment: its type (image, pdf, audio, video) and its path, a local uri or an S3 URL.
 */
public class AttachModel implements Parcelable {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("path")
    @Expose
    private String path;

    public AttachModel() {
    }

    /**
     * Reads type before path, the order writeToParcel writes them; swapping one side would swap
     * the two values.
     */
    protected AttachModel(Parcel in) {
        type = in.readString();
        path = in.readString();
    }

    /**
     * Android looks this field up by name when unparcelling, so it stays public static final.
     */
    public static final Creator<AttachModel> CREATOR = new Creator<AttachModel>() {
        @Override
        public AttachModel createFromParcel(Parcel in) {
            return new AttachModel(in);
        }

        @Override
        public AttachModel[] newArray(int size) {
            return new AttachModel[size];
        }
    };

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
