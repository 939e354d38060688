/*
 * Represents an enquiry status label. Gson can fill it from JSON, or code can build it empty and
 * fill it field by field through the setters. It passes between Android components as a
 * Parcelable. The parcel holds four strings in the order _id, name, type, colourCode. Both the
 * Parcel constructor and writeToParcel keep that order.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An enquiry status label. type is "Default" or "Custom".
 */
public class LabelModel implements Parcelable {

    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Kept as the text received; this class does not parse or check it as a colour.
     */
    @SerializedName("colourCode")
    @Expose
    private String colourCode;

    /**
     * Lets code build a label with the setters when it does not come from JSON or a Parcel.
     */
    public LabelModel() {
    }

    /**
     * Reads the four strings in writeToParcel order, so a change of order on one side must be
     * matched on the other.
     */
    protected LabelModel(Parcel in) {
        _id = in.readString();
        name = in.readString();
        type = in.readString();
        colourCode = in.readString();
    }

    public static final Creator<LabelModel> CREATOR = new Creator<LabelModel>() {
        @Override
        public LabelModel createFromParcel(Parcel in) {
            return new LabelModel(in);
        }

        @Override
        public LabelModel[] newArray(int size) {
            return new LabelModel[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getColourCode() {
        return colourCode;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setColourCode(String colourCode) {
        this.colourCode = colourCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(colourCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
