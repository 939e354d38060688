/*
 * Holds a server JSON response that Gson maps onto a status flag, a list of per-program fee
 * entries and a list of programs, keyed by the @SerializedName values rather than the Java field
 * names. Every fee figure, including amounts and units, is kept as the raw string from the JSON,
 * so callers must parse it before doing arithmetic. The nested types are plain holders with
 * getters and setters and share no state.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChildDiscountModel {

    /**
     * Primitive boolean, so a response with no "status" key leaves it false rather than null.
     */
    @SerializedName("status")
    @Expose
    private boolean status;
    /**
     * Mapped from the capitalised "Fee" key; the lower-case Java name plays no part in the
     * mapping, and the list is null when the key is absent.
     */
    @SerializedName("Fee")
    @Expose
    private List<Fee> fee;
    /**
     * Field named after its element type; the JSON key is "Programs".
     */
    @SerializedName("Programs")
    @Expose
    private List<Programs> Programs;

    public List<Fee> getFee() {
        return fee;
    }

    public void setFee(List<Fee> Fee) {
        this.fee = Fee;
    }

    public List<Programs> getPrograms() {
        return Programs;
    }

    public void setPrograms(List<Programs> Programs) {
        this.Programs = Programs;
    }

    public boolean getStatus() {
        return this.status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * One fee row per program: actualFee, discount and netFee are kept as sent, and nothing here
     * checks that netFee follows from the other two.
     */
    public static class Fee {

        /**
         * Filled from the server's "_id" key.
         */
        @SerializedName("_id")
        @Expose
        private String _id;
        @SerializedName("programid")
        @Expose
        private String programid;
        @SerializedName("programname")
        @Expose
        private String programname;
        /**
         * Amounts and their unit fields (feeUnits, discountUnits) stay strings; no conversion
         * happens in this class.
         */
        @SerializedName("actualFee")
        @Expose
        private String actualFee;
        @SerializedName("discount")
        @Expose
        private String discount;
        @SerializedName("feeUnits")
        @Expose
        private String feeUnits;
        @SerializedName("discountUnits")
        @Expose
        private String discountUnits;
        @SerializedName("netFee")
        @Expose
        private String netFee;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getProgramid() {
            return programid;
        }

        public void setProgramid(String programid) {
            this.programid = programid;
        }

        public String getProgramname() {
            return programname;
        }

        public void setProgramname(String programname) {
            this.programname = programname;
        }

        public String getActualFee() {
            return actualFee;
        }

        public void setActualFee(String actualFee) {
            this.actualFee = actualFee;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public String getFeeUnits() {
            return feeUnits;
        }

        public void setFeeUnits(String feeUnits) {
            this.feeUnits = feeUnits;
        }

        public String getDiscountUnits() {
            return discountUnits;
        }

        public void setDiscountUnits(String discountUnits) {
            this.discountUnits = discountUnits;
        }

        public String getNetFee() {
            return netFee;
        }

        public void setNetFee(String netFee) {
            this.netFee = netFee;
        }
    }

    /**
     * Carries only the program id and name, the same two keys that Fee also holds, so a Fee and a
     * Programs entry share programid.
     */
    public static class Programs {

        @SerializedName("programid")
        @Expose
        private String programid;
        @SerializedName("programname")
        @Expose
        private String programname;

        public String getProgramid() {
            return programid;
        }

        public void setProgramid(String programid) {
            this.programid = programid;
        }

        public String getProgramname() {
            return programname;
        }

        public void setProgramname(String programname) {
            this.programname = programname;
        }
    }
}
