/*
 * Represents a driver list entry with an id, a name and a picture. Gson can fill it from JSON
 * through the serialized names. Code can also build it empty and fill it through the setters. It
 * travels between Android components as a Parcelable. The Parcel constructor reads the three
 * strings in the order writeToParcel writes them.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A driver in the school's driver list.
 */
public class DriverModel implements Parcelable {

    @SerializedName("driverid")
    @Expose
    private String driverid;
    @SerializedName("drivername")
    @Expose
    private String drivername;
    @SerializedName("driverpic")
    @Expose
    private String driverpic;

    /**
     * Lets code build an entry and fill it with the setters, since no other public constructor
     * exists.
     */
    public DriverModel() {
    }

    /**
     * Reads driverid, drivername, then driverpic, which matches writeToParcel; reordering either
     * side swaps the values.
     */
    protected DriverModel(Parcel in) {
        driverid = in.readString();
        drivername = in.readString();
        driverpic = in.readString();
    }

    public static final Creator<DriverModel> CREATOR = new Creator<DriverModel>() {
        @Override
        public DriverModel createFromParcel(Parcel in) {
            return new DriverModel(in);
        }

        @Override
        public DriverModel[] newArray(int size) {
            return new DriverModel[size];
        }
    };

    public String getDriverid() {
        return driverid;
    }

    public String getDrivername() {
        return drivername;
    }

    public String getDriverpic() {
        return driverpic;
    }

    public void setDriverid(String driverid) {
        this.driverid = driverid;
    }

    public void setDrivername(String drivername) {
        this.drivername = drivername;
    }

    public void setDriverpic(String driverpic) {
        this.driverpic = driverpic;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order driverid, drivername, driverpic is the contract the Parcel constructor
        // relies on.
        dest.writeString(driverid);
        dest.writeString(drivername);
        dest.writeString(driverpic);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
