/*
 * Pairs a grouping label with the notification entries under it. notiList can be set only through
 * setExpensesList, and both fields stay null until their setters run.
 */
package com.lorrelix.kriyoschool.models;

import java.util.ArrayList;

/**
 * Model class for a section name and its notification history entries.
 */
public class NotiSectionModel {
    private String groupByName;

    private ArrayList<NotificationHistoryModel> notiList;

    public String getGroupByName() {
        return groupByName;
    }

    public ArrayList<NotificationHistoryModel> getNotiList() {
        return notiList;
    }

    public void setExpensesList(ArrayList<NotificationHistoryModel> expensesList) {
        this.notiList = expensesList;
    }

    public void setGroupByName(String groupByName) {
        this.groupByName = groupByName;
    }
}
