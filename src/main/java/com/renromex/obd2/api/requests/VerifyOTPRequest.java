/*
 * Body for verifyOTP that echoes the phone used for sendOTP, the received code and a device id,
 * sent under the keys phone, code and device_id.
 */
package com.renromex.obd2.api.requests;

public class VerifyOTPRequest {
    private String phone;
    private String code;
    private String device_id;

    public VerifyOTPRequest(String phone, String code, String device_id) {
        this.phone = phone;
        this.code = code;
        this.device_id = device_id;
    }

    public String getCode() { return code; }
    public String getDeviceId() { return device_id; }
    public String getPhone() { return phone; }
    public void setCode(String code) { this.code = code; }
    public void setDeviceId(String device_id) { this.device_id = device_id; }
    public void setPhone(String phone) { this.phone = phone; }
}
