/*
 * Body for sendOTP: a phone number plus an optional app hash sent under the key app_hash.
 */
package com.renromex.obd2.api.requests;

import com.google.gson.annotations.SerializedName;

public class OTPRequest {
    private String phone;

    @SerializedName("app_hash")
    private String appHash;

    public OTPRequest(String phone, String appHash) {
        this.phone = phone;
        this.appHash = appHash;
    }

    public String getAppHash() {
        return appHash;
    }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    /**
     * Leaves appHash null, so Gson leaves app_hash out of the JSON.
     */
    public OTPRequest(String phone) { this.phone = phone; }
}
