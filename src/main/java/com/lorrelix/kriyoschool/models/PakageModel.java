/*
 * Holds one subscription package that Gson fills from JSON through the @SerializedName keys and
 * that Android can pass between components as a Parcel. There are no setters, so Gson sets the
 * fields directly. The Parcel constructor and writeToParcel must read and write the same five
 * fields in the same order, with the features list last.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A subscription package with its prices and features. The JSON key "package" is a Java keyword,
 * hence the field name package_.
 */
public class PakageModel implements Parcelable {

    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("package")
    @Expose
    private String package_;
    @SerializedName("indianPrice")
    @Expose
    private String indianPrice;
    @SerializedName("otherPrice")
    @Expose
    private String otherPrice;
    @SerializedName("features")
    @Expose
    private List<FeatureModel.Features> features;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If either side is
     * reordered, every later value lands in the wrong field.
     */
    protected PakageModel(Parcel in) {
        _id = in.readString();
        package_ = in.readString();
        indianPrice = in.readString();
        otherPrice = in.readString();
        // When writeTypedList was given a null list, createTypedArrayList returns null. A package
        // parsed without a features key therefore stays null after the round trip.
        features = in.createTypedArrayList(FeatureModel.Features.CREATOR);
    }

    public static final Creator<PakageModel> CREATOR = new Creator<PakageModel>() {
        @Override
        public PakageModel createFromParcel(Parcel in) {
            return new PakageModel(in);
        }

        @Override
        public PakageModel[] newArray(int size) {
            return new PakageModel[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getPackage_() {
        return package_;
    }

    public String getIndianPrice() {
        return indianPrice;
    }

    public String getOtherPrice() {
        return otherPrice;
    }

    public List<FeatureModel.Features> getFeatures() {
        return features;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(package_);
        dest.writeString(indianPrice);
        dest.writeString(otherPrice);
        dest.writeTypedList(features);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the package writes only strings and a list of parcelables, with no
        // file descriptors.
        return 0;
    }
}
