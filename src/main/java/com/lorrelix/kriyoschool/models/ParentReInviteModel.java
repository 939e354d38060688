/*
 * Holds one child and the parents to re-invite, as Gson fills it from the JSON keys in the
 * @SerializedName annotations. The outer class has a no-argument constructor and setters, so code
 * can also build or edit it. The nested Parents entries have only getters and are filled by Gson
 * alone. Unlike most models beside it, it does not implement Parcelable.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A child with the login details of its parents, for re-inviting them.
 */
public class ParentReInviteModel {

    @SerializedName("childid")
    @Expose
    private String childid;
    @SerializedName("childname")
    @Expose
    private String childname;
    @SerializedName("childprofile")
    @Expose
    private String childprofile;
    /**
     * Gson leaves this null when the JSON has no parents key, so callers must check it before they
     * iterate.
     */
    @SerializedName("parents")
    @Expose
    private List<Parents> parents;

    /**
     * An explicit no-argument constructor, so code can create an empty model and fill it through
     * the setters.
     */
    public ParentReInviteModel() {
    }

    public String getChildid() {
        return childid;
    }

    public String getChildname() {
        return childname;
    }

    public String getChildprofile() {
        return childprofile;
    }

    public List<Parents> getParents() {
        return parents;
    }

    public void setChildid(String childid) {
        this.childid = childid;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public void setChildprofile(String childprofile) {
        this.childprofile = childprofile;
    }

    /**
     * Stores the caller's list reference itself. Later changes to that list therefore show through
     * getParents.
     */
    public void setParents(List<Parents> parents) {
        this.parents = parents;
    }

    /**
     * A parent's login details. lastLogin is null until the parent has logged in.
     */
    public static class Parents {

        @SerializedName("parentname")
        @Expose
        private String parentname;
        @SerializedName("relation")
        @Expose
        private String relation;
        @SerializedName("mobile")
        @Expose
        private String mobile;
        /**
         * Kept apart from mobile as the server sends it; nothing here joins the code and the
         * number.
         */
        @SerializedName("countryCode")
        @Expose
        private String countryCode;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("password")
        @Expose
        private String password;
        @SerializedName("lastLogin")
        @Expose
        private String lastLogin;

        public String getParentname() {
            return parentname;
        }

        public String getRelation() {
            return relation;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }

        public String getLastLogin() {
            return lastLogin;
        }
    }
}
