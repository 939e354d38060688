/*
 * Carries a program name and two integer counts, and can be parcelled. The Parcel constructor
 * reads the String and then the two ints in the same order that writeToParcel writes them, and
 * CREATOR links the two for Android.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

public class HomepageDetailsModel implements Parcelable {
    private String prgName;
    /**
     * Both counts are primitives, so they default to 0 and can never be null. readInt and writeInt
     * keep them as 32-bit values, in the order count1 then count2.
     */
    private int count1,count2;

    protected HomepageDetailsModel(Parcel in) {
        prgName = in.readString();
        count1 = in.readInt();
        count2 = in.readInt();
    }

    public static final Creator<HomepageDetailsModel> CREATOR = new Creator<HomepageDetailsModel>() {
        @Override
        public HomepageDetailsModel createFromParcel(Parcel in) {
            return new HomepageDetailsModel(in);
        }

        @Override
        public HomepageDetailsModel[] newArray(int size) {
            return new HomepageDetailsModel[size];
        }
    };

    public String getPrgName() {
        return prgName;
    }

    public int getCount1() {
        return count1;
    }

    public int getCount2() {
        return count2;
    }

    public void setCount1(int count1) {
        this.count1 = count1;
    }

    public void setCount2(int count2) {
        this.count2 = count2;
    }

    public void setPrgName(String prgName) {
        this.prgName = prgName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(prgName);
        dest.writeInt(count1);
        dest.writeInt(count2);
    }

    public HomepageDetailsModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
