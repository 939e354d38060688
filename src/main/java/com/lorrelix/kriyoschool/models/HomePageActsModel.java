/*
 * Describes a home page tile that code builds through the four-argument constructor, since no
 * field carries a Gson annotation. The tile passes between Android components as a Parcelable. The
 * parcel order is name, photo, the permissions array and typePerCheck. The Parcel constructor
 * reads the values back in that same order. The object cannot change after construction because it
 * has no setters.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A feature tile on the home page: its name, icon, the permissions that open it and how they are checked.
 */
public class HomePageActsModel implements Parcelable {

    private String name;
    /**
     * Kept as an int, not as a loaded image.
     */
    private int photo;
    private String[] permissions;
    private int typePerCheck;

    public HomePageActsModel(String name, int photo, String[] permissions, int typePerCheck) {
        this.name = name;
        this.photo = photo;
        // Stores the caller's array itself without copying it, so later changes to that array show
        // up through getPermissions.
        this.permissions = permissions;
        this.typePerCheck = typePerCheck;
    }

    /**
     * Reads name, photo, permissions and typePerCheck in writeToParcel order; the two int reads
     * must stay on either side of the array read.
     */
    protected HomePageActsModel(Parcel in) {
        name = in.readString();
        photo = in.readInt();
        permissions = in.createStringArray();
        typePerCheck = in.readInt();
    }

    public static final Creator<HomePageActsModel> CREATOR = new Creator<HomePageActsModel>() {
        @Override
        public HomePageActsModel createFromParcel(Parcel in) {
            return new HomePageActsModel(in);
        }

        @Override
        public HomePageActsModel[] newArray(int size) {
            return new HomePageActsModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public int getPhoto() {
        return photo;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int getTypePerCheck() {
        return typePerCheck;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(photo);
        // writeStringArray writes the length and then each element, which createStringArray in the
        // Parcel constructor reads back.
        dest.writeStringArray(permissions);
        dest.writeInt(typePerCheck);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
