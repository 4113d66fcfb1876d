package diagnosis;

import com.renromex.obd2.models.VehicleDataPayload;
import com.google.gson.annotations.SerializedName;

/**
 * Body of DiagnosisAPI.sendDiagnosis: the vehicle data and the user's description of the problem,
 * under the same keys that v1/ai/chat-start.php takes.
 */
public class DiagnosisRequest {

    @SerializedName("vehicle_data")
    public VehicleDataPayload vehicleData;

    @SerializedName("user_symptoms")
    public String userSymptoms;

    public DiagnosisRequest(VehicleDataPayload vehicleData, String userSymptoms) {
        this.vehicleData = vehicleData;
        this.userSymptoms = userSymptoms;
    }
}
