/*
 * Plain holder that groups a list of InventoryBundleModel.Items under one category id and name. It
 * has no parceling or JSON annotations and stores only what its setters are given.
 */
package com.lorrelix.kriyoschool.models;

import java.util.ArrayList;

public class BundleStockItemSectionModel {
    private String categoryId;
    private String categoryName;
    /**
     * Stored and returned by reference, so changes a caller makes to the list show up here.
     */
    private ArrayList<InventoryBundleModel.Items> itemsList;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<InventoryBundleModel.Items> getItemsList() {
        return itemsList;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setItemsList(ArrayList<InventoryBundleModel.Items> itemsList) {
        this.itemsList = itemsList;
    }
}
