/*
 * Holds the shipping details sent as a request body. Gson reads the private fields, so full_name
 * and postal_code are renamed by @SerializedName and the other fields go out under their own
 * names.
 */
package com.renromex.obd2.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of v1/device/submit-shipping.php: full_name, phone, province, city, postal_code, address.
 */
public class ShippingInfoRequest {
    /**
     * Without this annotation Gson would write the key as fullName.
     */
    @SerializedName("full_name")
    private String fullName;
    private String phone;
    private String province;
    private String city;
    @SerializedName("postal_code")
    private String postalCode;
    private String address;

    /**
     * Values are stored as given, with no trimming or checks, and there are no setters, so a
     * request can't change after it is built.
     */
    public ShippingInfoRequest(String fullName, String phone, String province, String city,
                               String postalCode, String address) {
        this.fullName = fullName;
        this.phone = phone;
        this.province = province;
        this.city = city;
        this.postalCode = postalCode;
        this.address = address;
    }

    public String getFullName() { return fullName; }
    public String getPhone() { return phone; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getPostalCode() { return postalCode; }
    public String getAddress() { return address; }
}
