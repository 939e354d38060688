/*
 * Keeps four fee values as strings: pre-tax amount, tag, tax and total. Nothing here computes the
 * total from the pre-tax amount and the tax or checks it against them, so callers must set each
 * value.
 */
package com.lorrelix.kriyoschool.models;

public class FeeTaxModel {
    private String feePreTax, feeTag, feeTax, feeTotal;

    public String getFeePreTax() {
        return feePreTax;
    }

    public String getFeeTag() {
        return feeTag;
    }

    public String getFeeTax() {
        return feeTax;
    }

    public String getFeeTotal() {
        return feeTotal;
    }

    public void setFeePreTax(String feePreTax) {
        this.feePreTax = feePreTax;
    }

    public void setFeeTag(String feeTag) {
        this.feeTag = feeTag;
    }

    public void setFeeTax(String feeTax) {
        this.feeTax = feeTax;
    }

    public void setFeeTotal(String feeTotal) {
        this.feeTotal = feeTotal;
    }
}
