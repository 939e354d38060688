/*
 * Holds one inventory bundle that Gson decodes from JSON, together with its line items, and makes
 * both the bundle and each item Parcelable. Every field carries both SerializedName and Expose, so
 * the model still maps when Gson is built to exclude fields without Expose. Parcelling writes
 * seven strings and then the item list. The list is written through Items.writeToParcel and
 * rebuilt through Items.CREATOR, so the bundle's parcel format depends on the item's format. All
 * values, including quantity, cost and price, are kept as Strings.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InventoryBundleModel implements Parcelable {

    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("schoolid")
    @Expose
    private String schoolid;
    /**
     * Type and Name use capitalised JSON keys, and the field names match those keys. Their setters
     * take lowercase parameters and assign the fields without this.
     */
    @SerializedName("Type")
    @Expose
    private String Type;
    @SerializedName("Name")
    @Expose
    private String Name;
    @SerializedName("quantity")
    @Expose
    private String quantity;
    /**
     * Filled from the items JSON array. getItems hands back this same list and not a copy.
     */
    @SerializedName("items")
    @Expose
    private List<Items> items;


    /**
     * Restores the seven string fields and then items, in the order writeToParcel writes them.
     * items is null after reading only if it was null when written.
     */
    protected InventoryBundleModel(Parcel in) {
        _id = in.readString();
        createdOn = in.readString();
        status = in.readString();
        schoolid = in.readString();
        Type = in.readString();
        Name = in.readString();
        quantity = in.readString();
        items = in.createTypedArrayList(Items.CREATOR);
    }

    /**
     * Must mirror the Parcel constructor: seven strings from _id to quantity, then the item list.
     * writeTypedList writes the list size, or a null marker, and then each Items element through
     * that element's writeToParcel. Any change to the field order in Items therefore changes this
     * parcel's layout as well.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(createdOn);
        dest.writeString(status);
        dest.writeString(schoolid);
        dest.writeString(Type);
        dest.writeString(Name);
        dest.writeString(quantity);
        dest.writeTypedList(items);
    }

    /**
     * No field holds a file descriptor, so 0 is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name when unparcelling a bundle. It delegates to the Parcel
     * constructor.
     */
    public static final Creator<InventoryBundleModel> CREATOR = new Creator<InventoryBundleModel>() {
        @Override
        public InventoryBundleModel createFromParcel(Parcel in) {
            return new InventoryBundleModel(in);
        }

        @Override
        public InventoryBundleModel[] newArray(int size) {
            return new InventoryBundleModel[size];
        }
    };

    /**
     * No args constructor for use in serialization
     *
     */
    public InventoryBundleModel() {
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public List<Items> getItems() {
        return items;
    }

    public String getName() {
        return Name;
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

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }

    public void setName(String name) {
        Name = name;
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

    public void setType(String type) {
        Type = type;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Items is Parcelable on its own, so a caller can parcel the list from getItems separately,
     * for example with writeTypedList; the bundle also includes it when parcelled.
     */
    public static class Items implements Parcelable {

        @SerializedName("quantity")
        @Expose
        private String quantity;
        @SerializedName("AddedBy")
        @Expose
        private String AddedBy;
        @SerializedName("categoryID")
        @Expose
        private String categoryID;
        @SerializedName("category")
        @Expose
        private String category;
        @SerializedName("itemid")
        @Expose
        private String itemid;
        @SerializedName("itemName")
        @Expose
        private String itemName;
        @SerializedName("_id")
        @Expose
        private String _id;
        @SerializedName("AddedTime")
        @Expose
        private String AddedTime;
        /**
         * cost and price are both kept as strings. The model does no arithmetic on them and does
         * not check their format.
         */
        @SerializedName("cost")
        @Expose
        private String cost;
        @SerializedName("price")
        @Expose
        private String price;


        /**
         * A no-argument constructor for Gson and for callers that fill an item through setters.
         * Every field starts null.
         */
        public Items() {
        }

        /**
         * Reads ten strings in the order Items.writeToParcel writes them, quantity first and price
         * last. The outer bundle's createTypedArrayList reaches this constructor through CREATOR
         * once for each element of the list.
         */
        protected Items(Parcel in) {
            quantity = in.readString();
            AddedBy = in.readString();
            categoryID = in.readString();
            category = in.readString();
            itemid = in.readString();
            itemName = in.readString();
            _id = in.readString();
            AddedTime = in.readString();
            cost = in.readString();
            price = in.readString();
        }

        /**
         * The outer bundle passes this field to createTypedArrayList, so renaming or removing it
         * breaks the unparcelling of whole bundles as well as of single items.
         */
        public static final Creator<Items> CREATOR = new Creator<Items>() {
            @Override
            public Items createFromParcel(Parcel in) {
                return new Items(in);
            }

            @Override
            public Items[] newArray(int size) {
                return new Items[size];
            }
        };

        public String getAddedBy() {
            return AddedBy;
        }

        public String getAddedTime() {
            return AddedTime;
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

        public String getItemName() {
            return itemName;
        }

        public String getItemid() {
            return itemid;
        }

        public String getPrice() {
            return price;
        }

        public String getQuantity() {
            return quantity;
        }

        public String get_id() {
            return _id;
        }

        public void setAddedBy(String addedBy) {
            AddedBy = addedBy;
        }

        public void setAddedTime(String addedTime) {
            AddedTime = addedTime;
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

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setItemid(String itemid) {
            this.itemid = itemid;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes quantity, AddedBy, categoryID, category, itemid, itemName, _id, AddedTime, cost
         * and price, in that order. Keep this order identical to the Parcel constructor's.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(quantity);
            dest.writeString(AddedBy);
            dest.writeString(categoryID);
            dest.writeString(category);
            dest.writeString(itemid);
            dest.writeString(itemName);
            dest.writeString(_id);
            dest.writeString(AddedTime);
            dest.writeString(cost);
            dest.writeString(price);
        }
    }
}
