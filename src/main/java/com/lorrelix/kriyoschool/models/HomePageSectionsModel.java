package com.lorrelix.kriyoschool.models;

import java.util.ArrayList;

/**
 * A home page section: its title and its feature tiles.
 */
public class HomePageSectionsModel {

    private String headerTitle;
    private ArrayList<HomePageActsModel> allItemInSection;

    public String getHeaderTitle() {
        return headerTitle;
    }

    /**
     * Returns the stored list itself, so a caller who changes it changes this section.
     */
    public ArrayList<HomePageActsModel> getAllItemInSection() {
        return allItemInSection;
    }
}
