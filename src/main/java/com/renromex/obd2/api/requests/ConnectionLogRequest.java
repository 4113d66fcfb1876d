/*
 * Body for logConnectionAttempt, built by assigning the public fields directly because no
 * constructor is declared; each field is mapped to a snake_case key.
 */
package com.renromex.obd2.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * ConnectionLog Request - body of POST v1/connection/log.php
 */
public class ConnectionLogRequest {

    /**
     * As a primitive it is always serialized and is false when never assigned, whereas a null
     * failureReason is dropped.
     */
    @SerializedName("connection_success")
    public boolean connectionSuccess;

    @SerializedName("failure_reason")
    public String failureReason;

    @SerializedName("obd_protocol")
    public String obdProtocol;

    @SerializedName("vehicle_make")
    public String vehicleMake;

    @SerializedName("vehicle_model")
    public String vehicleModel;

    /**
     * An int, so a year that was never set is sent as 0 rather than left out like a null string
     * field.
     */
    @SerializedName("vehicle_year")
    public int vehicleYear;

    @SerializedName("vehicle_engine")
    public String vehicleEngine;

    @SerializedName("vehicle_transmission")
    public String vehicleTransmission;

    @SerializedName("ecu_type")
    public String ecuType;

    @SerializedName("bt_device_name")
    public String btDeviceName;

    @SerializedName("bt_device_address")
    public String btDeviceAddress;

    @SerializedName("android_version")
    public String androidVersion;

    @SerializedName("app_version")
    public String appVersion;
}
