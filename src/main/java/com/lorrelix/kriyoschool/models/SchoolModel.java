/*
 * Holds one school's profile as Gson decodes it from JSON: phone fields and their country codes,
 * address parts, a map location, working days and timings, payment key strings, reminder settings,
 * pictures, follow links and an update history. Unlike RouteDataModel, every one of the 34 fields
 * goes through the Parcelable form. The Parcel constructor reads and writeToParcel writes them in
 * one fixed order: the strings (with pics and the int __v among them), then the followus and
 * updated lists, then location last. The nested Updated, Followus and Location classes are
 * Parcelable themselves, so their CREATOR fields can rebuild the lists and the location.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SchoolModel implements Parcelable {
    @Expose
    @SerializedName("PrimaryCN")
    private String PrimaryCN;
    @Expose
    @SerializedName("SecondaryCN")
    private String SecondaryCN;
    /**
     * A nested object with lat and lon doubles; it is the last value in the parcel because
     * readParcelable needs a class loader.
     */
    @Expose
    @SerializedName("location")
    private Location location;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("workingdays")
    private String workingdays;
    @Expose
    @SerializedName("timings")
    private String timings;
    /**
     * count and receiptno are strings, not numbers, so any arithmetic must parse them and handle
     * values that are not numeric.
     */
    @Expose
    @SerializedName("count")
    private String count;
    @Expose
    @SerializedName("receiptno")
    private String receiptno;
    /**
     * Razor_key_id and Razor_key_secret are plain strings from the JSON; both are also written
     * into the parcel, between receiptno and pics.
     */
    @Expose
    @SerializedName("Razor_key_id")
    private String Razor_key_id;
    @Expose
    @SerializedName("Razor_key_secret")
    private String Razor_key_secret;
    /**
     * Parceled with writeStringList and read with createStringArrayList, so a null list stays null
     * and an empty one stays empty.
     */
    @Expose
    @SerializedName("pics")
    private List<String> pics;
    @Expose
    @SerializedName("programs")
    private String programs;
    @Expose
    @SerializedName("followus")
    private List<Followus> followus;
    @Expose
    @SerializedName("followup_remindBefore")
    private String followup_remindBefore;
    @Expose
    @SerializedName("fee_remindBefore")
    private String fee_remindBefore;
    @Expose
    @SerializedName("fee_remindTime")
    private String fee_remindTime;
    @Expose
    @SerializedName("createdOn")
    private String createdOn;
    /**
     * A primitive int, so a missing "__v" key leaves 0 rather than null; it goes through the
     * parcel with writeInt and readInt.
     */
    @Expose
    @SerializedName("__v")
    private int __v;
    @Expose
    @SerializedName("slots")
    private String slots;
    @Expose
    @SerializedName("package")
    private String Package;
    @Expose
    @SerializedName("zipcode")
    private String zipcode;
    @Expose
    @SerializedName("locality")
    private String locality;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("schoolname")
    private String schoolname;
    @Expose
    @SerializedName("_id")
    private String _id;
    @SerializedName("country")
    private String country;
    @SerializedName("PrimaryCC")
    private String PrimaryCC;
    @SerializedName("SecondaryCC")
    private String SecondaryCC;
    @SerializedName("Primarycountry_name_code")
    private String Primarycountry_name_code;
    @SerializedName("Secondarycountry_name_code")
    private String Secondarycountry_name_code;
    @SerializedName("logo")
    private String logo;
    @SerializedName("School_Display_Name")
    private String School_Display_Name;
    @Expose
    @SerializedName("updated")
    private List<Updated> updated;

    /**
     * Each line reads the value that the matching line of writeToParcel wrote. If a string were
     * added after _id in writeToParcel but not here, country would receive it and every later
     * field would shift by one, up to the typed lists, whose length reads would then go wrong.
     */
    protected SchoolModel(Parcel in) {
        PrimaryCN = in.readString();
        SecondaryCN = in.readString();
        email = in.readString();
        address = in.readString();
        workingdays = in.readString();
        timings = in.readString();
        count = in.readString();
        receiptno = in.readString();
        Razor_key_id = in.readString();
        Razor_key_secret = in.readString();
        // Returns null if pics was null when written, so getPics can return null after a round
        // trip.
        pics = in.createStringArrayList();
        programs = in.readString();
        followup_remindBefore = in.readString();
        fee_remindBefore = in.readString();
        fee_remindTime = in.readString();
        createdOn = in.readString();
        __v = in.readInt();
        slots = in.readString();
        Package = in.readString();
        zipcode = in.readString();
        locality = in.readString();
        city = in.readString();
        schoolname = in.readString();
        _id = in.readString();
        country = in.readString();
        PrimaryCC = in.readString();
        SecondaryCC = in.readString();
        Primarycountry_name_code = in.readString();
        Secondarycountry_name_code = in.readString();
        logo = in.readString();
        School_Display_Name = in.readString();
        // The lists come after all scalars, and each element is rebuilt by the nested class's
        // CREATOR. A list written as null reads back as null.
        followus = in.createTypedArrayList(Followus.CREATOR);
        updated = in.createTypedArrayList(Updated.CREATOR);
        // writeParcelable stored Location's class name, and this loader is used to resolve it and
        // find Location.CREATOR. A null location was written as a null marker and reads back as
        // null.
        location = in.readParcelable(Location.class.getClassLoader());
    }

    /**
     * Android finds this static field by name to rebuild a SchoolModel from a Parcel or Bundle.
     */
    public static final Creator<SchoolModel> CREATOR = new Creator<SchoolModel>() {
        @Override
        public SchoolModel createFromParcel(Parcel in) {
            return new SchoolModel(in);
        }

        @Override
        public SchoolModel[] newArray(int size) {
            return new SchoolModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The mirror of the Parcel constructor; any field added or moved here must change there at the
     * same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(PrimaryCN);
        dest.writeString(SecondaryCN);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(workingdays);
        dest.writeString(timings);
        dest.writeString(count);
        dest.writeString(receiptno);
        dest.writeString(Razor_key_id);
        dest.writeString(Razor_key_secret);
        dest.writeStringList(pics);
        dest.writeString(programs);
        dest.writeString(followup_remindBefore);
        dest.writeString(fee_remindBefore);
        dest.writeString(fee_remindTime);
        dest.writeString(createdOn);
        dest.writeInt(__v);
        dest.writeString(slots);
        dest.writeString(Package);
        dest.writeString(zipcode);
        dest.writeString(locality);
        dest.writeString(city);
        dest.writeString(schoolname);
        dest.writeString(_id);
        dest.writeString(country);
        dest.writeString(PrimaryCC);
        dest.writeString(SecondaryCC);
        dest.writeString(Primarycountry_name_code);
        dest.writeString(Secondarycountry_name_code);
        dest.writeString(logo);
        dest.writeString(School_Display_Name);
        dest.writeTypedList(followus);
        dest.writeTypedList(updated);
        // flags is passed on to Location.writeToParcel, which does not use it.
        dest.writeParcelable(location, flags);
    }


    /**
     * A Parcelable update record with _id, updatedBy and updatedTime. It is a separate type from
     * RouteDataModel.Updated, so a list of one cannot be assigned where the other is expected.
     */
    public static class Updated implements Parcelable {
        @Expose
        @SerializedName("_id")
        private String _id;
        @Expose
        @SerializedName("updatedBy")
        private String updatedBy;
        @Expose
        @SerializedName("updatedTime")
        private String updatedTime;

        /**
         * Reads _id, updatedBy and updatedTime in the same order writeToParcel writes them.
         */
        protected Updated(Parcel in) {
            _id = in.readString();
            updatedBy = in.readString();
            updatedTime = in.readString();
        }

        public String getUpdatedBy() {
            return updatedBy;
        }

        public String getUpdatedTime() {
            return updatedTime;
        }

        public String get_id() {
            return _id;
        }

        public void setUpdatedBy(String updatedBy) {
            this.updatedBy = updatedBy;
        }

        public void setUpdatedTime(String updatedTime) {
            this.updatedTime = updatedTime;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        /**
         * SchoolModel's constructor uses this to rebuild each entry of the updated list.
         */
        public static final Creator<Updated> CREATOR = new Creator<Updated>() {
            @Override
            public Updated createFromParcel(Parcel in) {
                return new Updated(in);
            }

            @Override
            public Updated[] newArray(int size) {
                return new Updated[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(updatedBy);
            dest.writeString(updatedTime);
        }
    }

    /**
     * One follow link with type, path and _id strings; the list is parceled through writeTypedList
     * and rebuilt through CREATOR.
     */
    public static class Followus implements Parcelable {
        @Expose
        @SerializedName("type")
        private String type;
        @Expose
        @SerializedName("path")
        private String path;
        @Expose
        @SerializedName("_id")
        private String _id;

        /**
         * Lets code build an entry directly; the id parameter is stored in _id.
         */
        public Followus(String type, String path, String id) {
            this.type = type;
            this.path = path;
            this._id = id;
        }

        /**
         * Reads type, path and _id in the order writeToParcel writes them.
         */
        protected Followus(Parcel in) {
            type = in.readString();
            path = in.readString();
            _id = in.readString();
        }

        public static final Creator<Followus> CREATOR = new Creator<Followus>() {
            @Override
            public Followus createFromParcel(Parcel in) {
                return new Followus(in);
            }

            @Override
            public Followus[] newArray(int size) {
                return new Followus[size];
            }
        };

        public String getPath() {
            return path;
        }

        public String getType() {
            return type;
        }

        public String get_id() {
            return _id;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(path);
            dest.writeString(_id);
        }
    }

    /**
     * A point as primitive doubles, so keys missing from the JSON leave lat and lon at 0.0, not
     * null.
     */
    public static class Location implements Parcelable {
        @Expose
        @SerializedName("lat")
        private double lat;
        @Expose
        @SerializedName("lon")
        private double lon;

        /**
         * Reads lat and then lon, matching the writeDouble order in writeToParcel.
         */
        protected Location(Parcel in) {
            lat = in.readDouble();
            lon = in.readDouble();
        }

        public static final Creator<Location> CREATOR = new Creator<Location>() {
            @Override
            public Location createFromParcel(Parcel in) {
                return new Location(in);
            }

            @Override
            public Location[] newArray(int size) {
                return new Location[size];
            }
        };

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(lat);
            dest.writeDouble(lon);
        }
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCount() {
        return count;
    }

    public String getCountry() {
        return country;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getEmail() {
        return email;
    }

    public String getFee_remindBefore() {
        return fee_remindBefore;
    }

    public String getFee_remindTime() {
        return fee_remindTime;
    }

    public String getFollowup_remindBefore() {
        return followup_remindBefore;
    }

    /**
     * Returns the held list, not a copy; it is null when the JSON had no "followus" key or the
     * list was parceled as null.
     */
    public List<Followus> getFollowus() {
        return followus;
    }

    public String getLocality() {
        return locality;
    }

    /**
     * Can be null when the JSON had no "location" key, so check it before calling getLat or
     * getLon.
     */
    public Location getLocation() {
        return location;
    }

    public String getLogo() {
        return logo;
    }

    public String getPackage() {
        return Package;
    }

    /**
     * Returns the held list, which is null under the same conditions as getFollowus.
     */
    public List<String> getPics() {
        return pics;
    }

    public String getPrimaryCC() {
        return PrimaryCC;
    }

    public String getPrimaryCN() {
        return PrimaryCN;
    }

    public String getPrimarycountry_name_code() {
        return Primarycountry_name_code;
    }

    public String getPrograms() {
        return programs;
    }

    public String getRazor_key_id() {
        return Razor_key_id;
    }

    public String getRazor_key_secret() {
        return Razor_key_secret;
    }

    public String getReceiptno() {
        return receiptno;
    }

    public String getSchool_Display_Name() {
        return School_Display_Name;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public String getSecondaryCC() {
        return SecondaryCC;
    }

    public String getSecondaryCN() {
        return SecondaryCN;
    }

    public String getSecondarycountry_name_code() {
        return Secondarycountry_name_code;
    }

    public String getSlots() {
        return slots;
    }

    public String getTimings() {
        return timings;
    }

    /**
     * Returns the held list, which may be null.
     */
    public List<Updated> getUpdated() {
        return updated;
    }

    public String getWorkingdays() {
        return workingdays;
    }

    public String getZipcode() {
        return zipcode;
    }

    /**
     * Returns 0 when the JSON had no "__v" key.
     */
    public int get__v() {
        return __v;
    }

    public String get_id() {
        return _id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFee_remindBefore(String fee_remindBefore) {
        this.fee_remindBefore = fee_remindBefore;
    }

    public void setFee_remindTime(String fee_remindTime) {
        this.fee_remindTime = fee_remindTime;
    }

    public void setFollowup_remindBefore(String followup_remindBefore) {
        this.followup_remindBefore = followup_remindBefore;
    }

    public void setFollowus(List<Followus> followus) {
        this.followus = followus;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * The parameter is named aPackage because package cannot be used as an identifier.
     */
    public void setPackage(String aPackage) {
        Package = aPackage;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    /**
     * Like the other capitalized fields, PrimaryCC is assigned without this because the parameter
     * name differs from the field only in case.
     */
    public void setPrimaryCC(String primaryCC) {
        PrimaryCC = primaryCC;
    }

    public void setPrimaryCN(String primaryCN) {
        PrimaryCN = primaryCN;
    }

    public void setPrimarycountry_name_code(String primarycountry_name_code) {
        Primarycountry_name_code = primarycountry_name_code;
    }

    public void setPrograms(String programs) {
        this.programs = programs;
    }

    public void setRazor_key_id(String razor_key_id) {
        Razor_key_id = razor_key_id;
    }

    public void setRazor_key_secret(String razor_key_secret) {
        Razor_key_secret = razor_key_secret;
    }

    public void setReceiptno(String receiptno) {
        this.receiptno = receiptno;
    }

    public void setSchool_Display_Name(String school_Display_Name) {
        School_Display_Name = school_Display_Name;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setSecondaryCC(String secondaryCC) {
        SecondaryCC = secondaryCC;
    }

    public void setSecondaryCN(String secondaryCN) {
        SecondaryCN = secondaryCN;
    }

    public void setSecondarycountry_name_code(String secondarycountry_name_code) {
        Secondarycountry_name_code = secondarycountry_name_code;
    }

    public void setSlots(String slots) {
        this.slots = slots;
    }

    public void setTimings(String timings) {
        this.timings = timings;
    }

    public void setUpdated(List<Updated> updated) {
        this.updated = updated;
    }

    public void setWorkingdays(String workingdays) {
        this.workingdays = workingdays;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void set__v(int __v) {
        this.__v = __v;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

}
