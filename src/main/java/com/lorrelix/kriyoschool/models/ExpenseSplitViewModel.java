package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One line of an expense bill. expenseAmt is the line total the screen works out from amount and tax;
 * status "0" marks a live line.
 */
public class ExpenseSplitViewModel {

    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * amount and tax are held as text, so parse both before working out expenseAmt.
     */
    @SerializedName("tax")
    @Expose
    private String tax;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Has no JSON annotations and is set only through setExpenseAmt. status has no setter, so it
     * keeps the value JSON gave it.
     */
    private String expenseAmt;

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getTax() {
        return tax;
    }

    public String getStatus() {
        return status;
    }

    public String getExpenseAmt() {
        return expenseAmt;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setExpenseAmt(String expenseAmt) {
        this.expenseAmt = expenseAmt;
    }
}
