/*
 * Holds one billing record for a child, filled by Gson from JSON through the @SerializedName keys.
 * It carries nested lists of fee lines, payment-gateway entries and payment-tracker entries, and
 * the whole tree can be passed between Android components as a Parcelable. Gson sets fields by key
 * name. The Parcel path runs writeToParcel on the sending side and the protected Parcel
 * constructor, through CREATOR, on the receiving side. Each of the four Parcelable classes keeps
 * its own fixed field order, and reads must follow writes exactly because a Parcel stores values
 * untagged. Amounts and dates are kept as raw strings that nothing here parses or checks.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level bill model. The JSON key names are kept as the field names, mixed case and underscores
 * included, so a field such as Paid_Amount maps to "Paid_Amount" without any rename rule on the
 * Gson side.
 */
public class BillingAndPayment implements Parcelable {

    /**
     * Gson builds this list from a JSON array, and the Parcel path writes it with Prog.Updated's
     * own CREATOR. A null list round-trips as null, because writeTypedList records a length of -1
     * and createTypedArrayList turns that back into null.
     */
    @SerializedName("updated")
    private List<Prog.Updated> updated;

    @SerializedName("billId")
    private String billId;

    @SerializedName("school_receiptno")
    private String  school_receiptno;

    @SerializedName("schoolAddress")
    private String schoolAddress;

    @SerializedName("schoolLogo")
    private String schoolLogo;

    @SerializedName("School_Display_Name")
    private String School_Display_Name;



    @SerializedName("collectedBy")
    private String collectedBy;

    @Expose
    @SerializedName("feeType")
    private String feeType;

    @Expose
    @SerializedName("tax")
    private String tax;

    @Expose
    @SerializedName("PGName")
    private String PGName;

    @Expose
    @SerializedName("pretaxAmount")
    private String pretaxAmount;

    /**
     * Kept as text exactly as received, so "1500.00" and "1500" stay distinct. Any sum or
     * comparison needs parsing by the caller.
     */
    @Expose
    @SerializedName("Paid_Amount")
    private String Paid_Amount;

    @Expose
    @SerializedName("Paid_By_Relation")
    private String Paid_By_Relation;

    @Expose
    @SerializedName("Paid_By_Name")
    private String Paid_By_Name;

    @Expose
    @SerializedName("ReferenceNumber")
    private String ReferenceNumber;

    @Expose
    @SerializedName("paymentDate")
    private String paymentDate;

    @Expose
    @SerializedName("Mode_Of_Payment")
    private String Mode_Of_Payment;

    @Expose
    @SerializedName("paymentStatus")
    private String paymentStatus;

    @Expose
    @SerializedName("dueDate")
    private String dueDate;

    @Expose
    @SerializedName("gatewayName")
    private String gatewayName;

    @Expose
    @SerializedName("childname")
    private String childname;

    @Expose
    @SerializedName("totalAmount")
    private String totalAmount;

    @Expose
    @SerializedName("createdOn")
    private String createdOn;

    /**
     * Primitive int, so it is 0 when the JSON omits "__v" or when the object comes from the no-arg
     * constructor. It is the only field written with writeInt and not writeString.
     */
    @Expose
    @SerializedName("__v")
    private int __v;

    @Expose
    @SerializedName("programid")
    private String programid;

    /**
     * Maps the JSON key "_id", which is separate from billId. Both are parcelled independently.
     */
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("PGID")
    private String PGID;

    @Expose
    @SerializedName("childid")
    private String childid;

    @Expose
    @SerializedName("schoolid")
    private String schoolid;

    /**
     * The JSON key is "PGDetails" but the field name is pgDetails, so the key lives only in the
     * annotation. Renaming the field is harmless, but changing the annotation breaks parsing.
     */
    @Expose
    @SerializedName("PGDetails")
    private List<PGDetails> pgDetails;

    /**
     * The JSON key "paymentsTracker" is singular while the field and its getter are plural. Code
     * should go through the annotation, not the field name, when matching server keys.
     */
    @Expose
    @SerializedName("paymentsTracker")
    private List<PaymentsTracker> paymentsTrackers;

    @Expose
    @SerializedName("feeDetails")
    private List<FeeDetails> feeDetails;

    /**
     * Rebuilds a bill from a Parcel written by writeToParcel. Each read must sit at the same
     * position as its write. If one writeString were added before the updated list without a
     * matching read, updated would consume that string's bytes as its length header and every
     * later field would be shifted.
     */
    protected BillingAndPayment(Parcel in) {
        childname = in.readString();
        paymentStatus = in.readString();
        paymentDate = in.readString();
        // Reads the length header first: -1 gives null, and otherwise it creates that many
        // Prog.Updated entries with their CREATOR, keeping null slots for elements that were
        // written as null.
        updated = in.createTypedArrayList(Prog.Updated.CREATOR);
        billId = in.readString();
        ReferenceNumber = in.readString();
        Paid_By_Name = in.readString();
        Paid_By_Relation = in.readString();
        Paid_Amount = in.readString();
        Mode_Of_Payment = in.readString();
        feeDetails = in.createTypedArrayList(FeeDetails.CREATOR);
        createdOn = in.readString();
        childid = in.readString();
        dueDate = in.readString();
        totalAmount = in.readString();
        feeType = in.readString();
        programid = in.readString();
        schoolid = in.readString();
        // This must stay a readInt paired with writeInt. Reading it as a string would
        // desynchronise _id and everything after it.
        __v = in.readInt();
        _id = in.readString();
        school_receiptno = in.readString();
        schoolAddress = in.readString();
        schoolLogo = in.readString();
        School_Display_Name = in.readString();
        PGID = in.readString();
        PGName = in.readString();
        pgDetails = in.createTypedArrayList(PGDetails.CREATOR);
        paymentsTrackers = in.createTypedArrayList(PaymentsTracker.CREATOR);
        tax = in.readString();
        pretaxAmount = in.readString();
        collectedBy = in.readString();
        gatewayName = in.readString();
    }

    /**
     * Used when a bill is built in code rather than from a Parcel. Every field starts null except
     * __v, which starts at 0.
     */
    public BillingAndPayment() {

    }

    /**
     * Android looks this field up by name on Parcelable classes, so it must stay public, static
     * and named CREATOR. newArray only allocates; the slots are null until filled.
     */
    public static final Creator<BillingAndPayment> CREATOR = new Creator<BillingAndPayment>() {
        @Override
        public BillingAndPayment createFromParcel(Parcel in) {
            return new BillingAndPayment(in);
        }

        @Override
        public BillingAndPayment[] newArray(int size) {
            return new BillingAndPayment[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor, which is the only flag this value
     * reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 32 fields in the same order the Parcel constructor reads them. Writing takes the
     * order from here and reading from the constructor, so the two must change together whenever a
     * field is added, removed or reordered.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(childname);
        dest.writeString(paymentStatus);
        dest.writeString(paymentDate);
        // Writes the list length followed by each element's own writeToParcel output. A null list
        // writes only -1, and a null element writes a 0 marker in place of its body.
        dest.writeTypedList(updated);
        dest.writeString(billId);
        dest.writeString(ReferenceNumber);
        dest.writeString(Paid_By_Name);
        dest.writeString(Paid_By_Relation);
        dest.writeString(Paid_Amount);
        dest.writeString(Mode_Of_Payment);
        dest.writeTypedList(feeDetails);
        dest.writeString(createdOn);
        dest.writeString(childid);
        dest.writeString(dueDate);
        dest.writeString(totalAmount);
        dest.writeString(feeType);
        dest.writeString(programid);
        dest.writeString(schoolid);
        // The only int in the sequence. Its position between schoolid and _id is part of the
        // format.
        dest.writeInt(__v);
        dest.writeString(_id);
        dest.writeString(school_receiptno);
        dest.writeString(schoolAddress);
        dest.writeString(schoolLogo);
        dest.writeString(School_Display_Name);
        dest.writeString(PGID);
        dest.writeString(PGName);
        dest.writeTypedList(pgDetails);
        dest.writeTypedList(paymentsTrackers);
        dest.writeString(tax);
        dest.writeString(pretaxAmount);
        dest.writeString(collectedBy);
        dest.writeString(gatewayName);
    }

    /**
     * One entry in the bill's payment history. It holds per-attempt status, payer, amount,
     * reference and time, mirroring the names of the bill-level payment fields but with its own
     * values and its own parcel order.
     */
    public static class PaymentsTracker implements Parcelable {
        @Expose
        @SerializedName("Reason")
        private String Reason;

        @Expose
        @SerializedName("paymentDate")
        private String paymentDate;

        @Expose
        @SerializedName("paymentStatus")
        private String paymentStatus;

        @Expose
        @SerializedName("_id")
        private String _id;

        @Expose
        @SerializedName("school_receiptno")
        private String school_receiptno;

        @Expose
        @SerializedName("collectedBy")
        private String collectedBy;

        @Expose
        @SerializedName("paymentUpdatedTime")
        private String paymentUpdatedTime;


        @Expose
        @SerializedName("Paid_By_Relation")
        private String Paid_By_Relation;

        @Expose
        @SerializedName("Paid_By_Name")
        private String Paid_By_Name;

        @Expose
        @SerializedName("Paid_Amount")
        private String Paid_Amount;

        @Expose
        @SerializedName("ReferenceNumber")
        private String ReferenceNumber;

        @Expose
        @SerializedName("Mode_Of_Payment")
        private String Mode_Of_Payment;

        /**
         * Public, unlike the other Parcel constructors in this file, so outside code can also
         * build an entry straight from a Parcel. Its read order starts with _id, which differs
         * from the top-level class order, so the two formats are not interchangeable.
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

        public PaymentsTracker() {

        }

        /**
         * Writes the twelve strings in the constructor's read order, ending with Reason. A new
         * field must be appended to both methods at the same position.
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
         * Used by the enclosing class's createTypedArrayList for paymentsTrackers, so renaming or
         * removing it breaks unparcelling of the whole bill.
         */
        public static final Creator<PaymentsTracker> CREATOR = new Creator<PaymentsTracker>() {
            @Override
            public PaymentsTracker createFromParcel(Parcel in) {
                return new PaymentsTracker(in);
            }

            @Override
            public PaymentsTracker[] newArray(int size) {
                return new PaymentsTracker[size];
            }
        };

        /**
         * Returns whatever Gson or a setter stored, possibly null when the JSON lacked "Reason".
         */
        public String getReason() {
            return Reason;
        }

        public String getPaymentDate() {
            return paymentDate;
        }

        public String getPaymentStatus() {
            return paymentStatus;
        }

        public String get_id() {
            return _id;
        }

        public String getSchool_receiptno() {
            return school_receiptno;
        }

        public String getCollectedBy() {
            return collectedBy;
        }

        public String getPaymentUpdatedTime() {
            return paymentUpdatedTime;
        }

        public String getPaid_By_Relation() {
            return Paid_By_Relation;
        }


        public String getPaid_By_Name() {
            return Paid_By_Name;
        }

        public String getPaid_Amount() {
            return Paid_Amount;
        }

        public String getReferenceNumber() {
            return ReferenceNumber;
        }

        public String getMode_Of_Payment() {
            return Mode_Of_Payment;
        }

        /**
         * These setters only assign. None of them writes back into the enclosing bill's own fields
         * of the same name.
         */
        public void setMode_Of_Payment(String mode_Of_Payment) {
            Mode_Of_Payment = mode_Of_Payment;
        }

        public void setReferenceNumber(String referenceNumber) {
            ReferenceNumber = referenceNumber;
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

        public void setPaymentUpdatedTime(String paymentUpdatedTime) {
            this.paymentUpdatedTime = paymentUpdatedTime;
        }

        public void setCollectedBy(String collectedBy) {
            this.collectedBy = collectedBy;
        }

        public void setSchool_receiptno(String school_receiptno) {
            this.school_receiptno = school_receiptno;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public void setPaymentStatus(String paymentStatus) {
            this.paymentStatus = paymentStatus;
        }

        public void setPaymentDate(String paymentDate) {
            this.paymentDate = paymentDate;
        }

        public void setReason(String reason) {
            Reason = reason;
        }
    }

    /**
     * One payment-gateway configuration attached to a bill, with identifier, internal and display
     * names, and the key_id and key_secret values received from the server. It declares no no-arg
     * constructor, so code outside this class gets instances only from Gson or a Parcel.
     */
    public static class PGDetails implements Parcelable {

        @Expose
        @SerializedName("key_id")
        private String key_id;

        @Expose
        @SerializedName("_id")
        private String _id;

        @Expose
        @SerializedName("gatewayName")
        private String gatewayName;


        /**
         * The misspelled key "gatewayDislayName" is what the annotation matches. Correcting the
         * spelling only in the annotation would stop the value from parsing.
         */
        @Expose
        @SerializedName("gatewayDislayName")
        private String gatewayDislayName;


        @Expose
        @SerializedName("key_secret")
        private String key_secret;

        /**
         * Reads five strings in the order _id, display name, key_secret, key_id, gatewayName. This
         * order differs from the field declaration order and must match writeToParcel, not the
         * declarations.
         */
        protected PGDetails(Parcel in) {
            _id = in.readString();
            gatewayDislayName = in.readString();
            key_secret = in.readString();
            key_id = in.readString();
            gatewayName = in.readString();
        }

        public static final Creator<PGDetails> CREATOR = new Creator<PGDetails>() {
            @Override
            public PGDetails createFromParcel(Parcel in) {
                return new PGDetails(in);
            }

            @Override
            public PGDetails[] newArray(int size) {
                return new PGDetails[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * key_secret is written into the Parcel like the other strings, so it travels wherever the
         * bill is parcelled.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(gatewayDislayName);
            dest.writeString(key_secret);
            dest.writeString(key_id);
            dest.writeString(gatewayName);
        }

        /**
         * Plain accessors. Null means the JSON lacked the key, not that the gateway has no value.
         */
        public String getKey_id() {
            return key_id;
        }

        public void setKey_id(String key_id) {
            this.key_id = key_id;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getGatewayDislayName() {
            return gatewayDislayName;
        }

        public void setGatewayDislayName(String gatewayDislayName) {
            this.gatewayDislayName = gatewayDislayName;
        }

        public String getGatewayName() {
            return gatewayName;
        }

        public void setGatewayName(String gatewayName) {
            this.gatewayName = gatewayName;
        }

        public String getKey_secret() {
            return key_secret;
        }

        public void setKey_secret(String key_secret) {
            this.key_secret = key_secret;
        }

    }


    /**
     * One line of the fee breakdown: a tag naming the fee, its amount, tax and pre-tax amount.
     * Nothing here checks that the amount equals pre-tax plus tax.
     */
    public static class FeeDetails implements Parcelable {

        @Expose
        @SerializedName("feeTag")
        private String feeTag;


        @Expose
        @SerializedName("feeTag_amount")
        private String feeTag_amount;

        @Expose
        @SerializedName("_id")
        private String _id;

        /**
         * The Java field uses camel case while the JSON key keeps the underscore form
         * "feeTag_tax", and the same holds for feeTagPreTaxAmount.
         */
        @Expose
        @SerializedName("feeTag_tax")
        private String feeTagTax;

        @Expose
        @SerializedName("feeTag_pretaxAmount")
        private String feeTagPreTaxAmount;

        /**
         * Read order is _id, amount, tag, tax, pre-tax. The tag comes after the amount even though
         * it is declared first.
         */
        protected FeeDetails(Parcel in) {
            _id = in.readString();
            feeTag_amount = in.readString();
            feeTag = in.readString();
            feeTagTax = in.readString();
            feeTagPreTaxAmount = in.readString();
        }

        public static final Creator<FeeDetails> CREATOR = new Creator<FeeDetails>() {
            @Override
            public FeeDetails createFromParcel(Parcel in) {
                return new FeeDetails(in);
            }

            @Override
            public FeeDetails[] newArray(int size) {
                return new FeeDetails[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Must stay in step with the Parcel constructor above. Swapping feeTag and feeTag_amount
         * here alone would silently exchange the two values on the receiving side.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(feeTag_amount);
            dest.writeString(feeTag);
            dest.writeString(feeTagTax);
            dest.writeString(feeTagPreTaxAmount);
        }

        /**
         * Lets callers assemble fee lines in code before passing them to setFeeDetails. All five
         * fields start null.
         */
        public FeeDetails() {

        }

        /**
         * Returns the amount string unparsed, such as "1200" or "1200.00".
         */
        public String getFeeTag_amount() {
            return feeTag_amount;
        }

        public void setFeeTag_amount(String feeTag_amount) {
            this.feeTag_amount = feeTag_amount;
        }

        public String getFeeTag() {
            return feeTag;
        }

        public void setFeeTag(String feeTag) {
            this.feeTag = feeTag;
        }

        public String getFeeTagTax() {
            return feeTagTax;
        }

        public void setFeeTagTax(String feeTagTax) {
            this.feeTagTax = feeTagTax;
        }

        public String getFeeTagPreTaxAmount() {
            return feeTagPreTaxAmount;
        }

        public void setFeeTagPreTaxAmount(String feeTagPreTaxAmount) {
            this.feeTagPreTaxAmount = feeTagPreTaxAmount;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }

    /**
     * Top-level getters return the stored reference directly, with no copying or defaulting, so
     * they return null for any key missing from the JSON.
     */
    public String getBillId() {
        return billId;
    }

    public String getChildid() {
        return childid;
    }

    public String getChildname() {
        return childname;
    }

    public String getCollectedBy() {
        return collectedBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDueDate() {
        return dueDate;
    }

    /**
     * Returns the live list, so adding or removing entries changes this bill and what a later
     * writeToParcel sends.
     */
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

    public String getPGID() {
        return PGID;
    }

    public String getPGName() {
        return PGName;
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

    /**
     * Returns the same list instance Gson or setPaymentsTrackers stored. Null is possible when the
     * key is absent.
     */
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
     * Returns 0 both when the JSON sent 0 and when it omitted the key. The two cases cannot be
     * told apart here.
     */
    public int get__v() {
        return __v;
    }

    public String get_id() {
        return _id;
    }

    /**
     * Setters assign without validation. A value set here is included in the next writeToParcel.
     */
    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setChildid(String childid) {
        this.childid = childid;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public void setCollectedBy(String collectedBy) {
        this.collectedBy = collectedBy;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * Stores the caller's list by reference, so later changes the caller makes to that list show
     * up in this bill.
     */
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

    /**
     * Sets the only primitive field. Unlike the String setters it cannot clear the value to null.
     */
    public void set__v(int __v) {
        this.__v = __v;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
