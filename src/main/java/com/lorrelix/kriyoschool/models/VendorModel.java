/*
 * Holds one vendor record as 28 string fields that Gson fills from JSON under the keys given in
 * each @SerializedName annotation, and that Android can pass between components as a Parcel.
 * writeToParcel and the Parcel constructor, called through CREATOR, move the fields in one fixed
 * order, so the two lists must stay in step. The copy method builds a new instance from another
 * vendor's values. The getters and setters give plain field access with no checks or conversion.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VendorModel implements Parcelable {
    @Expose
    @SerializedName("companyName")
    private String companyName;
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("createdOn")
    private String createdOn;
    @Expose
    @SerializedName("typeId")
    private String typeId;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * The JSON key is capitalised ("BranchCode"), unlike most other keys, so renaming the field is
     * harmless but changing the annotation breaks parsing.
     */
    @Expose
    @SerializedName("BranchCode")
    private String BranchCode;
    @Expose
    @SerializedName("AccountNumber")
    private String AccountNumber;
    @Expose
    @SerializedName("BranchName")
    private String BranchName;
    @Expose
    @SerializedName("BankName")
    private String BankName;
    @Expose
    @SerializedName("countryCode")
    private String countryCode;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("GSTINno")
    private String GSTINno;
    @Expose
    @SerializedName("OtherId")
    private String OtherId;
    @Expose
    @SerializedName("PANno")
    private String PANno;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("companyCountryCode")
    private String companyCountryCode;
    @Expose
    @SerializedName("companyPhone")
    private String companyPhone;
    @Expose
    @SerializedName("companyAddress")
    private String companyAddress;
    @Expose
    @SerializedName("companyEmail")
    private String companyEmail;
    @Expose
    @SerializedName("companyLogo")
    private String companyLogo;
    /**
     * The field is named additionalNotes, but the JSON key is "additionalInfo". Code working from
     * the field name must use the annotated key when building or reading JSON.
     */
    @Expose
    @SerializedName("additionalInfo")
    private String additionalNotes;
    @Expose
    @SerializedName("country_name_code")
    private String country_name_code;
    @Expose
    @SerializedName("companycountry_name_code")
    private String companycountry_name_code;

    /**
     * Android finds this object by the exact name CREATOR when it rebuilds a VendorModel from a
     * Parcel, so it must stay public, static and named this way.
     */
    public static final Creator<VendorModel> CREATOR = new Creator<VendorModel>() {
        @Override
        public VendorModel createFromParcel(Parcel in) {
            return new VendorModel(in);
        }

        @Override
        public VendorModel[] newArray(int size) {
            // Returns an array of nulls that the Parcel machinery fills in itself.
            return new VendorModel[size];
        }
    };

    /**
     * Reads the 28 strings in exactly the order writeToParcel writes them. If a field is added or
     * moved in only one of the two methods, every later field comes back shifted into the wrong
     * member, with no error. readString returns null for a string that was written as null, so
     * unset fields survive the trip as null.
     */
    protected VendorModel(Parcel in) {
        companyName = in.readString();
        _id = in.readString();
        createdOn = in.readString();
        typeId = in.readString();
        type = in.readString();
        status = in.readString();
        BranchCode = in.readString();
        AccountNumber = in.readString();
        BranchName = in.readString();
        BankName = in.readString();
        countryCode = in.readString();
        mobile = in.readString();
        email = in.readString();
        name = in.readString();
        GSTINno = in.readString();
        OtherId = in.readString();
        PANno = in.readString();
        country = in.readString();
        state = in.readString();
        city = in.readString();
        companyCountryCode = in.readString();
        companyPhone = in.readString();
        companyAddress = in.readString();
        companyEmail = in.readString();
        companyLogo = in.readString();
        additionalNotes = in.readString();
        country_name_code = in.readString();
        companycountry_name_code = in.readString();
    }

    /**
     * No-argument constructor, used by copy and available to Gson. It leaves every field null
     * until JSON or setters fill it.
     */
    public VendorModel()
    {}

    /**
     * Reads only from selVendor and never from this, so calling it on any instance gives the same
     * result. It returns a new object whose fields point to the same String instances; because
     * Strings cannot change, editing the copy through its setters leaves selVendor untouched. A
     * null selVendor throws NullPointerException on the first getter call.
     */
    public VendorModel copy(VendorModel selVendor){
        VendorModel copyModel = new VendorModel();
        copyModel.companyName = selVendor.getCompanyName();
        copyModel._id = selVendor.get_id();
        copyModel.createdOn = selVendor.getCreatedOn();
        // typeId has no getter, so it is read straight from the private field, which is allowed
        // inside the same class.
        copyModel.typeId = selVendor.typeId;
        copyModel.type = selVendor.getType();
        copyModel.status = selVendor.getStatus();
        copyModel.BranchCode = selVendor.getBranchCode();
        copyModel.AccountNumber = selVendor.getAccountNumber();
        copyModel.BranchName = selVendor.getBranchName();
        copyModel.BankName = selVendor.getBankName();
        copyModel.countryCode = selVendor.getCountryCode();
        copyModel.mobile = selVendor.getMobile();
        copyModel.email = selVendor.getEmail();
        copyModel.name = selVendor.getName();
        copyModel.GSTINno = selVendor.getGSTINno();
        copyModel.OtherId = selVendor.getOtherId();
        copyModel.PANno = selVendor.getPANno();
        copyModel.country = selVendor.getCountry();
        copyModel.state = selVendor.getState();
        copyModel.city = selVendor.getCity();

        copyModel.companyCountryCode = selVendor.getCompanyCountryCode();
        copyModel.companyPhone = selVendor.getCompanyPhone();

        copyModel.companyAddress = selVendor.getCompanyAddress();

        copyModel.companyEmail =selVendor.getCompanyEmail();
        copyModel.companyLogo = selVendor.getCompanyLogo();
        copyModel.additionalNotes = selVendor.getAdditionalNotes();

        copyModel.companycountry_name_code = selVendor.getCompanyCountryCode();
        copyModel.country_name_code = selVendor.getCountry_name_code();

        // This assignment comes last for this field, so the copy ends up holding the source's
        // companycountry_name_code value.
        copyModel.companycountry_name_code = selVendor.getCompanycountry_name_code();

        return copyModel;

    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the wire format that the Parcel constructor reads back. Keep
     * any new field in the same position in both methods. The flags argument is not used, since
     * every field is a plain string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(companyName);
        dest.writeString(_id);
        dest.writeString(createdOn);
        dest.writeString(typeId);
        dest.writeString(type);
        dest.writeString(status);
        dest.writeString(BranchCode);
        dest.writeString(AccountNumber);
        dest.writeString(BranchName);
        dest.writeString(BankName);
        dest.writeString(countryCode);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(GSTINno);
        dest.writeString(OtherId);
        dest.writeString(PANno);
        dest.writeString(country);
        dest.writeString(state);
        dest.writeString(city);
        dest.writeString(companyCountryCode);
        dest.writeString(companyPhone);
        dest.writeString(companyAddress);
        dest.writeString(companyEmail);
        dest.writeString(companyLogo);
        dest.writeString(additionalNotes);
        dest.writeString(country_name_code);
        dest.writeString(companycountry_name_code);
    }

    /**
     * The getters below return the stored reference as it is, null included, and do no formatting
     * or checks.
     */
    public String getAccountNumber() {
        return AccountNumber;
    }

    /**
     * Gives the value that arrived under the JSON key "additionalInfo".
     */
    public String getAdditionalNotes() {
        return additionalNotes;
    }

    public String getBankName() {
        return BankName;
    }

    public String getBranchCode() {
        return BranchCode;
    }

    public String getBranchName() {
        return BranchName;
    }

    public String getCity() {
        return city;
    }

    public String getCompanyAddress() {
        return companyAddress;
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

    /**
     * Gives the separate companycountry_name_code field, which is distinct from companyCountryCode
     * returned by getCompanyCountryCode.
     */
    public String getCompanycountry_name_code() {
        return companycountry_name_code;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Gives country_name_code, a separate field from countryCode and country, each filled from its
     * own JSON key.
     */
    public String getCountry_name_code() {
        return country_name_code;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getEmail() {
        return email;
    }

    public String getGSTINno() {
        return GSTINno;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getOtherId() {
        return OtherId;
    }

    public String getPANno() {
        return PANno;
    }

    public String getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    /**
     * Gives the value from the JSON key "_id", which is also what copy carries over as the
     * vendor's identity.
     */
    public String get_id() {
        return _id;
    }

    /**
     * The setters below store the argument as it is, null included, with no checks. For the
     * capitalised fields the parameter name differs from the field in case, so no this qualifier
     * is needed.
     */
    public void setAccountNumber(String accountNumber) {
        AccountNumber = accountNumber;
    }

    /**
     * Sets the value that Gson will write out under "additionalInfo".
     */
    public void setAdditionalNotes(String additionalNotes) {
        this.additionalNotes = additionalNotes;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    public void setBranchCode(String branchCode) {
        BranchCode = branchCode;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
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

    /**
     * Sets only companycountry_name_code and leaves companyCountryCode unchanged; the two fields
     * are written to JSON and to the Parcel separately.
     */
    public void setCompanycountry_name_code(String companycountry_name_code) {
        this.companycountry_name_code = companycountry_name_code;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountry_name_code(String country_name_code) {
        this.country_name_code = country_name_code;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGSTINno(String GSTINno) {
        this.GSTINno = GSTINno;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * OtherId starts with a capital letter and the parameter otherId does not, so this assignment
     * reaches the field without this.
     */
    public void setOtherId(String otherId) {
        OtherId = otherId;
    }

    public void setPANno(String PANno) {
        this.PANno = PANno;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Replaces the identifier written under the JSON key "_id". copy and the Parcel both carry
     * whatever value is set here.
     */
    public void set_id(String _id) {
        this._id = _id;
    }
}
