package com.lorrelix.kriyoschool.models;

/**
 * A menu or grid option: its label and the drawable shown beside it.
 */
public class ActivitiesModel {

    private String name;
    /**
     * photo is a drawable resource id, not image data.
     */
    private int photo;

    public ActivitiesModel(String name, int photo) {
        this.name = name;
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public int getPhoto() {
        return photo;
    }
}
