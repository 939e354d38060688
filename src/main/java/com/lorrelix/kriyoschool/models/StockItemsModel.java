/*
 * Binds one JSON record of fifteen text fields through Gson, with a plain getter and setter for
 * each and no checks or conversions. It covers every key of StockAlertModel and shares category,
 * categoryID, item, Presquantity and _id with UpdateStockQuanModel, so one JSON object can feed
 * all three; Gson skips keys a class lacks and leaves its missing fields null.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockItemsModel {

    @SerializedName("alert")
    @Expose
    private String alert;
    /**
     * alertQuantity and quantity are both strings, so any below-threshold check must parse them:
     * "10".compareTo("9") is negative as strings, while as numbers 10 is above 9.
     */
    @SerializedName("alertQuantity")
    @Expose
    private String alertQuantity;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("categoryID")
    @Expose
    private String categoryID;
    /**
     * cost and price keep the JSON text, decimals included; Integer.parseInt("12.50") throws
     * NumberFormatException, so decimal values need Double.parseDouble or BigDecimal.
     */
    @SerializedName("cost")
    @Expose
    private String cost;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("item")
    @Expose
    private String item;
    @SerializedName("NotifyTeam")
    @Expose
    private String NotifyTeam;
    /**
     * Presquantity sits beside quantity under its own key; nothing here ties or syncs the two
     * values.
     */
    @SerializedName("Presquantity")
    @Expose
    private String Presquantity;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("quantity")
    @Expose
    private String quantity;
    @SerializedName("schoolid")
    @Expose
    private String schoolid;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * The key is "Type" with a capital T, and Gson matches it exactly, so a lowercase "type" in
     * the payload would leave this field null.
     */
    @SerializedName("Type")
    @Expose
    private String Type;
    @SerializedName("_id")
    @Expose
    private String _id;

    public String getAlert() {
        return alert;
    }

    public String getAlertQuantity() {
        return alertQuantity;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCost() {
        return cost;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getItem() {
        return item;
    }

    public String getNotifyTeam() {
        return NotifyTeam;
    }

    public String getPresquantity() {
        return Presquantity;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return Type;
    }

    public String get_id() {
        return _id;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setAlertQuantity(String alertQuantity) {
        this.alertQuantity = alertQuantity;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setNotifyTeam(String NotifyTeam) {
        this.NotifyTeam = NotifyTeam;
    }

    public void setPresquantity(String Presquantity) {
        this.Presquantity = Presquantity;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
