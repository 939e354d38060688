/*
 * Holds one bill and its payment record as Gson decodes them from JSON, with fee lines, gateway
 * entries and payment-tracker entries nested in lists, and lets the same data travel between
 * Android components in a Parcel. The Gson annotations map JSON keys to fields, and the getters
 * and setters read and replace those fields directly, with no checks or copies. Parceling writes
 * every field in a fixed sequence in writeToParcel and reads it back in the same sequence in the
 * Parcel constructor. Each nested class follows the same pattern and supplies the CREATOR that the
 * outer reader uses to rebuild its lists.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Amounts, dates and identifiers are all held as the strings the JSON carries, and only __v is an
 * int, so any sum or date comparison must parse these values first and cope with null when a key
 * was absent.
 */
public class BillingAndpaymentP implements Parcelable {

    @SerializedName("paymentStatus")
    @Expose
    private String paymentStatus;
    @SerializedName("paymentDate")
    @Expose
    private String paymentDate;
    @SerializedName("billId")
    private String billId;
    @SerializedName("ReferenceNumber")
    @Expose
    private String ReferenceNumber;
    @SerializedName("Paid_By_Name")
    @Expose
    private String Paid_By_Name;
    @SerializedName("Paid_By_Relation")
    @Expose
    private String Paid_By_Relation;
    @SerializedName("Paid_Amount")
    @Expose
    private String Paid_Amount;
    @SerializedName("Mode_Of_Payment")
    @Expose
    private String Mode_Of_Payment;
    /**
     * Fee lines of the bill. The field stays null when the JSON has no feeDetails key, and
     * getFeeDetails hands back this same list, so edits made through it change this object.
     */
    @SerializedName("feeDetails")
    @Expose
    private List<FeeDetails> feeDetails;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("childName")
    @Expose
    private String childName;
    @SerializedName("childid")
    @Expose
    private String childid;
    @SerializedName("dueDate")
    @Expose
    private String dueDate;
    @SerializedName("totalAmount")
    @Expose
    private String totalAmount;
    @SerializedName("feeType")
    @Expose
    private String feeType;
    @SerializedName("programid")
    @Expose
    private String programid;
    @SerializedName("schoolid")
    @Expose
    private String schoolid;
    /**
     * __v is the only primitive field: a missing key leaves it at 0, and parceling carries it with
     * writeInt and readInt rather than as a string.
     */
    @SerializedName("__v")
    @Expose
    private int __v;
    @SerializedName("_id")
    @Expose
    private String _id;
    /**
     * Elements are rebuilt during unparceling through Prog.Updated.CREATOR, so that type must stay
     * Parcelable for this class to parcel at all.
     */
    @SerializedName("updated")
    private List<Prog.Updated> updated;
    @SerializedName("programname")
    @Expose
    private String programname;
    @SerializedName("school_receiptno")
    private String school_receiptno;
    @SerializedName("schoolAddress")
    private String schoolAddress;
    @SerializedName("schoolLogo")
    private String schoolLogo;
    @SerializedName("School_Display_Name")
    private String School_Display_Name;
    /**
     * The Java field is pgDetails while the JSON key is PGDetails. Both getPGDetails/getPgDetails
     * and setPGDetails/setPgDetails read and write this one field, so a change through either name
     * is seen by both.
     */
    @SerializedName("PGDetails")
    @Expose
    private List<PGDetails> pgDetails;
    @SerializedName("PGID")
    @Expose
    private String PGID;
    @SerializedName("PGName")
    @Expose
    private String PGName;
    /**
     * History of individual payment entries, each with its own status, amount and receipt number.
     * The outer paymentStatus and Paid_Amount are separate fields, and nothing here keeps them in
     * step with this list.
     */
    @SerializedName("paymentsTracker")
    @Expose
    private List<PaymentsTracker> paymentsTrackers;
    /**
     * tax and pretaxAmount arrive as text, and nothing here checks that they add up to
     * totalAmount.
     */
    @SerializedName("tax")
    @Expose
    private String tax;
    @SerializedName("pretaxAmount")
    @Expose
    private String pretaxAmount;
    @SerializedName("gatewayName")
    @Expose
    private String gatewayName;

    /**
     * Leaves every reference field null and __v at 0. Gson fills the fields directly, and other
     * code fills them through the setters.
     */
    public BillingAndpaymentP() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, using readInt at the __v slot
     * and createTypedArrayList for the four lists. If one side gains, loses or reorders a value,
     * every later field is read from the wrong position; for example, dropping the billId write
     * would put the ReferenceNumber text into billId here.
     */
    protected BillingAndpaymentP(Parcel in) {
        paymentStatus = in.readString();
        paymentDate = in.readString();
        billId = in.readString();
        ReferenceNumber = in.readString();
        Paid_By_Name = in.readString();
        Paid_By_Relation = in.readString();
        Paid_Amount = in.readString();
        Mode_Of_Payment = in.readString();
        // A list that was written as null comes back as null, and an empty list comes back as an
        // empty ArrayList, so callers must still check for null.
        feeDetails = in.createTypedArrayList(FeeDetails.CREATOR);
        createdOn = in.readString();
        childName = in.readString();
        childid = in.readString();
        dueDate = in.readString();
        totalAmount = in.readString();
        feeType = in.readString();
        programid = in.readString();
        schoolid = in.readString();
        __v = in.readInt();
        _id = in.readString();
        updated = in.createTypedArrayList(Prog.Updated.CREATOR);
        programname = in.readString();
        school_receiptno = in.readString();
        schoolAddress = in.readString();
        schoolLogo = in.readString();
        School_Display_Name = in.readString();
        pgDetails =
                in.createTypedArrayList(PGDetails.CREATOR);
        PGID = in.readString();
        PGName = in.readString();
        paymentsTrackers =
                in.createTypedArrayList(PaymentsTracker.CREATOR);
        tax = in.readString();
        pretaxAmount = in.readString();
        gatewayName = in.readString();
    }

    /**
     * Android looks up a static field named CREATOR when unparceling. This one builds a
     * BillingAndPayment from the parcel and allocates BillingAndPayment arrays.
     */
    public static final Creator<BillingAndPayment> CREATOR =
            new Creator<BillingAndPayment>() {
                @Override
                public BillingAndPayment createFromParcel(Parcel in) {
                    return new BillingAndPayment(in);
                }

                @Override
                public BillingAndPayment[] newArray(int size) {
                    return new BillingAndPayment[size];
                }
            };

    public String getBillId() {
        return billId;
    }

    public String getChildName() {
        return childName;
    }

    public String getChildid() {
        return childid;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDueDate() {
        return dueDate;
    }

    public List<FeeDetails> getFeeDetails() {
        return feeDetails;
    }

    public String getFeeType() {
        return feeType;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public String getMode_Of_Payment() {
        return Mode_Of_Payment;
    }

    /**
     * Returns the same field as getPgDetails below; either name gives the same list.
     */
    public List<PGDetails> getPGDetails() {
        return pgDetails;
    }

    public String getPGID() {
        return PGID;
    }

    public String getPGName() {
        return PGName;
    }

    /**
     * Returns the paid amount as text, exactly as received. Callers that need a number must parse
     * it and handle null or a malformed value.
     */
    public String getPaid_Amount() {
        return Paid_Amount;
    }

    public String getPaid_By_Name() {
        return Paid_By_Name;
    }

    public String getPaid_By_Relation() {
        return Paid_By_Relation;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public List<PaymentsTracker> getPaymentsTrackers() {
        return paymentsTrackers;
    }

    public List<PGDetails> getPgDetails() {
        return pgDetails;
    }

    public String getPretaxAmount() {
        return pretaxAmount;
    }

    public String getProgramid() {
        return programid;
    }

    public String getProgramname() {
        return programname;
    }

    public String getReferenceNumber() {
        return ReferenceNumber;
    }

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public String getSchoolLogo() {
        return schoolLogo;
    }

    public String getSchool_Display_Name() {
        return School_Display_Name;
    }

    public String getSchool_receiptno() {
        return school_receiptno;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public String getTax() {
        return tax;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public List<Prog.Updated> getUpdated() {
        return updated;
    }

    /**
     * Returns 0 when the JSON omitted __v or the object came from the no-argument constructor
     * without a call to set__v.
     */
    public int get__v() {
        return __v;
    }

    public String get_id() {
        return _id;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public void setChildid(String childid) {
        this.childid = childid;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setFeeDetails(List<FeeDetails> feeDetails) {
        this.feeDetails = feeDetails;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public void setMode_Of_Payment(String mode_Of_Payment) {
        Mode_Of_Payment = mode_Of_Payment;
    }

    /**
     * Sets the same pgDetails field as setPgDetails. The list is stored by reference, so later
     * changes to the caller's list appear here.
     */
    public void setPGDetails(List<PGDetails> PGDetails) {
        this.pgDetails = PGDetails;
    }

    public void setPGID(String PGID) {
        this.PGID = PGID;
    }

    public void setPGName(String PGName) {
        this.PGName = PGName;
    }

    public void setPaid_Amount(String paid_Amount) {
        Paid_Amount = paid_Amount;
    }

    public void setPaid_By_Name(String paid_By_Name) {
        Paid_By_Name = paid_By_Name;
    }

    public void setPaid_By_Relation(String paid_By_Relation) {
        Paid_By_Relation = paid_By_Relation;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    /**
     * Stores the caller's list by reference, so later additions to that list show up in this
     * object and in what writeToParcel writes.
     */
    public void setPaymentsTrackers(List<PaymentsTracker> paymentsTrackers) {
        this.paymentsTrackers = paymentsTrackers;
    }

    public void setPgDetails(List<PGDetails> pgDetails) {
        this.pgDetails = pgDetails;
    }

    public void setPretaxAmount(String pretaxAmount) {
        this.pretaxAmount = pretaxAmount;
    }

    public void setProgramid(String programid) {
        this.programid = programid;
    }

    public void setProgramname(String programname) {
        this.programname = programname;
    }

    public void setReferenceNumber(String referenceNumber) {
        ReferenceNumber = referenceNumber;
    }

    public void setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
    }

    public void setSchoolLogo(String schoolLogo) {
        this.schoolLogo = schoolLogo;
    }

    public void setSchool_Display_Name(String school_Display_Name) {
        School_Display_Name = school_Display_Name;
    }

    public void setSchool_receiptno(String school_receiptno) {
        this.school_receiptno = school_receiptno;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setUpdated(List<Prog.Updated> updated) {
        this.updated = updated;
    }

    public void set__v(int __v) {
        this.__v = __v;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Returns 0 to report that the parcel holds no file descriptors; each nested class does the
     * same.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentStatus);
        dest.writeString(paymentDate);
        dest.writeString(billId);
        dest.writeString(ReferenceNumber);
        dest.writeString(Paid_By_Name);
        dest.writeString(Paid_By_Relation);
        dest.writeString(Paid_Amount);
        dest.writeString(Mode_Of_Payment);
        // writeTypedList writes a null list as a length marker of -1, and the reader turns that
        // back into null.
        dest.writeTypedList(feeDetails);
        dest.writeString(createdOn);
        dest.writeString(childName);
        dest.writeString(childid);
        dest.writeString(dueDate);
        dest.writeString(totalAmount);
        dest.writeString(feeType);
        dest.writeString(programid);
        dest.writeString(schoolid);
        // This must stay a writeInt at this exact position to match the readInt in the
        // constructor. Writing a string here would shift every value after it.
        dest.writeInt(__v);
        dest.writeString(_id);
        dest.writeTypedList(updated);
        dest.writeString(programname);
        dest.writeString(school_receiptno);
        dest.writeString(schoolAddress);
        dest.writeString(schoolLogo);
        dest.writeString(School_Display_Name);
        dest.writeTypedList(pgDetails);
        dest.writeString(PGID);
        dest.writeString(PGName);
        dest.writeTypedList(paymentsTrackers);
        dest.writeString(tax);
        dest.writeString(pretaxAmount);
        dest.writeString(gatewayName);
    }

    /**
     * One fee line of the bill: a tag with its amount, tax and pre-tax amount, all kept as text.
     * The keys feeTag_tax and feeTag_pretaxAmount map to Java fields with different names, so a
     * search by JSON key must use the annotations.
     */
    public static class FeeDetails implements Parcelable {

        @SerializedName("_id")
        @Expose
        private String _id;
        @SerializedName("feeTag_amount")
        @Expose
        private String feeTag_amount;
        @SerializedName("feeTag")
        @Expose
        private String feeTag;
        @SerializedName("feeTag_tax")
        @Expose
        private String feeTagTax;
        @SerializedName("feeTag_pretaxAmount")
        @Expose
        private String feeTagPreTaxAmount;

        public FeeDetails() {
        }

        /**
         * Reads the five strings in the order writeToParcel below writes them. CREATOR calls it
         * for each element when the outer constructor rebuilds feeDetails.
         */
        protected FeeDetails(Parcel in) {
            _id = in.readString();
            feeTag_amount = in.readString();
            feeTag = in.readString();
            feeTagTax = in.readString();
            feeTagPreTaxAmount = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(feeTag_amount);
            dest.writeString(feeTag);
            dest.writeString(feeTagTax);
            dest.writeString(feeTagPreTaxAmount);
        }

        /**
         * Used by createTypedArrayList in the outer Parcel constructor to rebuild each fee line.
         */
        public static final Creator<FeeDetails> CREATOR =
                new Creator<FeeDetails>() {
                    @Override
                    public FeeDetails createFromParcel(Parcel in) {
                        return new FeeDetails(in);
                    }

                    @Override
                    public FeeDetails[] newArray(int size) {
                        return new FeeDetails[size];
                    }
                };

        public String getFeeTag() {
            return feeTag;
        }

        public String getFeeTagPreTaxAmount() {
            return feeTagPreTaxAmount;
        }

        public String getFeeTagTax() {
            return feeTagTax;
        }

        public String getFeeTag_amount() {
            return feeTag_amount;
        }

        public String get_id() {
            return _id;
        }

        public void setFeeTag(String feeTag) {
            this.feeTag = feeTag;
        }

        public void setFeeTagPreTaxAmount(String feeTagPreTaxAmount) {
            this.feeTagPreTaxAmount = feeTagPreTaxAmount;
        }

        public void setFeeTagTax(String feeTagTax) {
            this.feeTagTax = feeTagTax;
        }

        public void setFeeTag_amount(String feeTag_amount) {
            this.feeTag_amount = feeTag_amount;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * One gateway entry, holding its display name, gateway name and key pair as the JSON gives
     * them. The only constructor takes a Parcel and is protected, so code outside this package and
     * its subclasses gets instances from Gson or from CREATOR.
     */
    public static class PGDetails implements Parcelable {

        @SerializedName("_id")
        @Expose
        private String _id;
        /**
         * The JSON key is matched exactly as spelled here, and the getter and setter use the same
         * spelling.
         */
        @SerializedName("gatewayDislayName")
        @Expose
        private String gatewayDislayName;
        @SerializedName("key_secret")
        @Expose
        private String key_secret;
        @SerializedName("key_id")
        @Expose
        private String key_id;
        @SerializedName("gatewayName")
        @Expose
        private String gatewayName;

        /**
         * Reads the strings in the order writeToParcel writes them: _id, display name, key_secret,
         * key_id, then gatewayName.
         */
        protected PGDetails(Parcel in) {
            _id = in.readString();
            gatewayDislayName = in.readString();
            key_secret = in.readString();
            key_id = in.readString();
            gatewayName = in.readString();
        }

        /**
         * Lets the outer Parcel constructor rebuild its pgDetails list one element at a time.
         */
        public static final Creator<PGDetails> CREATOR =
                new Creator<PGDetails>() {
                    @Override
                    public PGDetails createFromParcel(Parcel in) {
                        return new PGDetails(in);
                    }

                    @Override
                    public PGDetails[] newArray(int size) {
                        return new PGDetails[size];
                    }
                };

        public String getGatewayDislayName() {
            return gatewayDislayName;
        }

        public String getGatewayName() {
            return gatewayName;
        }

        public String getKey_id() {
            return key_id;
        }

        public String getKey_secret() {
            return key_secret;
        }

        public String get_id() {
            return _id;
        }

        public void setGatewayDislayName(String gatewayDislayName) {
            this.gatewayDislayName = gatewayDislayName;
        }

        public void setGatewayName(String gatewayName) {
            this.gatewayName = gatewayName;
        }

        public void setKey_id(String key_id) {
            this.key_id = key_id;
        }

        public void setKey_secret(String key_secret) {
            this.key_secret = key_secret;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order here must match the Parcel constructor above; in both, key_secret comes before
         * key_id.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(gatewayDislayName);
            dest.writeString(key_secret);
            dest.writeString(key_id);
            dest.writeString(gatewayName);
        }
    }

    /**
     * One entry in a bill's payment history. It repeats the outer payment fields and adds who
     * collected the payment, when it was updated and a reason. Its Parcel constructor is public
     * and it has no no-argument constructor, so any code can build one straight from a parcel.
     */
    public static class PaymentsTracker implements Parcelable {

        @SerializedName("_id")
        @Expose
        private String _id;
        @SerializedName("paymentStatus")
        @Expose
        private String paymentStatus;
        @SerializedName("paymentDate")
        @Expose
        private String paymentDate;
        @SerializedName("ReferenceNumber")
        @Expose
        private String ReferenceNumber;
        @SerializedName("Paid_By_Name")
        @Expose
        private String Paid_By_Name;
        @SerializedName("Paid_By_Relation")
        @Expose
        private String Paid_By_Relation;
        @SerializedName("Paid_Amount")
        @Expose
        private String Paid_Amount;
        @SerializedName("Mode_Of_Payment")
        @Expose
        private String Mode_Of_Payment;
        @SerializedName("school_receiptno")
        @Expose
        private String school_receiptno;
        @SerializedName("collectedBy")
        @Expose
        private String collectedBy;
        @SerializedName("paymentUpdatedTime")
        @Expose
        private String paymentUpdatedTime;
        @SerializedName("Reason")
        @Expose
        private String Reason;

        /**
         * Reads twelve strings in the same order writeToParcel writes them, starting with _id and
         * ending with Reason.
         */
        public PaymentsTracker(Parcel in) {
            _id = in.readString();
            paymentStatus = in.readString();
            paymentDate = in.readString();
            ReferenceNumber = in.readString();
            Paid_By_Name = in.readString();
            Paid_By_Relation = in.readString();
            Paid_Amount = in.readString();
            Mode_Of_Payment = in.readString();
            school_receiptno = in.readString();
            collectedBy = in.readString();
            paymentUpdatedTime = in.readString();
            Reason = in.readString();
        }

        /**
         * Every field is a String, so a reordering here that is not mirrored in the constructor
         * would not raise an error but would silently move values between fields, for example
         * putting paymentStatus into _id.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(paymentStatus);
            dest.writeString(paymentDate);
            dest.writeString(ReferenceNumber);
            dest.writeString(Paid_By_Name);
            dest.writeString(Paid_By_Relation);
            dest.writeString(Paid_Amount);
            dest.writeString(Mode_Of_Payment);
            dest.writeString(school_receiptno);
            dest.writeString(collectedBy);
            dest.writeString(paymentUpdatedTime);
            dest.writeString(Reason);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Feeds createTypedArrayList for the outer paymentsTrackers list.
         */
        public static final Creator<PaymentsTracker> CREATOR =
                new Creator<PaymentsTracker>() {
                    @Override
                    public PaymentsTracker createFromParcel(Parcel in) {
                        return new PaymentsTracker(in);
                    }

                    @Override
                    public PaymentsTracker[] newArray(int size) {
                        return new PaymentsTracker[size];
                    }
                };

        public String getCollectedBy() {
            return collectedBy;
        }

        public String getMode_Of_Payment() {
            return Mode_Of_Payment;
        }

        public String getPaid_Amount() {
            return Paid_Amount;
        }

        public String getPaid_By_Name() {
            return Paid_By_Name;
        }

        public String getPaid_By_Relation() {
            return Paid_By_Relation;
        }

        public String getPaymentDate() {
            return paymentDate;
        }

        public String getPaymentStatus() {
            return paymentStatus;
        }

        public String getPaymentUpdatedTime() {
            return paymentUpdatedTime;
        }

        public String getReason() {
            return Reason;
        }

        public String getReferenceNumber() {
            return ReferenceNumber;
        }

        public String getSchool_receiptno() {
            return school_receiptno;
        }

        public String get_id() {
            return _id;
        }

        public void setCollectedBy(String collectedBy) {
            this.collectedBy = collectedBy;
        }

        public void setMode_Of_Payment(String mode_Of_Payment) {
            Mode_Of_Payment = mode_Of_Payment;
        }

        public void setPaid_Amount(String paid_Amount) {
            Paid_Amount = paid_Amount;
        }

        public void setPaid_By_Name(String paid_By_Name) {
            Paid_By_Name = paid_By_Name;
        }

        public void setPaid_By_Relation(String paid_By_Relation) {
            Paid_By_Relation = paid_By_Relation;
        }

        public void setPaymentDate(String paymentDate) {
            this.paymentDate = paymentDate;
        }

        public void setPaymentStatus(String paymentStatus) {
            this.paymentStatus = paymentStatus;
        }

        public void setPaymentUpdatedTime(String paymentUpdatedTime) {
            this.paymentUpdatedTime = paymentUpdatedTime;
        }

        /**
         * The parameter differs from the field Reason only by case, so the plain assignment needs
         * no this. prefix.
         */
        public void setReason(String reason) {
            Reason = reason;
        }

        public void setReferenceNumber(String referenceNumber) {
            ReferenceNumber = referenceNumber;
        }

        public void setSchool_receiptno(String school_receiptno) {
            this.school_receiptno = school_receiptno;
        }

        /**
         * Replaces this entry's identifier. Nothing here compares it with the other entries in the
         * list, so duplicates are kept as given.
         */
        public void set_id(String _id) {
            this._id = _id;
        }
    }
}
