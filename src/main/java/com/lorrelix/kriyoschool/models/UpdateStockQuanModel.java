/*
 * Binds one JSON record of seven text fields through Gson, carrying category and item names and
 * ids plus two quantity values, with only a getter and setter per field. No arithmetic or
 * validation happens here; any comparison of the two quantities is the caller's job.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateStockQuanModel {
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("categoryID")
    @Expose
    private String categoryID;
    @SerializedName("item")
    @Expose
    private String item;
    /**
     * itemid and _id come from different keys and are stored independently; neither is derived
     * from the other.
     */
    @SerializedName("itemid")
    @Expose
    private String itemid;
    @SerializedName("Presquantity")
    @Expose
    private String Presquantity;
    /**
     * Like Presquantity this is a string, so a difference needs parsing first:
     * Integer.parseInt("12") - Integer.parseInt("9") gives 3, while a blank or decimal value makes
     * parseInt throw.
     */
    @SerializedName("Prevquantity")
    @Expose
    private String Prevquantity;
    @SerializedName("_id")
    @Expose
    private String _id;

    public String getCategory() {
        return category;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getItem() {
        return item;
    }

    public String getItemid() {
        return itemid;
    }

    public String getPresquantity() {
        return Presquantity;
    }

    public String getPrevquantity() {
        return Prevquantity;
    }

    public String get_id() {
        return _id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public void setPresquantity(String Presquantity) {
        this.Presquantity = Presquantity;
    }

    public void setPrevquantity(String Prevquantity) {
        this.Prevquantity = Prevquantity;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
