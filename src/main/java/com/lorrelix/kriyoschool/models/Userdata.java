/*
 * Gson decodes a response body into Userdata, filling its status flag, message, token and list of
 * Details records from the JSON keys named in the SerializedName annotations rather than from the
 * Java field names. Details and its nested Subscriptions also implement Parcelable, so a decoded
 * record can be written to an Android Parcel and rebuilt from it, for example inside an Intent or
 * Bundle. Rebuilding rests on one invariant shared by each writeToParcel and its matching Parcel
 * constructor: both must touch the same fields, with paired Parcel methods, in exactly the same
 * order. The location field reuses the Parcelable SchoolModel.Location type.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level response holder; it does not implement Parcelable itself, so only the Details records
 * it carries can be written to a Parcel.
 */
public class Userdata {

    /**
     * The JSON key "status" is bound to a boolean named success; when the key is absent the field
     * keeps its default of false.
     */
    @SerializedName("status")
    private boolean success;
    @SerializedName("message")
    private String message;
    /**
     * Kept exactly as received; nothing in this class inspects or parses the token.
     */
    @SerializedName("token")
    private String token;
    /**
     * Each object in the JSON "details" array becomes one Details; the field stays null when the
     * key is missing and holds an empty list when the array is empty.
     */
    @SerializedName("details")
    private List<Details> details;

    /**
     * Builds a one-line summary; the details list is rendered through List.toString, which calls
     * Details.toString per entry, so nested output shows only the fields that method prints.
     */
    @Override
    public String toString() {
        return "Userdata{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", token='" + token + '\'' +
                ", details=" + details +
                '}';
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made by the caller are visible
     * through this object.
     */
    public List<Details> getDetails() {
        return details;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Named getSuccess rather than isSuccess; the value comes from the JSON "status" key.
     */
    public boolean getSuccess() {
        return success;
    }

    public String getToken() {
        return token;
    }
    /**
     * Setters assign directly with no checks, so null values and empty lists are accepted as
     * given.
     */
    public void setDetails(List<Details> details) {
        this.details = details;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * One record from the "details" array, exposed both through public fields and getters that
     * read the same state. Parcelable support comes from writeToParcel, the Parcel constructor and
     * CREATOR working together.
     */
    public static class Details implements Parcelable
    {

        @SerializedName("_id")
        public String _id;
        @SerializedName("firstname")
        public String firstname;
        @SerializedName("lastname")
        public String lastname;
        @SerializedName("schoolid")
        public String schoolid;
        @SerializedName("address")
        public String address;
        /**
         * "package" is a reserved word in Java, so the field is package_ while the JSON key stays
         * "package".
         */
        @SerializedName("package")
        public String package_;
        @SerializedName("expiryDate")
        public String expiryDate;
        @SerializedName("schoolCountry")
        public String schoolCountry;
        @SerializedName("offsetstr")
        public String offsetstr;
        @SerializedName("schoolType")
        public String schoolType;
        @SerializedName("partOfFranchise")
        public String partOfFranchise;
        @SerializedName("androidParentApp")
        public String androidParentApp;
        /**
         * Stored as text exactly as received; nothing in this class converts maxDistance or
         * mapGetInterval into a number.
         */
        @SerializedName("maxDistance")
        public String maxDistance;
        @SerializedName("colorcode")
        public String colorcode;
        @SerializedName("iOSParentApp")
        public String iOSParentApp;
        @SerializedName("mapGetInterval")
        public String mapGetInterval;
        @SerializedName("joiningDate")
        public String joiningDate;
        @SerializedName("currency")
        public String currency;
        @SerializedName("favouriteSchool")
        public String favouriteSchool;
        @SerializedName("gender")
        public String gender;
        @SerializedName("mobile")
        public String mobile;
        @SerializedName("password")
        public String password;
        @SerializedName("email")
        public String email;
        @SerializedName("bloodgroup")
        public String bloodgroup;
        @SerializedName("dateofbirth")
        public String dateofbirth;
        /**
         * An int, so it is 0 when the key is absent, and it travels through the Parcel with
         * writeInt/readInt.
         */
        @SerializedName("__v")
        public int __v;
        @SerializedName("profilepic")
        public String profilepic;
        /**
         * String lists go through the Parcel with writeStringList and come back through
         * createStringArrayList.
         */
        @SerializedName("permissions")
        public List<String> permissions;
        @SerializedName("schoolPermissions")
        public List<String> schoolPermissions;
        @SerializedName("createdOn")
        public String createdOn;
        @SerializedName("programs")
        public List<String> programs;
        @SerializedName("updatedOn")
        public String updatedOn;
        /**
         * A String here, unlike the boolean in Userdata bound to the same key name; the two live
         * in different objects, so Gson decodes each independently.
         */
        @SerializedName("status")
        public String status;
        /**
         * Parcelled as a single byte because the write side uses writeByte rather than a boolean
         * method.
         */
        @SerializedName("admin")
        public boolean admin;
        @SerializedName("schoolname")
        public String schoolname;
        @SerializedName("schoollocality")
        public String schoollocality;
        @SerializedName("city")
        public String city;
        @SerializedName("coupon")
        public String coupon;
        /**
         * These three country fields are private, unlike most neighbours, so other classes reach
         * them only through their getters and setters.
         */
        @SerializedName("country")
        private String country;
        @SerializedName("countryCode")
        private String countryCode;
        @SerializedName("country_name_code")
        private String country_name_code;
        @SerializedName("schoolExpiry")
        public String schoolExpiry;
        @SerializedName("chatid")
        public String chatid;
        @SerializedName("schoolEncrypted_String")
        public String schoolEncrypted_String;
        @SerializedName("Partner")
        public String Partner;

        /**
         * Private list of nested Subscriptions, parcelled element by element through
         * Subscriptions.CREATOR.
         */
        @SerializedName("subscriptions")
        private List<Details.Subscriptions> subscriptions;
        @SerializedName("parentAppName")
        public String parentAppName;

        /**
         * Leaves every field at its default; when Gson builds Details through this constructor,
         * keys absent from the JSON leave references null, ints 0 and booleans false.
         */
        public Details() {
        }

        /**
         * A Parcel is a flat stream with no field names, so each read must sit at the same
         * position as its write in writeToParcel. A read moved out of place assigns neighbouring
         * values to the wrong fields or misreads types, so any new field needs a write and a read
         * inserted at matching positions.
         */
        protected Details(Parcel in) {
            _id = in.readString();
            firstname = in.readString();
            lastname = in.readString();
            schoolid = in.readString();
            address = in.readString();
            package_ = in.readString();
            expiryDate = in.readString();
            schoolCountry = in.readString();
            offsetstr = in.readString();
            schoolType = in.readString();
            partOfFranchise = in.readString();
            androidParentApp = in.readString();
            // The location is read here, between androidParentApp and maxDistance, even though the
            // field is declared much later, because writeToParcel writes it at this point. The
            // SchoolModel.Location class loader lets the Parcel instantiate that class, and a null
            // location written earlier reads back as null.
            location = in.readParcelable(SchoolModel.Location.class.getClassLoader());
            maxDistance = in.readString();
            colorcode = in.readString();
            iOSParentApp = in.readString();
            mapGetInterval = in.readString();
            joiningDate = in.readString();
            currency = in.readString();
            favouriteSchool = in.readString();
            gender = in.readString();
            mobile = in.readString();
            password = in.readString();
            email = in.readString();
            bloodgroup = in.readString();
            dateofbirth = in.readString();
            // Paired with writeInt on the write side; reading it as a string here would shift
            // every later field.
            __v = in.readInt();
            profilepic = in.readString();
            // createStringArrayList returns null when writeStringList was given null, so the
            // difference between a null list and an empty one survives the round trip.
            permissions = in.createStringArrayList();
            schoolPermissions = in.createStringArrayList();
            createdOn = in.readString();
            programs = in.createStringArrayList();
            updatedOn = in.readString();
            status = in.readString();
            // Any nonzero byte means true; with the write side, true becomes byte 1 and reads back
            // as 1 != 0, which is true, while false becomes 0 and reads back as false.
            admin = in.readByte() != 0;
            schoolname = in.readString();
            schoollocality = in.readString();
            city = in.readString();
            coupon = in.readString();
            country = in.readString();
            countryCode = in.readString();
            country_name_code = in.readString();
            schoolExpiry = in.readString();
            chatid = in.readString();
            schoolEncrypted_String = in.readString();
            Partner = in.readString();
            // createTypedArrayList reads the element count, then calls Subscriptions.CREATOR once
            // per element, matching writeTypedList on the write side.
            subscriptions = in.createTypedArrayList(Details.Subscriptions.CREATOR);
            parentAppName = in.readString();
            // The three fee penalty fields come last in the stream, in the same order as the last
            // three writes in writeToParcel.
            feePenalty_GracePeriod = in.readInt();
            feePenalty_Type = in.readString();
            feePenalty_Amount = in.readString();
        }


        /**
         * Prints only the fields from _id through city; package, expiry, school settings,
         * subscriptions, location and the fee penalty fields are left out of the text.
         */
        @Override
        public String toString() {
            return "Details{" +
                    "_id='" + _id + '\'' +
                    ", firstname='" + firstname + '\'' +
                    ", lastname='" + lastname + '\'' +
                    ", schoolid='" + schoolid + '\'' +
                    ", address='" + address + '\'' +
                    ", gender='" + gender + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", password='" + password + '\'' +
                    ", email='" + email + '\'' +
                    ", bloodgroup='" + bloodgroup + '\'' +
                    ", dateofbirth='" + dateofbirth + '\'' +
                    ", __v=" + __v +
                    ", profilepic='" + profilepic + '\'' +
                    ", permissions=" + permissions +
                    ", createdOn='" + createdOn + '\'' +
                    ", programs=" + programs +
                    ", updatedOn='" + updatedOn + '\'' +
                    ", status='" + status + '\'' +
                    ", admin=" + admin +
                    ", schoolname='" + schoolname + '\'' +
                    ", schoollocality='" + schoollocality + '\'' +
                    ", city='" + city + '\'' +
                    '}';
        }

        /**
         * Writes every field, the private ones and the location included, in the exact sequence
         * the Parcel constructor reads; flags is passed on only to the nested location write.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(firstname);
            dest.writeString(lastname);
            dest.writeString(schoolid);
            dest.writeString(address);
            dest.writeString(package_);
            dest.writeString(expiryDate);
            dest.writeString(schoolCountry);
            dest.writeString(offsetstr);
            dest.writeString(schoolType);
            dest.writeString(partOfFranchise);
            dest.writeString(androidParentApp);
            // writeParcelable records the object's class name before its content, which is how
            // readParcelable later finds the matching creator.
            dest.writeParcelable(location, flags);
            dest.writeString(maxDistance);
            dest.writeString(colorcode);
            dest.writeString(iOSParentApp);
            dest.writeString(mapGetInterval);
            dest.writeString(joiningDate);
            dest.writeString(currency);
            dest.writeString(favouriteSchool);
            dest.writeString(gender);
            dest.writeString(mobile);
            dest.writeString(password);
            dest.writeString(email);
            dest.writeString(bloodgroup);
            dest.writeString(dateofbirth);
            // Int position in the stream; it must stay paired with readInt in the constructor.
            dest.writeInt(__v);
            dest.writeString(profilepic);
            dest.writeStringList(permissions);
            dest.writeStringList(schoolPermissions);
            dest.writeString(createdOn);
            dest.writeStringList(programs);
            dest.writeString(updatedOn);
            dest.writeString(status);
            // Booleans are stored as one byte: true becomes 1 and false becomes 0.
            dest.writeByte((byte) (admin ? 1 : 0));
            dest.writeString(schoolname);
            dest.writeString(schoollocality);
            dest.writeString(city);
            dest.writeString(coupon);
            dest.writeString(country);
            dest.writeString(countryCode);
            dest.writeString(country_name_code);
            dest.writeString(schoolExpiry);
            dest.writeString(chatid);
            dest.writeString(schoolEncrypted_String);
            dest.writeString(Partner);
            // writeTypedList writes the list size and then each element through its own
            // writeToParcel; a null list is marked so that createTypedArrayList returns null.
            dest.writeTypedList(subscriptions);
            dest.writeString(parentAppName);
            // The fee penalty values are written last, after parentAppName, matching the final
            // reads of the Parcel constructor.
            dest.writeInt(feePenalty_GracePeriod);
            dest.writeString(feePenalty_Type);
            dest.writeString(feePenalty_Amount);
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks up a public static field named CREATOR to rebuild Parcelable objects;
         * createFromParcel delegates to the Parcel constructor and newArray returns an array of
         * nulls of the requested size.
         */
        public static final Creator<Details> CREATOR = new Creator<Details>() {
            @Override
            public Details createFromParcel(Parcel in) {
                return new Details(in);
            }

            @Override
            public Details[] newArray(int size) {
                return new Details[size];
            }
        };

        @SerializedName("location")
        @Expose
        private SchoolModel.Location location;

        public String getAddress() {
            return address;
        }

        /**
         * Returns the same field as isAdmin, so either accessor gives the decoded admin flag.
         */
        public boolean getAdmin() {
            return admin;
        }

        public String getAndroidParentApp() {
            return androidParentApp;
        }

        public String getBloodgroup() {
            return bloodgroup;
        }

        public String getChatid() {
            return chatid;
        }

        public String getCity() {
            return city;
        }

        public String getColorcode() {
            return colorcode;
        }

        public String getCountry() {
            return country;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getCountry_name_code() {
            return country_name_code;
        }

        public String getCoupon() {
            return coupon;
        }

        public String getCreatedOn() {
            return createdOn;
        }

        public String getCurrency() {
            return currency;
        }

        public String getDateofbirth() {
            return dateofbirth;
        }

        public String getEmail() {
            return email;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public String getFavouriteSchool() {
            return favouriteSchool;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getGender() {
            return gender;
        }

        public String getJoiningDate() {
            return joiningDate;
        }

        public String getLastname() {
            return lastname;
        }

        public String getMapGetInterval() {
            return mapGetInterval;
        }

        public String getMaxDistance() {
            return maxDistance;
        }

        public String getMobile() {
            return mobile;
        }

        public String getOffsetstr() {
            return offsetstr;
        }

        public String getPackage_() {
            return package_;
        }

        public String getPartOfFranchise() {
            return partOfFranchise;
        }

        public String getPartner() {
            return Partner;
        }

        public String getPassword() {
            return password;
        }

        /**
         * Returns the stored list reference, so edits by the caller change this record.
         */
        public List<String> getPermissions() {
            return permissions;
        }

        public String getProfilepic() {
            return profilepic;
        }

        public List<String> getPrograms() {
            return programs;
        }

        public String getSchoolCountry() {
            return schoolCountry;
        }

        public String getSchoolEncrypted_String() {
            return schoolEncrypted_String;
        }

        public String getSchoolExpiry() {
            return schoolExpiry;
        }

        public List<String> getSchoolPermissions() {
            return schoolPermissions;
        }

        public String getSchoolType() {
            return schoolType;
        }

        public String getSchoolid() {
            return schoolid;
        }

        public String getSchoollocality() {
            return schoollocality;
        }

        public String getSchoolname() {
            return schoolname;
        }

        public String getStatus() {
            return status;
        }

        public String getUpdatedOn() {
            return updatedOn;
        }

        /**
         * Name follows the field __v as it stands.
         */
        public int get__v() {
            return __v;
        }

        public String get_id() {
            return _id;
        }

        public boolean isAdmin() {
            return admin;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAdmin(boolean admin) {
            this.admin = admin;
        }

        public void setAndroidParentApp(String androidParentApp) {
            this.androidParentApp = androidParentApp;
        }

        public void setBloodgroup(String bloodgroup) {
            this.bloodgroup = bloodgroup;
        }

        public void setChatid(String chatid) {
            this.chatid = chatid;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setColorcode(String colorcode) {
            this.colorcode = colorcode;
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

        public void setCoupon(String coupon) {
            this.coupon = coupon;
        }

        public void setCreatedOn(String createdOn) {
            this.createdOn = createdOn;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setDateofbirth(String dateofbirth) {
            this.dateofbirth = dateofbirth;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public void setFavouriteSchool(String favouriteSchool) {
            this.favouriteSchool = favouriteSchool;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setJoiningDate(String joiningDate) {
            this.joiningDate = joiningDate;
        }

        public void setLastname(String lastname) {
            this.lastname = lastname;
        }

        public void setMapGetInterval(String mapGetInterval) {
            this.mapGetInterval = mapGetInterval;
        }

        public void setMaxDistance(String maxDistance) {
            this.maxDistance = maxDistance;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setOffsetstr(String offsetstr) {
            this.offsetstr = offsetstr;
        }

        public void setPackage_(String package_) {
            this.package_ = package_;
        }

        public void setPartOfFranchise(String partOfFranchise) {
            this.partOfFranchise = partOfFranchise;
        }

        /**
         * The field is the capitalised Partner and the parameter is lowercase, so the assignment
         * needs no this qualifier.
         */
        public void setPartner(String partner) {
            Partner = partner;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setPermissions(List<String> permissions) {
            this.permissions = permissions;
        }

        public void setProfilepic(String profilepic) {
            this.profilepic = profilepic;
        }

        public void setPrograms(List<String> programs) {
            this.programs = programs;
        }

        public void setSchoolCountry(String schoolCountry) {
            this.schoolCountry = schoolCountry;
        }

        public void setSchoolEncrypted_String(String schoolEncrypted_String) {
            this.schoolEncrypted_String = schoolEncrypted_String;
        }

        public void setSchoolExpiry(String schoolExpiry) {
            this.schoolExpiry = schoolExpiry;
        }

        public void setSchoolPermissions(List<String> schoolPermissions) {
            this.schoolPermissions = schoolPermissions;
        }

        public void setSchoolType(String schoolType) {
            this.schoolType = schoolType;
        }

        public void setSchoolid(String schoolid) {
            this.schoolid = schoolid;
        }

        public void setSchoollocality(String schoollocality) {
            this.schoollocality = schoollocality;
        }

        public void setSchoolname(String schoolname) {
            this.schoolname = schoolname;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUpdatedOn(String updatedOn) {
            this.updatedOn = updatedOn;
        }

        public void set__v(int __v) {
            this.__v = __v;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        /**
         * Declared here but parcelled at the end of the stream; the grace period is an int that
         * stays 0 when the key is absent, and the type and amount stay unparsed strings.
         */
        @SerializedName("feePenalty_GracePeriod")
        public int feePenalty_GracePeriod;
        @SerializedName("feePenalty_Type")
        public String feePenalty_Type;
        @SerializedName("feePenalty_Amount")
        public String feePenalty_Amount;

        public int getFeePenalty_GracePeriod() {
            return feePenalty_GracePeriod;
        }

        public String getFeePenalty_Type() {
            return feePenalty_Type;
        }

        public String getFeePenalty_Amount() {
            return feePenalty_Amount;
        }

        public void setFeePenalty_GracePeriod(int feePenalty_GracePeriod) {
            this.feePenalty_GracePeriod = feePenalty_GracePeriod;
        }

        public void setFeePenalty_Amount(String feePenalty_Amount) {
            this.feePenalty_Amount = feePenalty_Amount;
        }

        public void setFeePenalty_Type(String feePenalty_Type) {
            this.feePenalty_Type = feePenalty_Type;
        }

        /**
         * Returns whatever Gson decoded from "location" or the Parcel constructor restored, which
         * may be null.
         */
        public SchoolModel.Location getLocation() {
            return location;
        }

        public void setLocation(SchoolModel.Location location) {
            this.location = location;
        }

        public void setParentAppName(String parentAppName) {
            this.parentAppName = parentAppName;
        }

        public String getParentAppName() {
            return parentAppName;
        }

        /**
         * Accessor keeps the field's lowercase i, giving getiOSParentApp.
         */
        public String getiOSParentApp() {
            return iOSParentApp;
        }

        public void setiOSParentApp(String iOSParentApp) {
            this.iOSParentApp = iOSParentApp;
        }

        /**
         * Returns the list reference itself, and a null one when neither JSON nor the Parcel
         * supplied entries.
         */
        public List<Subscriptions> getSubscriptions() {
            return subscriptions;
        }

        public void setSubscriptions(List<Subscriptions> subscriptions) {
            this.subscriptions = subscriptions;
        }

        /**
         * Each entry of the "subscriptions" array; its only constructor is the protected one
         * taking a Parcel, so outside its package and subclasses instances come from Gson or from
         * CREATOR.
         */
        public static class Subscriptions implements Parcelable{

            @SerializedName("_id")
            @Expose
            private String _id;
            @SerializedName("name")
            @Expose
            private String name;
            @SerializedName("expiry")
            @Expose
            private String expiry;
            /**
             * Four opaque string slots, kept and parcelled in the fixed order key1 through key4.
             */
            @SerializedName("key1")
            @Expose
            private String key1;
            @SerializedName("key2")
            @Expose
            private String key2;
            @SerializedName("key3")
            @Expose
            private String key3;
            @SerializedName("key4")
            @Expose
            private String key4;

            /**
             * Reads seven strings in the same order writeToParcel writes them, since the Parcel
             * holds only positions and no field names.
             */
            protected Subscriptions(Parcel in) {
                _id = in.readString();
                name = in.readString();
                expiry = in.readString();
                key1 = in.readString();
                key2 = in.readString();
                key3 = in.readString();
                key4 = in.readString();
            }

            /**
             * All seven values are strings, so flags has no effect here.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(_id);
                dest.writeString(name);
                dest.writeString(expiry);
                dest.writeString(key1);
                dest.writeString(key2);
                dest.writeString(key3);
                dest.writeString(key4);
            }

            /**
             * Returns 0 because no field holds a file descriptor.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Used by createTypedArrayList in the Details Parcel constructor to rebuild each
             * subscription element.
             */
            public static final Creator<Subscriptions> CREATOR = new Creator<Subscriptions>() {
                @Override
                public Subscriptions createFromParcel(Parcel in) {
                    return new Subscriptions(in);
                }

                @Override
                public Subscriptions[] newArray(int size) {
                    return new Subscriptions[size];
                }
            };

            /**
             * Expiry is kept as received text; nothing in this class parses it as a date.
             */
            public String getExpiry() {
                return expiry;
            }

            public void setExpiry(String expiry) {
                this.expiry = expiry;
            }

            public String getKey1() {
                return key1;
            }

            public void setKey1(String key1) {
                this.key1 = key1;
            }

            public String getKey2() {
                return key2;
            }

            public void setKey2(String key2) {
                this.key2 = key2;
            }

            public String getKey3() {
                return key3;
            }

            public void setKey3(String key3) {
                this.key3 = key3;
            }

            public String getKey4() {
                return key4;
            }

            public void setKey4(String key4) {
                this.key4 = key4;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }
        }
    }
}
