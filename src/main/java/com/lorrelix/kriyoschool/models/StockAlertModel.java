/*
 * Binds one JSON record of six text fields through Gson, with a getter and setter per field and no
 * logic between them. Its keys are a subset of StockItemsModel's, so the same JSON object can be
 * read into either class, with Gson skipping the keys this class lacks.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockAlertModel {
    @SerializedName("alert")
    @Expose
    private String alert;
    /**
     * Quantities arrive and stay as strings, so a threshold check such as "5" against "12" needs
     * Integer.parseInt first; compared as strings, "12" sorts before "5".
     */
    @SerializedName("alertQuantity")
    @Expose
    private String alertQuantity;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("item")
    @Expose
    private String item;
    @SerializedName("NotifyTeam")
    @Expose
    private String NotifyTeam;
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

    public String getItem() {
        return item;
    }

    public String getNotifyTeam() {
        return NotifyTeam;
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

    public void setItem(String item) {
        this.item = item;
    }

    public void setNotifyTeam(String NotifyTeam) {
        this.NotifyTeam = NotifyTeam;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
