/*
 * Holds a help video's title and URL, read from JSON by Gson under the keys "name" and "videourl";
 * it is read only, with getters and no setters.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A help video: its title and URL.
 */
public class HelpVideoModel {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("videourl")
    @Expose
    private String videourl;

    public String getName() {
        return name;
    }

    public String getVideourl() {
        return videourl;
    }
}
