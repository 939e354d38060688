/*
 * Describes a pickup point by _id, name, pickup time and drop time. Instances are filled from JSON
 * by Gson, or built empty and set field by field, and passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor move all four strings in the same order, so
 * a parcelled copy keeps every field.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PickupPointModel implements Parcelable {

    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("PickuppointName")
    @Expose
    private String PickuppointName;
    /**
     * The key is "pickupPointtime", spelled differently from the "PickuppointTime" key in
     * PickupDataModel. Gson matches it exactly.
     */
    @SerializedName("pickupPointtime")
    @Expose
    private String pickupPointtime;

    @SerializedName("dropTime")
    @Expose
    private String dropTime;

    /**
     * The order _id, name, pickup time, drop time mirrors writeToParcel. Both sides must change
     * together, or values shift between fields.
     */
    protected PickupPointModel(Parcel in) {
        _id = in.readString();
        PickuppointName = in.readString();
        pickupPointtime = in.readString();
        dropTime = in.readString();
    }

    public static final Creator<PickupPointModel> CREATOR = new Creator<PickupPointModel>() {
        @Override
        public PickupPointModel createFromParcel(Parcel in) {
            return new PickupPointModel(in);
        }

        @Override
        public PickupPointModel[] newArray(int size) {
            return new PickupPointModel[size];
        }
    };

    /**
     * Allows `new PickupPointModel()` followed by setters. Without it, the Parcel constructor
     * would be the only one.
     */
    public PickupPointModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(PickuppointName);
        dest.writeString(pickupPointtime);
        dest.writeString(dropTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDropTime() {
        return dropTime;
    }

    public String getPickupPointtime() {
        return pickupPointtime;
    }

    public String getPickuppointName() {
        return PickuppointName;
    }

    public String get_id() {
        return _id;
    }

    public void setDropTime(String dropTime) {
        this.dropTime = dropTime;
    }

    public void setPickupPointtime(String pickupPointtime) {
        this.pickupPointtime = pickupPointtime;
    }

    public void setPickuppointName(String PickuppointName) {
        this.PickuppointName = PickuppointName;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
