/*
 * Holds one rewards history entry that Gson reads from JSON, with category, school, time and
 * points. It has getters only and is not Parcelable.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the rewards history: points earned (or spent, negative) and when.
 */
public class RewardsHistoryModel {

    @SerializedName("category")
    @Expose
    private String category;
    /**
     * A long, so a missing key gives 0 rather than null.
     */
    @SerializedName("createdOn")
    @Expose
    private long createdOn;
    /**
     * A missing key gives 0 points.
     */
    @SerializedName("points")
    @Expose
    private int points;
    @SerializedName("school")
    @Expose
    private String school;

    public String getCategory() {
        return category;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public int getPoints() {
        return points;
    }

    public String getSchool() {
        return school;
    }
}
