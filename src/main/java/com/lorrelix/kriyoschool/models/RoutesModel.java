/*
 * Holds a bare route reference, just _id and routeName, decoded by Gson and passable between
 * components as a Parcelable. The public no-argument constructor lets code build one through the
 * setters. writeToParcel writes _id and then routeName, and the Parcel constructor reads them in
 * that same order.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoutesModel implements Parcelable {
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("routeName")
    private String routeName;

    public RoutesModel() {
    }

    /**
     * The order must match writeToParcel: _id first, then routeName. Swapping only one side would
     * swap the two values.
     */
    protected RoutesModel(Parcel in) {
        _id = in.readString();
        routeName = in.readString();
    }

    public static final Creator<RoutesModel> CREATOR = new Creator<RoutesModel>() {
        @Override
        public RoutesModel createFromParcel(Parcel in) {
            return new RoutesModel(in);
        }

        @Override
        public RoutesModel[] newArray(int size) {
            return new RoutesModel[size];
        }
    };

    public String getRouteName() {
        return routeName;
    }

    public String get_id() {
        return _id;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(routeName);
    }
}
