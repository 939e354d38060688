/*
 * Groups a list of ExpenseModel entries with a sort label and a total, all set and read through
 * plain accessors. The total is kept as text and is not computed from the list here.
 */
package com.lorrelix.kriyoschool.models;

import java.util.ArrayList;

public class ExpenseSectionModel {

    private ArrayList<ExpenseModel> expensesList;
    private String sortByName;
    private String totalAmount;

    public ArrayList<ExpenseModel> getExpensesList() {
        return expensesList;
    }

    public String getSortByName() {
        return sortByName;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setExpensesList(ArrayList<ExpenseModel> expensesList) {
        this.expensesList = expensesList;
    }

    public void setSortByName(String sortByName) {
        this.sortByName = sortByName;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
