// Stand-in for the Freshchat SDK's chat user (com.freshchat.consumer.sdk), which is not served anywhere here.
package com.freshchat.consumer.sdk;

/**
 * Nothing sets externalId or restoreId, so their getters always give null, unlike the Freshchat
 * SDK, where identifying the user fills them in.
 */
public class FreshchatUser {
    private String firstName, lastName, email, phoneCountryCode, phone, externalId, restoreId;

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public FreshchatUser setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public FreshchatUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public FreshchatUser setPhone(String countryCode, String phone) {
        this.phoneCountryCode = countryCode;
        this.phone = phone;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getRestoreId() {
        return restoreId;
    }
}
