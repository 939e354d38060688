/*
 * Models one child of a program, read from JSON by Gson and passed between screens in a Parcel,
 * together with the child's parents as a nested list. The outer class parcels six strings followed
 * by the parents list, and each Parents element then parcels its own four strings, so the outer
 * Parcel carries the nested records inline. status and updatedOn have no setters and are filled
 * only by Gson or by the Parcel constructor.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A child in a program list. status is the attendance status and updatedOn when it last changed (epoch ms).
 */
public class SummaryChiledModel implements Parcelable {

    /**
     * Maps the JSON key "id", not "_id" as StaffModel does.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("lastname")
    @Expose
    private String lastname;
    @SerializedName("profilepic")
    @Expose
    private String profilepic;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("updatedOn")
    @Expose
    private String updatedOn;
    /**
     * May be null when the JSON has no parents key, and a null list written to a Parcel reads back
     * as null.
     */
    @SerializedName("parents")
    @Expose
    private List<Parents> parents;

    public SummaryChiledModel() {
    }

    /**
     * Reads the six strings and then the parents list in the order writeToParcel writes them; the
     * list uses Parents.CREATOR to rebuild each element.
     */
    protected SummaryChiledModel(Parcel in) {
        id = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        profilepic = in.readString();
        status = in.readString();
        updatedOn = in.readString();
        parents = in.createTypedArrayList(Parents.CREATOR);
    }

    public static final Creator<SummaryChiledModel> CREATOR = new Creator<SummaryChiledModel>() {
        @Override
        public SummaryChiledModel createFromParcel(Parcel in) {
            return new SummaryChiledModel(in);
        }

        @Override
        public SummaryChiledModel[] newArray(int size) {
            return new SummaryChiledModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public List<Parents> getParents() {
        return parents;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(profilepic);
        dest.writeString(status);
        dest.writeString(updatedOn);
        // Writes each element through Parents' own writeToParcel, so any change to Parents' field
        // order must also be made in its Parcel constructor.
        dest.writeTypedList(parents);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A parent's contact details.
     */
    public static class Parents implements Parcelable {

        @SerializedName("firstname")
        @Expose
        private String firstname;
        @SerializedName("relation")
        @Expose
        private String relation;
        @SerializedName("mobile")
        @Expose
        private String mobile;
        @SerializedName("email")
        @Expose
        private String email;

        /**
         * Parents has no no-argument constructor and no field constructor. This Parcel constructor
         * reads firstname, relation, mobile and email in writeToParcel's order.
         */
        protected Parents(Parcel in) {
            firstname = in.readString();
            relation = in.readString();
            mobile = in.readString();
            email = in.readString();
        }

        /**
         * The outer class's createTypedArrayList uses this to rebuild each parent in the list.
         */
        public static final Creator<Parents> CREATOR = new Creator<Parents>() {
            @Override
            public Parents createFromParcel(Parcel in) {
                return new Parents(in);
            }

            @Override
            public Parents[] newArray(int size) {
                return new Parents[size];
            }
        };

        public String getFirstname() {
            return firstname;
        }

        public String getRelation() {
            return relation;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEmail() {
            return email;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(firstname);
            dest.writeString(relation);
            dest.writeString(mobile);
            dest.writeString(email);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
