/*
 * Body for activateCode; Gson serializes the private fields under their own names, code and
 * device_id.
 */
package com.renromex.obd2.api.requests;

public class ActivationCodeRequest {
    private String code;
    private String device_id;

    /**
     * Both values are stored as given.
     */
    public ActivationCodeRequest(String code, String device_id) {
        this.code = code;
        this.device_id = device_id;
    }

    public String getCode() { return code; }
    public String getDeviceId() { return device_id; }
    public void setCode(String code) { this.code = code; }
    public void setDeviceId(String device_id) { this.device_id = device_id; }
}
