/*
 * Body for registerFCMToken; the public field names serve directly as the JSON keys.
 */
package com.renromex.obd2.api.requests;

public class FCMTokenRequest {
    public String fcm_token;
    public String device_id;

    public FCMTokenRequest(String fcmToken, String deviceId) {
        this.fcm_token = fcmToken;
        this.device_id = deviceId;
    }
}
