/*
 * Carries a fee template, as Gson reads it from JSON, and lets it travel between Android
 * components as a Parcelable. The outer object holds the template name, school id, id and the
 * PGID/PGName pair, plus a list of Templates; each of those holds a due date, amounts, tax and a
 * list of FeeDetails lines. Every level writes and reads its Parcel values in one fixed order, and
 * the outer writeTypedList/createTypedArrayList calls hand each nested item to its own
 * writeToParcel and CREATOR. Money values stay as JSON strings throughout.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChiledFeeEdit implements Parcelable {

    @SerializedName("templateName")
    @Expose
    private String templateName;
    @SerializedName("schoolid")
    @Expose
    private String schoolid;
    @SerializedName("templates")
    @Expose
    private List<Templates> templates;
    /**
     * The JSON "_id" key lands in templateid, so getTemplateid returns the server id.
     */
    @SerializedName("_id")
    @Expose
    private String templateid;
    @SerializedName("PGID")
    @Expose
    private String PGID;
    @SerializedName("PGName")
    @Expose
    private String PGName;

    /**
     * No-arg constructor for building an instance in code; Gson can also use it when reading JSON.
     */
    public ChiledFeeEdit() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: the templates list first, then the five
     * strings. Swapping two reads would not fail but would put, say, the school id into
     * templateName, since every read after the list is a plain string.
     */
    protected ChiledFeeEdit(Parcel in) {
        templates = in.createTypedArrayList(Templates.CREATOR);
        templateName = in.readString();
        schoolid = in.readString();
        templateid = in.readString();
        PGID = in.readString();
        PGName = in.readString();
    }

    /**
     * Writes the nested Templates through their own writeToParcel; the order of values here is the
     * contract the Parcel constructor relies on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(templates);
        dest.writeString(templateName);
        dest.writeString(schoolid);
        dest.writeString(templateid);
        dest.writeString(PGID);
        dest.writeString(PGName);
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<ChiledFeeEdit> CREATOR = new Creator<ChiledFeeEdit>() {
        @Override
        public ChiledFeeEdit createFromParcel(Parcel in) {
            return new ChiledFeeEdit(in);
        }

        @Override
        public ChiledFeeEdit[] newArray(int size) {
            return new ChiledFeeEdit[size];
        }
    };

    public String getPGID() {
        return PGID;
    }

    public String getPGName() {
        return PGName;
    }

    public void setPGID(String PGID) {

        this.PGID = PGID;
    }

    public void setPGName(String PGName) {

        this.PGName = PGName;
    }

    /**
     * One dated fee entry of the template; its amounts sit on the entry itself, while feeDetails
     * holds its tagged lines.
     */
    public static class Templates implements Parcelable{

        @SerializedName("dueDate")
        @Expose
        private String dueDate;
        @SerializedName("totalAmount")
        @Expose
        private String totalAmount;
        @SerializedName("feeType")
        @Expose
        private String feeType;
        @SerializedName("feeDetails")
        @Expose
        private List<FeeDetails> feeDetails;

        @SerializedName("pretaxAmount")
        @Expose
        private String pretaxAmount;

        @SerializedName("tax")
        @Expose
        private String tax;

        public Templates() {
        }

        /**
         * Reads pretaxAmount and tax before the feeDetails list and the remaining strings,
         * mirroring writeToParcel; the two methods must change together.
         */
        protected Templates(Parcel in) {
            pretaxAmount = in.readString();
            tax = in.readString();
            feeDetails = in.createTypedArrayList(FeeDetails.CREATOR);
            dueDate = in.readString();
            totalAmount = in.readString();
            feeType = in.readString();
        }

        public String getTax() {
            return tax;
        }

        public void setTax(String tax) {
            this.tax = tax;
        }

        public String getPretaxAmount() {
            return pretaxAmount;
        }

        public void setPretaxAmount(String pretaxAmount) {
            this.pretaxAmount = pretaxAmount;
        }

        /**
         * Order: pretaxAmount, tax, feeDetails, dueDate, totalAmount, feeType; the Parcel
         * constructor reads the same sequence.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(pretaxAmount);
            dest.writeString(tax);
            dest.writeTypedList(feeDetails);
            dest.writeString(dueDate);
            dest.writeString(totalAmount);
            dest.writeString(feeType);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Passed to the outer class's createTypedArrayList call to rebuild each entry.
         */
        public static final Creator<Templates> CREATOR = new Creator<Templates>() {
            @Override
            public Templates createFromParcel(Parcel in) {
                return new Templates(in);
            }

            @Override
            public Templates[] newArray(int size) {
                return new Templates[size];
            }
        };

        public String getDueDate() {
            return dueDate;
        }

        public void setDueDate(String dueDate) {
            this.dueDate = dueDate;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        public String getFeeType() {
            return feeType;
        }

        public void setFeeType(String feeType) {
            this.feeType = feeType;
        }

        public List<FeeDetails> getFeeDetails() {
            return feeDetails;
        }

        public void setFeeDetails(List<FeeDetails> feeDetails) {
            this.feeDetails = feeDetails;
        }

        /**
         * Leaves out pretaxAmount and tax, so log output does not show them.
         */
        @Override
        public String toString() {
            return "Templates{" +
                    "feeDetails=" + feeDetails +
                    ", dueDate='" + dueDate + '\'' +
                    ", totalAmount='" + totalAmount + '\'' +
                    ", feeType='" + feeType + '\'' +
                    '}';
        }
    }

    /**
     * A single tagged fee line with its amount, pre-tax amount and tax, all as strings from the
     * JSON.
     */
    public static class FeeDetails implements Parcelable {

        @SerializedName("feeTag")
        @Expose
        private String feeTag;
        @SerializedName("feeTag_amount")
        @Expose
        private String feeTag_amount;
        /**
         * The JSON key "feeTag_pretaxAmount" maps onto the camel-case Java field, so renaming the
         * field does not change the wire format.
         */
        @SerializedName("feeTag_pretaxAmount")
        @Expose

        private String feeTagPreTaxAmount;
        @SerializedName("feeTag_Tax")
        @Expose

        private String feeTagTax;

        public FeeDetails() {
        }

        /**
         * Reads the two tax-related strings before feeTag and feeTag_amount, matching
         * writeToParcel.
         */
        protected FeeDetails(Parcel in) {
            feeTagPreTaxAmount = in.readString();
            feeTagTax = in.readString();
            feeTag = in.readString();
            feeTag_amount = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(feeTagPreTaxAmount);
            dest.writeString(feeTagTax);
            dest.writeString(feeTag);
            dest.writeString(feeTag_amount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Passed to Templates' createTypedArrayList to rebuild each line.
         */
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

        public String getFeeTagPreTaxAmount() {
            return feeTagPreTaxAmount;
        }

        public void setFeeTagPreTaxAmount(String feeTagPreTaxAmount) {
            this.feeTagPreTaxAmount = feeTagPreTaxAmount;
        }

        public String getFeeTagTax() {
            return feeTagTax;
        }

        /**
         * The parameter keeps the JSON spelling but writes the camel-case field.
         */
        public void setFeeTagTax(String feeTag_Tax) {
            this.feeTagTax = feeTag_Tax;
        }

        public String getFeeTag() {
            return feeTag;
        }

        public void setFeeTag(String feeTag) {
            this.feeTag = feeTag;
        }

        public String getFeeTag_amount() {
            return feeTag_amount;
        }

        public void setFeeTag_amount(String feeTag_amount) {
            this.feeTag_amount = feeTag_amount;
        }

        /**
         * Prints only the tag and amount, not the pre-tax or tax values.
         */
        @Override
        public String toString() {
            return "FeeDetails{" +
                    "feeTag='" + feeTag + '\'' +
                    ", feeTag_amount='" + feeTag_amount + '\'' +
                    '}';
        }
    }

    public String getTemplateid() {
        return templateid;
    }

    public void setTemplateid(String templateid) {
        this.templateid = templateid;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public List<Templates> getTemplates() {
        return templates;
    }

    public void setTemplates(List<Templates> templates) {
        this.templates = templates;
    }

    /**
     * Shows the templates, name and school id; templateid, PGID and PGName are left out.
     */
    @Override
    public String toString() {
        return "ChiledFeeEdit{" +
                "templates=" + templates +
                ", templateName='" + templateName + '\'' +
                ", schoolid='" + schoolid + '\'' +
                '}';
    }
}
