/*
 * Holds one expense bill as Gson maps it from JSON by the serialized names. It is read only, with
 * getters and no setters. Every field, including totalAmount and paymentDate, stays the string it
 * arrived as, so any number or date handling falls to the caller. The fields carry no @Expose, so
 * a Gson set to skip fields without that annotation would leave them all null.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.SerializedName;

/**
 * One expense in an expense section: an expense bill as the expense lists return it.
 */
public class ExpenseModel {

    @SerializedName("_id")
    private String _id;
    @SerializedName("expenseHeader")
    private String expenseHeader;
    @SerializedName("totalAmount")
    private String totalAmount;
    @SerializedName("categoryName")
    private String categoryName;
    @SerializedName("payeeName")
    private String payeeName;
    @SerializedName("paymentDate")
    private String paymentDate;
    @SerializedName("paymentStatus")
    private String paymentStatus;

    public String get_id() {
        return _id;
    }

    public String getExpenseHeader() {
        return expenseHeader;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }
}
