/*
 * Describes one subscription plan or promotion offer that Gson fills from JSON and that can be
 * passed between screens as a Parcel. Prices, codes, dates and label colours are all kept as
 * strings, so parsing them is up to the caller. The only numbers are slots and the multiples list.
 * The Parcel constructor reads sixteen values in the order writeToParcel writes them.
 * setPrimePrice is the one way to change a field once the object exists.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A subscription plan or promotion offer, with its price, slots and display label.
 */
public class PromoModel implements Parcelable {

    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("packageName")
    @Expose
    private String packageName;
    @SerializedName("packagePrice")
    @Expose
    private String packagePrice;
    @SerializedName("primePrice")
    @Expose
    private String primePrice;
    @SerializedName("promoCode")
    @Expose
    private String promoCode;
    @SerializedName("promoName")
    @Expose
    private String promoName;
    @SerializedName("promoValue")
    @Expose
    private String promoValue;
    @SerializedName("shortDescription")
    @Expose
    private String shortDescription;
    @SerializedName("longDescription")
    @Expose
    private String longDescription;
    @SerializedName("duration")
    @Expose
    private String duration;
    /**
     * A String as sent by the server. This class does not check whether it has passed.
     */
    @SerializedName("expiryDate")
    @Expose
    private String expiryDate;
    @SerializedName("labelText")
    @Expose
    private String labelText;
    /**
     * Colours are kept as text; turning them into colour values is left to the views.
     */
    @SerializedName("labelBGColor")
    @Expose
    private String labelBGColor;
    @SerializedName("labelTextColor")
    @Expose
    private String labelTextColor;
    /**
     * A primitive int, so a plan whose JSON has no slots key reads as 0.
     */
    @SerializedName("slots")
    @Expose
    private int slots;
    /**
     * A boxed list of whole numbers. Gson leaves it null when the key is missing.
     */
    @SerializedName("multiples")
    @Expose
    private List<Integer> multiples;

    protected PromoModel(Parcel in) {
        _id = in.readString();
        packageName = in.readString();
        packagePrice = in.readString();
        primePrice = in.readString();
        promoCode = in.readString();
        promoName = in.readString();
        promoValue = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        duration = in.readString();
        expiryDate = in.readString();
        labelText = in.readString();
        labelBGColor = in.readString();
        labelTextColor = in.readString();
        slots = in.readInt();
        // A fresh list is created first because readList adds into an existing list rather than
        // returning one. A null list written by writeList adds nothing, so it comes back as an
        // empty list, not null.
        multiples = new ArrayList<>();
        // Each element is read with readValue, using the Integer class loader to restore the boxed
        // numbers.
        in.readList(multiples, Integer.class.getClassLoader());
    }

    public static final Creator<PromoModel> CREATOR = new Creator<PromoModel>() {
        @Override
        public PromoModel createFromParcel(Parcel in) {
            return new PromoModel(in);
        }

        @Override
        public PromoModel[] newArray(int size) {
            return new PromoModel[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackagePrice() {
        return packagePrice;
    }

    public String getPrimePrice() {
        return primePrice;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getPromoName() {
        return promoName;
    }

    public String getPromoValue() {
        return promoValue;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getDuration() {
        return duration;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getLabelText() {
        return labelText;
    }

    public String getLabelBGColor() {
        return labelBGColor;
    }

    public String getLabelTextColor() {
        return labelTextColor;
    }

    public int getSlots() {
        return slots;
    }

    public List<Integer> getMultiples() {
        return multiples;
    }

    /**
     * The only setter, so primePrice is the one field that can be replaced after Gson or the
     * Parcel has set it.
     */
    public void setPrimePrice(String primePrice) {
        this.primePrice = primePrice;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(packageName);
        dest.writeString(packagePrice);
        dest.writeString(primePrice);
        dest.writeString(promoCode);
        dest.writeString(promoName);
        dest.writeString(promoValue);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(duration);
        dest.writeString(expiryDate);
        dest.writeString(labelText);
        dest.writeString(labelBGColor);
        dest.writeString(labelTextColor);
        dest.writeInt(slots);
        // writeList tags each element with its type. The constructor's readList must stay the last
        // read to pair with it.
        dest.writeList(multiples);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
