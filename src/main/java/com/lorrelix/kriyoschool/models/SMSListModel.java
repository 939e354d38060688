/*
 * Groups a child's SMS messages: the child's name and id plus an ArrayList of SmsModel. It has no
 * Gson annotations, so instances come from the no-argument constructor and the setters. Parceling
 * writes childName, then the typed list, then childId, and the Parcel constructor reads them back
 * in that order.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SMSListModel implements Parcelable {
    private String childName;
    private ArrayList<SmsModel> smsList;
    private String childId;

    public SMSListModel() {
    }

    protected SMSListModel(Parcel in) {
        childName = in.readString();
        // createTypedArrayList rebuilds each element through SmsModel.CREATOR. A null list was
        // written as length -1 and comes back null, while an empty list comes back empty.
        smsList = in.createTypedArrayList(SmsModel.CREATOR);
        childId = in.readString();
    }

    public static final Creator<SMSListModel> CREATOR = new Creator<SMSListModel>() {
        @Override
        public SMSListModel createFromParcel(Parcel in) {
            return new SMSListModel(in);
        }

        @Override
        public SMSListModel[] newArray(int size) {
            return new SMSListModel[size];
        }
    };

    public String getChildId() {
        return childId;
    }

    public String getChildName() {
        return childName;
    }

    /**
     * Returns the live ArrayList, so a caller's changes show up in this object.
     */
    public ArrayList<SmsModel> getSmsList() {
        return smsList;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public void setSmsList(ArrayList<SmsModel> smsList) {
        this.smsList = smsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(childName);
        dest.writeTypedList(smsList);
        dest.writeString(childId);
    }
}
