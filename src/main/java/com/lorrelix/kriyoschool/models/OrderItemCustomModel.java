/*
 * Holds one order line as Gson maps it from JSON: a bundle id, a quantity kept as text and a list
 * of ViewOrderModel.Items. It also travels between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel handle only bundleID and quantity, in the same order, so a copy
 * rebuilt through CREATOR leaves items null.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderItemCustomModel implements Parcelable {

    @Expose
    @SerializedName("bundleID")
    private String bundleID;

    @Expose
    @SerializedName("quantity")
    private String quantity;

    /**
     * Filled only from the JSON "items" array. The parcel methods never touch it.
     */
    @Expose
    @SerializedName("items")
    private ArrayList<ViewOrderModel.Items> items;

    /**
     * Reads bundleID and then quantity, mirroring writeToParcel. If one side changed order, the
     * quantity text would land in bundleID.
     */
    protected OrderItemCustomModel(Parcel in) {
        bundleID = in.readString();
        quantity = in.readString();
    }

    public static final Creator<OrderItemCustomModel> CREATOR = new Creator<OrderItemCustomModel>() {
        @Override
        public OrderItemCustomModel createFromParcel(Parcel in) {
            return new OrderItemCustomModel(in);
        }

        @Override
        public OrderItemCustomModel[] newArray(int size) {
            return new OrderItemCustomModel[size];
        }
    };

    /**
     * Needed for plain `new` construction, because declaring the Parcel constructor removes Java's
     * implicit no-arg constructor.
     */
    public OrderItemCustomModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the constructor's read order exactly.
        dest.writeString(bundleID);
        dest.writeString(quantity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBundleID() {
        return bundleID;
    }

    public ArrayList<ViewOrderModel.Items> getItems() {
        return items;
    }

    public String getQuantity() {
        return quantity;
    }


    public void setBundleID(String bundleID) {
        this.bundleID = bundleID;
    }

    public void setItems(ArrayList<ViewOrderModel.Items> items) {
        this.items = items;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }


}
