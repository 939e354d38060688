package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A referred school whose reward can be claimed, with the admins who can be reminded.
 * school holds the name first, then the address after a comma.
 */
public class ClaimItemModel {

    @SerializedName("school")
    @Expose
    private String school;
    /**
     * If the key is missing from the JSON, claim keeps its default of 0 and claimed keeps false.
     */
    @SerializedName("claim")
    @Expose
    private int claim;
    @SerializedName("claimed")
    @Expose
    private boolean claimed;
    /**
     * Null, not empty, when the JSON has no admins key, so check it before iterating.
     */
    @SerializedName("admins")
    @Expose
    private List<Admins> admins;

    public String getSchool() {
        return school;
    }

    public int getClaim() {
        return claim;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public List<Admins> getAdmins() {
        return admins;
    }

    /**
     * An admin of the referred school.
     */
    public static class Admins {

        /**
         * No setters here. An admin is filled only from JSON, and any missing key leaves its field
         * null.
         */
        @SerializedName("firstname")
        @Expose
        private String firstname;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("mobile")
        @Expose
        private String mobile;
        @SerializedName("countryCode")
        @Expose
        private String countryCode;

        public String getFirstname() {
            return firstname;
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
    }
}
