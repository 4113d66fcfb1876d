/*
 * Body for startChat that links a chat to a log id, the vehicle data and the user's symptom text,
 * with the JSON keys set by the annotations.
 */
package com.renromex.obd2.api.requests;

import com.renromex.obd2.models.VehicleDataPayload;
import com.google.gson.annotations.SerializedName;

/**
 * Backend: POST v1/ai/chat-start.php
 * Body JSON:
 * {
 *   "log_id": 123,
 *   "vehicle_data": {...},
 *   "user_symptoms": "..."
 * }
 */
public class StartChatRequest {

    @SerializedName("log_id")
    public int logId;

    /**
     * Gson writes this as a nested object built from VehicleDataPayload's own fields, and leaves
     * it out when it is null.
     */
    @SerializedName("vehicle_data")
    public VehicleDataPayload vehicleData;

    @SerializedName("user_symptoms")
    public String userSymptoms;

    public StartChatRequest(int logId, VehicleDataPayload vehicleData, String userSymptoms) {
        this.logId = logId;
        this.vehicleData = vehicleData;
        this.userSymptoms = userSymptoms;
    }
}
