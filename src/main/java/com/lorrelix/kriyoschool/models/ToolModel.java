/*
 * Holds one entry's icon, name and optional description, all fixed at construction with no
 * setters. The two-argument constructor leaves description null, so getDescription may return
 * null.
 */
package com.lorrelix.kriyoschool.models;

/**
 * An admin tool or setting: its icon, name and description.
 */
public class ToolModel {

    private int image;
    private String name;
    private String description;

    public ToolModel(int image, String name) {
        this.image = image;
        this.name = name;
    }

    public ToolModel(int image, String name, String description) {
        this.image = image;
        this.name = name;
        this.description = description;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
