/*
 * A plain holder for one person's login details, filled field by field through its setters and
 * read back through its getters. It has no JSON annotations and no Parcel support, so it is passed
 * around only as an object. Every field starts null after the no-argument constructor, which is
 * the only constructor.
 */
package com.lorrelix.kriyoschool.models;

/**
 * A staff member or driver with login details, for re-inviting. role is "Staff" or "Driver";
 * lastLogin is null until the person has logged in.
 */
public class StaffReinviteModel {

    private String firstName;
    private String role;
    private String mobile;
    private String countryCode;
    private String email;
    private String password;
    private String profilePic;
    /**
     * Stays null until setLastLogin is called; the class itself does no parsing or checking of any
     * of its strings.
     */
    private String lastLogin;

    public StaffReinviteModel() {
    }

    public String getFirstName() {
        return firstName;
    }

    public String getRole() {
        return role;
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

    public String getProfilePic() {
        return profilePic;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }
}
