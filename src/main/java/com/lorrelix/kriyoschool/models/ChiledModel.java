/*
 * Gson-mapped child profile that nests lists of Parents and Programs. All three classes are
 * Parcelable, so a whole profile can go into a Bundle or Intent. The outer ChiledModel has only a
 * parcel constructor and getters. Parents and Programs also have no-arg constructors and setters,
 * so their entries can be built or changed one field at a time. Each class reads its parcel in the
 * same order its writeToParcel writes, so changing fields means changing both together. In
 * ChiledModel the programs list is written before the parents list and must be read back that way.
 */
package com.lorrelix.kriyoschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A child's full profile, with parents and programs, as Child_Profile returns it.
 */
public class ChiledModel implements Parcelable {

    /**
     * Each SerializedName gives the exact JSON key, spelling included; renaming a Java field does
     * not change the mapping, but editing the annotation does.
     */
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("lastname")
    @Expose
    private String lastname;
    @SerializedName("birthday")
    @Expose
    private String birthday;
    @SerializedName("bloodgroup")
    @Expose
    private String bloodgroup;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("allergies")
    @Expose
    private String allergies;
    @SerializedName("profilepic")
    @Expose
    private String profilepic;
    @SerializedName("aadhaarId")
    @Expose
    private String aadhaarId;
    @SerializedName("joiningDate")
    @Expose
    private String joiningDate;
    @SerializedName("aditionalNotes")
    @Expose
    private String aditionalNotes;
    /**
     * Null when the JSON has no "programs" key; writeTypedList and createTypedArrayList carry that
     * null through a parcel.
     */
    @SerializedName("programs")
    @Expose
    private List<Programs> programs;
    /**
     * Written and read after programs in both parcel methods.
     */
    @SerializedName("parents")
    @Expose
    private List<Parents> parents;

    /**
     * Twelve strings, then programs, then parents, matching writeToParcel read for read.
     */
    protected ChiledModel(Parcel in) {
        _id = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        birthday = in.readString();
        bloodgroup = in.readString();
        gender = in.readString();
        address = in.readString();
        allergies = in.readString();
        profilepic = in.readString();
        aadhaarId = in.readString();
        joiningDate = in.readString();
        aditionalNotes = in.readString();
        // Each list is rebuilt with its own element CREATOR; swapping these two lines would read
        // Parents data with the Programs reader.
        programs = in.createTypedArrayList(Programs.CREATOR);
        parents = in.createTypedArrayList(Parents.CREATOR);
    }

    /**
     * Android finds this public static final field by its name when a ChiledModel comes out of a
     * parcel.
     */
    public static final Creator<ChiledModel> CREATOR = new Creator<ChiledModel>() {
        @Override
        public ChiledModel createFromParcel(Parcel in) {
            return new ChiledModel(in);
        }

        @Override
        public ChiledModel[] newArray(int size) {
            // Returns an array of nulls of the given length for Parcel's array readers.
            return new ChiledModel[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBloodgroup() {
        return bloodgroup;
    }

    public String getGender() {
        return gender;
    }

    public String getAddress() {
        return address;
    }

    public String getAllergies() {
        return allergies;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public String getAadhaarId() {
        return aadhaarId;
    }

    public String getJoiningDate() {
        return joiningDate;
    }

    public String getAditionalNotes() {
        return aditionalNotes;
    }

    /**
     * The held list itself; edits made through it change this profile.
     */
    public List<Programs> getPrograms() {
        return programs;
    }

    public List<Parents> getParents() {
        return parents;
    }

    /**
     * writeTypedList writes a count and then each element through its own writeToParcel, or a
     * marker for a null list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(birthday);
        dest.writeString(bloodgroup);
        dest.writeString(gender);
        dest.writeString(address);
        dest.writeString(allergies);
        dest.writeString(profilepic);
        dest.writeString(aadhaarId);
        dest.writeString(joiningDate);
        dest.writeString(aditionalNotes);
        dest.writeTypedList(programs);
        dest.writeTypedList(parents);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A parent of the child. nativePic is a newly picked local picture not yet uploaded.
     */
    public static class Parents implements Parcelable {

        /**
         * _id has a getter but no setter, so it keeps the value from JSON or the parcel while the
         * other fields are edited.
         */
        @SerializedName("_id")
        @Expose
        private String _id;
        @SerializedName("firstname")
        @Expose
        private String firstname;
        @SerializedName("lastname")
        @Expose
        private String lastname;
        @SerializedName("relation")
        @Expose
        private String relation;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("mobile")
        @Expose
        private String mobile;
        @SerializedName("countryCode")
        @Expose
        private String countryCode;
        @SerializedName("country")
        @Expose
        private String country;
        @SerializedName("country_name_code")
        @Expose
        private String country_name_code;
        @SerializedName("password")
        @Expose
        private String password;
        @SerializedName("profilepic")
        @Expose
        private String profilepic;
        /**
         * No Gson annotations: a Gson that requires Expose skips it and a default one maps it as
         * "nativePic"; either way the parcel keeps it, as the last field.
         */
        private String nativePic;

        /**
         * Lets code build a parent from scratch and fill it in through the setters; _id then stays
         * null.
         */
        public Parents() {
        }

        /**
         * Reads all twelve fields in the order writeToParcel writes them, with nativePic last.
         */
        protected Parents(Parcel in) {
            _id = in.readString();
            firstname = in.readString();
            lastname = in.readString();
            relation = in.readString();
            email = in.readString();
            mobile = in.readString();
            countryCode = in.readString();
            country = in.readString();
            country_name_code = in.readString();
            password = in.readString();
            profilepic = in.readString();
            nativePic = in.readString();
        }

        /**
         * Used by ChiledModel's parcel constructor to rebuild each entry of parents.
         */
        public static final Creator<Parents> CREATOR = new Creator<Parents>() {
            @Override
            public Parents createFromParcel(Parcel in) {
                return new Parents(in);
            }

            @Override
            public Parents[] newArray(int size) {
                return new Parents[size];
            }
        };

        public String get_id() {
            return _id;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getRelation() {
            return relation;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getCountry() {
            return country;
        }

        public String getCountry_name_code() {
            return country_name_code;
        }

        public String getPassword() {
            return password;
        }

        public String getProfilepic() {
            return profilepic;
        }

        public String getNativePic() {
            return nativePic;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public void setLastname(String lastname) {
            this.lastname = lastname;
        }

        public void setRelation(String relation) {
            this.relation = relation;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setCountry_name_code(String country_name_code) {
            this.country_name_code = country_name_code;
        }

        public void setProfilepic(String profilepic) {
            this.profilepic = profilepic;
        }

        /**
         * Separate from setProfilepic, so both values can be held at once.
         */
        public void setNativePic(String nativePic) {
            this.nativePic = nativePic;
        }

        /**
         * Must match the Parcel constructor field for field; adding a field here alone would break
         * every later read.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(firstname);
            dest.writeString(lastname);
            dest.writeString(relation);
            dest.writeString(email);
            dest.writeString(mobile);
            dest.writeString(countryCode);
            dest.writeString(country);
            dest.writeString(country_name_code);
            dest.writeString(password);
            dest.writeString(profilepic);
            dest.writeString(nativePic);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * A program the child is enrolled in, with its timings and the child's attendance status there.
     */
    public static class Programs implements Parcelable {

        /**
         * Start and end times and updatedOn are kept as the JSON strings, with no parsing here.
         */
        @SerializedName("programname")
        @Expose
        private String programname;
        @SerializedName("starttime")
        @Expose
        private String starttime;
        @SerializedName("endtime")
        @Expose
        private String endtime;
        /**
         * Held as text; a JSON number fills it as its decimal string.
         */
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("updatedOn")
        @Expose
        private String updatedOn;

        /**
         * The no-arg constructor plus setters let code build a program entry field by field.
         */
        public Programs() {
        }

        /**
         * Five strings in writeToParcel's order: name, start, end, status, updatedOn.
         */
        protected Programs(Parcel in) {
            programname = in.readString();
            starttime = in.readString();
            endtime = in.readString();
            status = in.readString();
            updatedOn = in.readString();
        }

        /**
         * Used by ChiledModel's parcel constructor to rebuild programs.
         */
        public static final Creator<Programs> CREATOR = new Creator<Programs>() {
            @Override
            public Programs createFromParcel(Parcel in) {
                return new Programs(in);
            }

            @Override
            public Programs[] newArray(int size) {
                return new Programs[size];
            }
        };

        public String getProgramname() {
            return programname;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getStatus() {
            return status;
        }

        public String getUpdatedOn() {
            return updatedOn;
        }

        public void setProgramname(String programname) {
            this.programname = programname;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUpdatedOn(String updatedOn) {
            this.updatedOn = updatedOn;
        }

        /**
         * Same five fields in the same order as the Parcel constructor; Programs nests no list.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(programname);
            dest.writeString(starttime);
            dest.writeString(endtime);
            dest.writeString(status);
            dest.writeString(updatedOn);
        }

        /**
         * 0, since no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }
    }
}
