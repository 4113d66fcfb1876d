package diagnostics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renromex.obd2.api.requests.ConnectionLogRequest;
import com.renromex.obd2.models.VehicleProfile;

/**
 * Builds the body of POST v1/connection/log.php for one connection attempt.
 */
public abstract class ConnectionLogBuilder {

    /**
     * vehicle may be null (no active vehicle); protocol and ecuType are null for a failed attempt,
     * error is null for a successful one.
     */
    public static ConnectionLogRequest build(Context context, VehicleProfile vehicle, String protocol, String ecuType,
                                             String adapterName, String adapterAddress, boolean success, String error) {
        ConnectionLogRequest request = new ConnectionLogRequest();
        request.connectionSuccess = success;
        request.failureReason = error;
        request.obdProtocol = protocol;
        request.ecuType = ecuType;
        if (vehicle != null) {
            request.vehicleMake = vehicle.getMake();
            request.vehicleModel = vehicle.getModel();
            request.vehicleYear = vehicle.getYear();
            request.vehicleEngine = vehicle.getEngine();
            request.vehicleTransmission = vehicle.getTransmission();
        }
        request.btDeviceName = adapterName;
        request.btDeviceAddress = adapterAddress;
        request.androidVersion = Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
        try {
            request.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            request.appVersion = null;
        }
        return request;
    }
}
