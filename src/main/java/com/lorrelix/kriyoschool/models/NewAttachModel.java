/*
 * Describes one attachment by its type, a local path, compressed and small compressed paths, a
 * bucket name and two remote URLs, and can be parcelled between Android components. The seven
 * String fields are written and read in one fixed order: type, path, s3BucketName, comressedPath,
 * s3Url, compressedSmallPath, s3UrlSmall. The field declarations are spread through the class, so
 * the parcel order is set by the two parcel methods, not by the order of fields in the source.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NewAttachModel implements Parcelable{
    private String type, path;

    private String comressedPath;

    private String s3Url;


    public NewAttachModel() {
    }

    /**
     * Reads the strings in the same order writeToParcel writes them. Every slot is a String, so a
     * mismatch would not raise an error; it would silently put a value into the wrong field.
     */
    protected NewAttachModel(Parcel in) {
        type = in.readString();
        path = in.readString();
        s3BucketName = in.readString();
        comressedPath = in.readString();
        s3Url = in.readString();
        compressedSmallPath = in.readString();
        s3UrlSmall = in.readString();
    }

    public static final Creator<NewAttachModel> CREATOR = new Creator<NewAttachModel>() {
        @Override
        public NewAttachModel createFromParcel(Parcel in) {
            return new NewAttachModel(in);
        }

        @Override
        public NewAttachModel[] newArray(int size) {
            return new NewAttachModel[size];
        }
    };

    public String getS3Url() {
        return s3Url;
    }

    public void setS3Url(String s3Url) {
        this.s3Url = s3Url;
    }

    public String getS3UrlSmall() {
        return s3UrlSmall;
    }

    public void setS3UrlSmall(String s3UrlSmall) {
        this.s3UrlSmall = s3UrlSmall;
    }

    /**
     * Declared after the methods that use it. A Java field is visible throughout its class
     * whatever its position.
     */
    private String s3UrlSmall;

    private String s3BucketName, compressedSmallPath;

    public String getCompressedSmallPath() {
        return compressedSmallPath;
    }

    public void setCompressedSmallPath(String compressedSmallPath) {
        this.compressedSmallPath = compressedSmallPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getS3BucketName() {
        return s3BucketName;
    }

    public void setS3BucketName(String s3BucketName) {
        this.s3BucketName = s3BucketName;
    }

    public String getComressedPath() {
        return comressedPath;
    }

    public void setComressedPath(String comressedPath) {
        this.comressedPath = comressedPath;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(path);
        dest.writeString(s3BucketName);
        dest.writeString(comressedPath);
        dest.writeString(s3Url);
        dest.writeString(compressedSmallPath);
        dest.writeString(s3UrlSmall);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
