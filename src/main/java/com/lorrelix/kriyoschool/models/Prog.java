/*
 * Groups two small Parcelable types that other models embed in their lists. Timings keeps a
 * from-to pair as strings, with a no-argument constructor and setters so code can build one.
 * Updated keeps one audit entry and is filled only by Gson or a Parcel. Each type reads its fields
 * from a Parcel in the order it writes them, and Prog itself has no state.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holder of the shared program timing and audit entry types.
 */
public class Prog {

    /**
     * A from-to pair (times of day, or ages in years).
     */
    public static class Timings implements Parcelable {

        @SerializedName("_id")
        @Expose
        private String _id;
        /**
         * The JSON keys are "From" and "To" with capitals. Gson matches keys exactly, so a
         * lowercase key would leave these fields null.
         */
        @SerializedName("From")
        @Expose
        private String from;
        @SerializedName("To")
        @Expose
        private String to;

        /**
         * Lets code create an empty pair and fill it through the setters, for example before
         * sending it.
         */
        public Timings() {
        }

        /**
         * Reads _id, from, to; writeToParcel must keep the same three-step order.
         */
        protected Timings(Parcel in) {
            _id = in.readString();
            from = in.readString();
            to = in.readString();
        }

        public static final Creator<Timings> CREATOR = new Creator<Timings>() {
            @Override
            public Timings createFromParcel(Parcel in) {
                return new Timings(in);
            }

            @Override
            public Timings[] newArray(int size) {
                return new Timings[size];
            }
        };

        public String get_id() {
            return _id;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setTo(String to) {
            this.to = to;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(from);
            dest.writeString(to);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * One audit entry: who changed the record and when (epoch ms).
     */
    public static class Updated implements Parcelable {

        @SerializedName("updatedBy")
        @Expose
        private String updatedBy;
        /**
         * The time comes as a String. Any conversion to a number or date is left to the caller,
         * and a malformed value is not caught here.
         */
        @SerializedName("updatedTime")
        @Expose
        private String updatedTime;

        /**
         * The Parcel constructor is the only one declared, so code outside cannot create an
         * Updated directly.
         */
        protected Updated(Parcel in) {
            updatedBy = in.readString();
            updatedTime = in.readString();
        }

        public static final Creator<Updated> CREATOR = new Creator<Updated>() {
            @Override
            public Updated createFromParcel(Parcel in) {
                return new Updated(in);
            }

            @Override
            public Updated[] newArray(int size) {
                return new Updated[size];
            }
        };

        public String getUpdatedBy() {
            return updatedBy;
        }

        public String getUpdatedTime() {
            return updatedTime;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(updatedBy);
            dest.writeString(updatedTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
