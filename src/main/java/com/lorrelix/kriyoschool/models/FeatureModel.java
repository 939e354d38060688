/*
 * Wraps the list of package features that Gson reads from the "features" key. The outer class is
 * not Parcelable, but each Features entry is, so single features or lists of them can pass between
 * Android components while the wrapper cannot. Each Features entry is written and read as two
 * strings, name first and then description.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The features of the school's package.
 */
public class FeatureModel {

    /**
     * Gson leaves this null when the JSON has no features key, so getFeatures can return null
     * rather than an empty list.
     */
    @SerializedName("features")
    @Expose
    private List<Features> features;

    public List<Features> getFeatures() {
        return features;
    }

    /**
     * One feature: its name and what it does.
     */
    public static class Features implements Parcelable {

        @SerializedName("featureName")
        @Expose
        private String featureName;
        @SerializedName("description")
        @Expose
        private String description;

        /**
         * Reads featureName and then description, which is the order writeToParcel writes them.
         */
        protected Features(Parcel in) {
            featureName = in.readString();
            description = in.readString();
        }

        /**
         * Android needs this static CREATOR to rebuild Features entries, including when they sit
         * in a typed list inside another parcel.
         */
        public static final Creator<Features> CREATOR = new Creator<Features>() {
            @Override
            public Features createFromParcel(Parcel in) {
                return new Features(in);
            }

            @Override
            public Features[] newArray(int size) {
                return new Features[size];
            }
        };

        public String getFeatureName() {
            return featureName;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(featureName);
            dest.writeString(description);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
