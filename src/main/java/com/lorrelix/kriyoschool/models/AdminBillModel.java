/*
 * Holds one billing record that Gson fills from JSON through the @SerializedName keys, and carries
 * it between Android components as a Parcelable. The Parcel constructor and writeToParcel handle
 * the same sixteen fields in the same order, because a Parcel is read back by position, not by
 * name; CREATOR is the hook Android uses to rebuild an instance. Apart from the Boolean
 * paymentStatus and the int __v, every value, amounts and slot counts included, is kept as a
 * String and is not parsed here.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdminBillModel implements Parcelable {
    @SerializedName("Paid_By_id")
    @Expose
    private String Paid_By_id;
    /**
     * Boxed so an absent JSON value stays null; that null survives parcelling through the
     * three-valued byte used in writeToParcel.
     */
    @SerializedName("paymentStatus")
    @Expose
    private Boolean paymentStatus;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("totalAmount")
    @Expose
    private String totalAmount;
    @SerializedName("packageName")
    @Expose
    private String packageName;
    @SerializedName("academicYear")
    @Expose
    private String academicYear;
    @SerializedName("schoolid")
    @Expose
    private String schoolid;
    @SerializedName("paymentFor")
    private String paymentFor;
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("Paid_By_Name")
    @Expose
    private String Paid_By_Name;
    @SerializedName("Mode_Of_Payment")
    @Expose
    private String Mode_Of_Payment;
    @SerializedName("SlotsPayingFor")
    @Expose
    private String SlotsPayingFor;
    @SerializedName("prevSlotspaid")
    @Expose
    private String prevSlotspaid;
    @SerializedName("ReferenceNumber")
    @Expose
    private String ReferenceNumber;
    @SerializedName("prevSlots")
    @Expose
    private String prevSlots;
    /**
     * A primitive int, so it is never null and stays 0 when the JSON omits it.
     */
    @SerializedName("__v")
    @Expose
    private int __v;

    /**
     * No-argument constructor that Gson can use; every field starts null, or 0 for __v, until set.
     */
    public AdminBillModel() {
    }

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel writes them;
     * adding or moving a field on only one side shifts every later read onto the wrong field.
     */
    protected AdminBillModel(Parcel in) {
        ReferenceNumber = in.readString();
        Paid_By_Name = in.readString();
        Paid_By_id = in.readString();
        Mode_Of_Payment = in.readString();
        byte tmpPaymentStatus = in.readByte();
        // Decodes the tri-state byte: 0 gives null, 1 gives true, and anything else gives false,
        // so a written false arrives as 2, and 2 == 1 yields false.
        paymentStatus = tmpPaymentStatus == 0 ? null : tmpPaymentStatus == 1;
        createdOn = in.readString();
        // Read with readInt at this exact spot because writeToParcel writes __v with writeInt
        // between createdOn and totalAmount.
        __v = in.readInt();
        totalAmount = in.readString();
        SlotsPayingFor = in.readString();
        prevSlotspaid = in.readString();
        prevSlots = in.readString();
        packageName = in.readString();
        academicYear = in.readString();
        schoolid = in.readString();
        _id = in.readString();
        paymentFor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ReferenceNumber);
        dest.writeString(Paid_By_Name);
        dest.writeString(Paid_By_id);
        dest.writeString(Mode_Of_Payment);
        // A Parcel has no nullable boolean, so paymentStatus is packed as one byte: null becomes
        // 0, true becomes 1 and false becomes 2.
        dest.writeByte((byte) (paymentStatus == null ? 0 : paymentStatus ? 1 : 2));
        dest.writeString(createdOn);
        dest.writeInt(__v);
        dest.writeString(totalAmount);
        dest.writeString(SlotsPayingFor);
        dest.writeString(prevSlotspaid);
        dest.writeString(prevSlots);
        dest.writeString(packageName);
        dest.writeString(academicYear);
        dest.writeString(schoolid);
        dest.writeString(_id);
        dest.writeString(paymentFor);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, and createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<AdminBillModel> CREATOR = new Creator<AdminBillModel>() {
        @Override
        public AdminBillModel createFromParcel(Parcel in) {
            return new AdminBillModel(in);
        }

        @Override
        public AdminBillModel[] newArray(int size) {
            // Allocates an array of the given size, with every slot null, for Parcelable array
            // reads.
            return new AdminBillModel[size];
        }
    };

    public String getAcademicYear() {
        return academicYear;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getMode_Of_Payment() {
        return Mode_Of_Payment;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPaid_By_Name() {
        return Paid_By_Name;
    }

    public String getPaid_By_id() {
        return Paid_By_id;
    }

    public String getPaymentFor() {
        return paymentFor;
    }

    /**
     * Can return null when the status was absent, as well as true or false.
     */
    public Boolean getPaymentStatus() {
        return paymentStatus;
    }

    public String getPrevSlots() {
        return prevSlots;
    }

    public String getPrevSlotspaid() {
        return prevSlotspaid;
    }

    public String getReferenceNumber() {
        return ReferenceNumber;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public String getSlotsPayingFor() {
        return SlotsPayingFor;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public int get__v() {
        return __v;
    }

    public String get_id() {
        return _id;
    }

    public void setAcademicYear(String academicYear) {
        this.academicYear = academicYear;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setMode_Of_Payment(String mode_Of_Payment) {
        Mode_Of_Payment = mode_Of_Payment;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPaid_By_Name(String paid_By_Name) {
        Paid_By_Name = paid_By_Name;
    }

    public void setPaid_By_id(String paid_By_id) {
        Paid_By_id = paid_By_id;
    }

    public void setPaymentFor(String paymentFor) {
        this.paymentFor = paymentFor;
    }

    public void setPaymentStatus(Boolean paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setPrevSlots(String prevSlots) {
        this.prevSlots = prevSlots;
    }

    public void setPrevSlotspaid(String prevSlotspaid) {
        this.prevSlotspaid = prevSlotspaid;
    }

    public void setReferenceNumber(String referenceNumber) {
        ReferenceNumber = referenceNumber;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public void setSlotsPayingFor(String slotsPayingFor) {
        SlotsPayingFor = slotsPayingFor;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void set__v(int __v) {
        this.__v = __v;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
