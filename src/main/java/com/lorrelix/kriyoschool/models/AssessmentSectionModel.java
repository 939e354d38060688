/*
 * Groups assessment summaries under one heading for display, with a name, an update time and a
 * kids count. It carries no Gson annotations, so callers fill it through the setters rather than
 * from JSON.
 */
package com.lorrelix.kriyoschool.models;

import java.util.ArrayList;

public class AssessmentSectionModel {

    private String groupByName;
    private String groupUpdatedOn;
    private ArrayList<AssessmentSummaryModel> assList;
    private int kidsCount;

    public ArrayList<AssessmentSummaryModel> getAssList() {
        return assList;
    }

    public String getGroupByName() {
        return groupByName;
    }
    public String getGroupUpdatedOn() {
        return groupUpdatedOn;
    }

    public int getkidsCount() {
        return kidsCount;
    }


    /**
     * Stores the caller's list object itself, so later changes to that list show up here too.
     */
    public void setAssList(ArrayList<AssessmentSummaryModel> assList) {
        this.assList = assList;
    }

    public void setkidsCount(int itemsCount) {
        this.kidsCount = itemsCount;
    }
    public void setGroupUpdatedOn(String groupUpdatedOn) {
        this.groupUpdatedOn = groupUpdatedOn;
    }
    public void setGroupByName(String groupByName) {
        this.groupByName = groupByName;
    }


}
