/*
 * Describes one payment gateway entry from JSON: an internal name, a display name, a key_id and
 * key_secret pair, and an _id. Each is stored as a string with its own getter and setter. Nothing
 * here checks or combines the values, so a key missing from the JSON leaves its field null.
 */
package com.lorrelix.kriyoschool.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentGateWaysModel {
    @SerializedName("gatewayName")
    @Expose
    private String gatewayName;
    @SerializedName("gatewayDisplayName")
    @Expose
    private String gatewayDisplayName;
    /**
     * The snake_case field names copy the JSON keys. That is why the accessors are named
     * getKey_secret and getKey_id rather than in camel case.
     */
    @SerializedName("key_secret")
    @Expose
    private String key_secret;
    @SerializedName("key_id")
    @Expose
    private String key_id;
    @SerializedName("_id")
    @Expose
    private String _id;

    public String getGatewayDisplayName() {
        return gatewayDisplayName;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public String getKey_id() {
        return key_id;
    }

    public String getKey_secret() {
        return key_secret;
    }

    public String get_id() {
        return _id;
    }


    public void setGatewayDisplayName(String gatewayDisplayName) {
        this.gatewayDisplayName = gatewayDisplayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public void setKey_id(String key_id) {
        this.key_id = key_id;
    }

    public void setKey_secret(String key_secret) {
        this.key_secret = key_secret;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
