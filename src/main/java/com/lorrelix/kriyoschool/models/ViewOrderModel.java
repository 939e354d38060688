/*
 * Holds one order record as decoded from JSON by Gson, and carries it between Android components
 * as a Parcelable. The outer model keeps order, company, vendor and location fields as plain
 * strings, plus three nested lists: line items, tracker events and update records. Each nested
 * class is itself Parcelable, so writing the outer object writes every nested element in turn, and
 * reading rebuilds them through their own CREATOR fields. Every class reads fields in exactly the
 * order it writes them; that shared order is the only format contract for the parcel bytes.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Every scalar field is a String, including amounts, dates and codes, so nothing here parses or
 * validates values; callers that need numbers or dates must convert the text themselves and handle
 * null when a key was absent from the JSON.
 */
public class ViewOrderModel implements Parcelable  {
    @SerializedName("companyName")
    @Expose
    private String companyName;
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("orderStatus")
    @Expose
    private String orderStatus;
    @SerializedName("orderNumber")
    @Expose
    private String orderNumber;
    @SerializedName("amountToPay")
    @Expose
    private String amountToPay;
    @SerializedName("franchiseid")
    @Expose
    private String franchiseid;
    @SerializedName("schoolid")
    @Expose
    private String schoolid;
    /**
     * The JSON key is capitalised "Type", and the field keeps that spelling; getType and setType
     * are the accessors for it.
     */
    @SerializedName("Type")
    @Expose
    private String Type;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("companycountry_name_code")
    @Expose
    private String companycountry_name_code;
    @SerializedName("companyCountryCode")
    @Expose
    private String companyCountryCode;
    @SerializedName("companyPhone")
    @Expose
    private String companyPhone;
    @SerializedName("companyEmail")
    @Expose
    private String companyEmail;
    @SerializedName("companyLogo")
    @Expose
    private String companyLogo;
    @SerializedName("vendorName")
    @Expose
    private String vendorName;
    @SerializedName("vendorid")
    @Expose
    private String vendorid;
    /**
     * Left null when the JSON has no "items" key, and the parcel round trip preserves that null
     * rather than turning it into an empty list.
     */
    @SerializedName("items")
    @Expose
    private List<Items> items;
    /**
     * The JSON key "OrderTracker" feeds a field with a different name, so searches by key will not
     * find the field name directly.
     */
    @SerializedName("OrderTracker")
    @Expose
    private List<OrderTracker> orderTrackersList;
    @SerializedName("updated")
    @Expose
    private List<Updated> updated;

    /**
     * Reads must follow writeToParcel field for field: twenty strings, then items,
     * orderTrackersList and updated. Swapping two lines on only one side would silently shift
     * values into the wrong fields, or misread a list count as a string.
     */
    protected ViewOrderModel(Parcel in) {
        companyName = in.readString();
        _id = in.readString();
        createdOn = in.readString();
        status = in.readString();
        orderStatus = in.readString();
        orderNumber = in.readString();
        amountToPay = in.readString();
        franchiseid = in.readString();
        schoolid = in.readString();
        Type = in.readString();
        country = in.readString();
        state = in.readString();
        city = in.readString();
        companycountry_name_code = in.readString();
        companyCountryCode = in.readString();
        companyPhone = in.readString();
        companyEmail = in.readString();
        companyLogo = in.readString();
        vendorName = in.readString();
        vendorid = in.readString();
        // createTypedArrayList first reads an element count; a count written for a null list comes
        // back as null, a count of zero gives an empty ArrayList, and otherwise each element is
        // rebuilt with the given CREATOR.
        items = in.createTypedArrayList(Items.CREATOR);
        orderTrackersList = in.createTypedArrayList(OrderTracker.CREATOR);
        updated = in.createTypedArrayList(Updated.CREATOR);
    }

    /**
     * The flags argument is not consulted, so every field is always written the same way
     * regardless of the write context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(companyName);
        dest.writeString(_id);
        dest.writeString(createdOn);
        dest.writeString(status);
        dest.writeString(orderStatus);
        dest.writeString(orderNumber);
        dest.writeString(amountToPay);
        dest.writeString(franchiseid);
        dest.writeString(schoolid);
        dest.writeString(Type);
        dest.writeString(country);
        dest.writeString(state);
        dest.writeString(city);
        dest.writeString(companycountry_name_code);
        dest.writeString(companyCountryCode);
        dest.writeString(companyPhone);
        dest.writeString(companyEmail);
        dest.writeString(companyLogo);
        dest.writeString(vendorName);
        dest.writeString(vendorid);
        // Each typed list is written as a count followed by its elements. For example, two items
        // write the count 2 and then each Items' eleven strings, which the constructor's
        // createTypedArrayList reads back in the same order.
        dest.writeTypedList(items);
        dest.writeTypedList(orderTrackersList);
        dest.writeTypedList(updated);
    }

    /**
     * Returns 0 because no field holds a file descriptor; the same holds for the nested classes.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild the object from a parcel;
     * createFromParcel delegates to the protected Parcel constructor, and newArray only allocates
     * an empty array of the requested size.
     */
    public static final Creator<ViewOrderModel> CREATOR = new Creator<ViewOrderModel>() {
        @Override
        public ViewOrderModel createFromParcel(Parcel in) {
            return new ViewOrderModel(in);
        }

        @Override
        public ViewOrderModel[] newArray(int size) {
            return new ViewOrderModel[size];
        }
    };

    /**
     * The public no-argument constructor leaves every field null, so Gson or calling code must
     * fill the fields before the getters return anything useful.
     */
    public ViewOrderModel() {}

    /**
     * Getters return the stored value itself; for the list getters that means changes made to the
     * returned list also change this model.
     */
    public String getAmountToPay() {
        return amountToPay;
    }

    public String getCity() {
        return city;
    }

    public String getCompanyCountryCode() {
        return companyCountryCode;
    }

    public String getCompanyEmail() {
        return companyEmail;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public String getCompanycountry_name_code() {
        return companycountry_name_code;
    }

    public String getCountry() {
        return country;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getFranchiseid() {
        return franchiseid;
    }

    public List<Items> getItems() {
        return items;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * getOrderTracker and getOrderTrackersList read the same field, so both always return the same
     * list.
     */
    public List<OrderTracker> getOrderTracker() {
        return orderTrackersList;
    }

    public List<OrderTracker> getOrderTrackersList() {
        return orderTrackersList;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public String getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return Type;
    }

    public List<Updated> getUpdated() {
        return updated;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getVendorid() {
        return vendorid;
    }

    public String get_id() {
        return _id;
    }

    public void setAmountToPay(String amountToPay) {
        this.amountToPay = amountToPay;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompanyCountryCode(String companyCountryCode) {
        this.companyCountryCode = companyCountryCode;
    }

    public void setCompanyEmail(String companyEmail) {
        this.companyEmail = companyEmail;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public void setCompanycountry_name_code(String companycountry_name_code) {
        this.companycountry_name_code = companycountry_name_code;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setFranchiseid(String franchiseid) {
        this.franchiseid = franchiseid;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * setOrderTracker and setOrderTrackersList both replace the one orderTrackersList field;
     * whichever runs last wins.
     */
    public void setOrderTracker(List<OrderTracker> orderTracker) {
        this.orderTrackersList = orderTracker;
    }

    public void setOrderTrackersList(List<OrderTracker> orderTrackersList) {
        this.orderTrackersList = orderTrackersList;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The lower-case parameter is stored into the capitalised Type field.
     */
    public void setType(String type) {
        this.Type = type;
    }

    public void setUpdated(List<Updated> updated) {
        this.updated = updated;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public void setVendorid(String vendorid) {
        this.vendorid = vendorid;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * One line item of the order, filled by Gson from each element of the "items" array and
     * parcelled as eleven strings in a fixed order.
     */
    public static class Items implements Parcelable {
        @SerializedName("quantity")
        @Expose
        private String quantity;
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
        @SerializedName("AddedBy")
        @Expose
        private String AddedBy;
        /**
         * cost, price, quantity and orderQuantity stay as text exactly as received, so any total
         * must be computed by parsing them in the caller.
         */
        @SerializedName("cost")
        @Expose
        private String cost;
        @SerializedName("orderQuantity")
        @Expose
        private String orderQuantity;
        @SerializedName("bundleID")
        @Expose
        private String bundleID;
        @SerializedName("bundleName")
        @Expose
        private String bundleName;
        @SerializedName("price")
        @Expose
        private String price;

        /**
         * Field order here must mirror writeToParcel below: quantity first, price last.
         */
        protected Items(Parcel in) {
            quantity = in.readString();
            itemid = in.readString();
            itemName = in.readString();
            _id = in.readString();
            AddedTime = in.readString();
            AddedBy = in.readString();
            cost = in.readString();
            orderQuantity = in.readString();
            bundleID = in.readString();
            bundleName = in.readString();
            price = in.readString();
        }

        /**
         * Writes the eleven strings in the order the Parcel constructor reads them; a null string
         * is written so that reading it back yields null again.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(quantity);
            dest.writeString(itemid);
            dest.writeString(itemName);
            dest.writeString(_id);
            dest.writeString(AddedTime);
            dest.writeString(AddedBy);
            dest.writeString(cost);
            dest.writeString(orderQuantity);
            dest.writeString(bundleID);
            dest.writeString(bundleName);
            dest.writeString(price);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used directly by the outer model's createTypedArrayList call, so it must stay a public
         * static field named CREATOR.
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

        /**
         * Leaves all fields null; instances are normally filled by Gson or through the setters.
         */
        public Items() {}

        public String getAddedBy() {
            return AddedBy;
        }

        public String getAddedTime() {
            return AddedTime;
        }

        public String getBundleID() {
            return bundleID;
        }

        public String getBundleName() {
            return bundleName;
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

        public String getOrderQuantity() {
            return orderQuantity;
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

        /**
         * The capitalised field differs from the parameter name only by case, so the plain
         * assignment writes the field without needing this.
         */
        public void setAddedBy(String addedBy) {
            AddedBy = addedBy;
        }

        public void setAddedTime(String addedTime) {
            AddedTime = addedTime;
        }

        public void setBundleID(String bundleID) {
            this.bundleID = bundleID;
        }

        public void setBundleName(String bundleName) {
            this.bundleName = bundleName;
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

        public void setOrderQuantity(String orderQuantity) {
            this.orderQuantity = orderQuantity;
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
    }

    /**
     * One tracking event for the order, decoded from the "OrderTracker" array; besides its strings
     * it carries a nested attachments list parcelled after them.
     */
    public static class OrderTracker implements Parcelable {
        @SerializedName("orderStatus")
        @Expose
        private String orderStatus;
        @SerializedName("eventDate")
        @Expose
        private String eventDate;
        @SerializedName("UpdatedDate")
        @Expose
        private String UpdatedDate;
        @SerializedName("ReferenceNumber")
        @Expose
        private String ReferenceNumber;
        @SerializedName("contactName")
        @Expose
        private String contactName;
        @SerializedName("Paid_Amount")
        @Expose
        private String Paid_Amount;
        @SerializedName("Mode_Of_Payment")
        @Expose
        private String Mode_Of_Payment;
        @SerializedName("Notes")
        @Expose
        private String Notes;
        /**
         * A list inside a list element: each tracker holds its own attachments, each parcelled
         * through AttachModel's own CREATOR.
         */
        @SerializedName("attachments")
        @Expose
        private List<AttachModel> attachments;

        /**
         * Reads eight strings in write order, then the attachments list last; the list must stay
         * last on both sides because its length is only known from the count written before its
         * elements.
         */
        protected OrderTracker(Parcel in) {
            orderStatus = in.readString();
            eventDate = in.readString();
            UpdatedDate = in.readString();
            ReferenceNumber = in.readString();
            contactName = in.readString();
            Paid_Amount = in.readString();
            Mode_Of_Payment = in.readString();
            Notes = in.readString();
            // A round trip of the attachments is only as faithful as AttachModel's own
            // writeToParcel and constructor, because this call delegates each element to them.
            attachments = in.createTypedArrayList(AttachModel.CREATOR);
        }

        /**
         * Mirrors the Parcel constructor: orderStatus through Notes as strings, then attachments
         * as a typed list, where a null list stays null after reading.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(orderStatus);
            dest.writeString(eventDate);
            dest.writeString(UpdatedDate);
            dest.writeString(ReferenceNumber);
            dest.writeString(contactName);
            dest.writeString(Paid_Amount);
            dest.writeString(Mode_Of_Payment);
            dest.writeString(Notes);
            dest.writeTypedList(attachments);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Passed by the outer model to createTypedArrayList when rebuilding orderTrackersList.
         */
        public static final Creator<OrderTracker> CREATOR = new Creator<OrderTracker>() {
            @Override
            public OrderTracker createFromParcel(Parcel in) {
                return new OrderTracker(in);
            }

            @Override
            public OrderTracker[] newArray(int size) {
                return new OrderTracker[size];
            }
        };

        /**
         * Leaves every field null, including attachments, so callers iterating getAttachments must
         * check for null.
         */
        public OrderTracker() {}

        public List<AttachModel> getAttachments() {
            return attachments;
        }

        public String getContactName() {
            return contactName;
        }

        public String getEventDate() {
            return eventDate;
        }

        public String getMode_Of_Payment() {
            return Mode_Of_Payment;
        }

        public String getNotes() {
            return Notes;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public String getPaid_Amount() {
            return Paid_Amount;
        }

        public String getReferenceNumber() {
            return ReferenceNumber;
        }

        public String getUpdatedDate() {
            return UpdatedDate;
        }

        public void setAttachments(List<AttachModel> attachments) {
            this.attachments = attachments;
        }

        public void setContactName(String contactName) {
            this.contactName = contactName;
        }

        public void setEventDate(String eventDate) {
            this.eventDate = eventDate;
        }

        public void setMode_Of_Payment(String mode_Of_Payment) {
            this.Mode_Of_Payment = mode_Of_Payment;
        }

        public void setNotes(String notes) {
            this.Notes = notes;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        public void setPaid_Amount(String paid_Amount) {
            this.Paid_Amount = paid_Amount;
        }

        public void setReferenceNumber(String referenceNumber) {
            this.ReferenceNumber = referenceNumber;
        }

        public void setUpdatedDate(String updatedDate) {
            this.UpdatedDate = updatedDate;
        }
    }

    /**
     * One update record for the order from the "updated" array, holding five strings parcelled in
     * a fixed order.
     */
    public static class Updated implements Parcelable {
        @SerializedName("reason")
        @Expose
        private String reason;
        @SerializedName("_id")
        @Expose
        private String _id;
        @SerializedName("updatedByName")
        @Expose
        private String updatedByName;
        @SerializedName("updatedTime")
        @Expose
        private String updatedTime;
        @SerializedName("updatedByid")
        @Expose
        private String updatedByid;

        /**
         * Reads reason, _id, updatedByName, updatedTime, updatedByid in the same order
         * writeToParcel writes them.
         */
        protected Updated(Parcel in) {
            reason = in.readString();
            _id = in.readString();
            updatedByName = in.readString();
            updatedTime = in.readString();
            updatedByid = in.readString();
        }

        /**
         * Any new field must be added at the same position here and in the Parcel constructor, or
         * every later field reads shifted data.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(reason);
            dest.writeString(_id);
            dest.writeString(updatedByName);
            dest.writeString(updatedTime);
            dest.writeString(updatedByid);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by the outer model's createTypedArrayList call to rebuild the updated list.
         */
        public static final Creator<Updated> CREATOR = new Creator<Updated>() {
            @Override
            public Updated createFromParcel(Parcel in) {
                return new Updated(in);
            }

            @Override
            public Updated[] newArray(int size) {
                return new Updated[size];
            }
        };

        /**
         * Unlike the other two nested classes, Updated declares no public no-argument constructor;
         * only the protected Parcel constructor is declared.
         */
        public String getReason() {
            return reason;
        }

        public String getUpdatedByName() {
            return updatedByName;
        }

        public String getUpdatedByid() {
            return updatedByid;
        }

        public String getUpdatedTime() {
            return updatedTime;
        }

        public String get_id() {
            return _id;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setUpdatedByName(String updatedByName) {
            this.updatedByName = updatedByName;
        }

        public void setUpdatedByid(String updatedByid) {
            this.updatedByid = updatedByid;
        }

        public void setUpdatedTime(String updatedTime) {
            this.updatedTime = updatedTime;
        }

        /**
         * Like every setter here, it stores the value as given, with no trimming or null check.
         */
        public void set_id(String _id) {
            this._id = _id;
        }
    }
}
