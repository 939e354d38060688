/*
 * Carries one order summary as delivered in JSON: the amount to pay, company contact details,
 * order number and status, vendor name and id, and the record's _id, all as strings. Gson fills
 * each field through its @SerializedName key. The getters and setters read and replace fields one
 * at a time with no checks, so a missing key stays null. @Expose only matters when the Gson
 * instance is built to exclude unannotated fields; every field here is annotated, so all of them
 * still take part.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderModel {

    /**
     * Kept as text exactly as received. Callers must parse it before doing arithmetic, and a null
     * or non-numeric value is not rejected here.
     */
    @SerializedName("amountToPay")
    @Expose
    private String amountToPay;
    @SerializedName("companyCountryCode")
    @Expose
    private String companyCountryCode;
    @SerializedName("companyEmail")
    @Expose
    private String companyEmail;
    @SerializedName("companyLogo")
    @Expose
    private String companyLogo;
    @SerializedName("companyName")
    @Expose
    private String companyName;
    @SerializedName("companyPhone")
    @Expose
    private String companyPhone;
    @SerializedName("orderNumber")
    @Expose
    private String orderNumber;
    @SerializedName("orderStatus")
    @Expose
    private String orderStatus;
    @SerializedName("vendorName")
    @Expose
    private String vendorName;
    /**
     * The JSON key is all lowercase "vendorid", unlike the camel-case keys around it. Renaming the
     * field is harmless, but changing the annotation value breaks the mapping.
     */
    @SerializedName("vendorid")
    @Expose
    private String vendorid;
    /**
     * Maps the JSON key "_id". The field name copies it, which is why the accessors are get_id and
     * set_id.
     */
    @SerializedName("_id")
    @Expose
    private String _id;

    public String getAmountToPay() {
        return amountToPay;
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

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderStatus() {
        return orderStatus;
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

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    /**
     * Stores the argument in vendorid despite the parameter's name.
     */
    public void setVendorid(String type) {
        this.vendorid = type;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

}
