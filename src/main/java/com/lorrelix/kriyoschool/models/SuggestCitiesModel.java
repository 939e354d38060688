/*
 * Holds one city suggestion that Gson parses from the keys cityName, stateName and cCode. It has
 * no setters and no constructor of its own, so its fields are set only by deserialization and read
 * through the getters.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A city suggestion with its state and country code.
 */
public class SuggestCitiesModel {

    @SerializedName("cityName")
    @Expose
    private String cityName;
    @SerializedName("stateName")
    @Expose
    private String stateName;
    @SerializedName("cCode")
    @Expose
    private String cCode;

    public String getCityName() {
        return cityName;
    }

    public String getStateName() {
        return stateName;
    }

    public String getcCode() {
        return cCode;
    }
}
