/*
 * Finishes a manual protocol test on the UI thread. On success it stores the tested value for the
 * active vehicle, closes the progress dialog, marks the link ready, starts data collection and
 * refreshes the health score if the dashboard is showing. On failure it closes the dialog, warns,
 * and reopens the protocol list with the same text and choices.
 */
package app.activity;

import app.account.DashboardFragment;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renromex.obd2.MainActivity;
import com.renromex.obd2.R;
import com.renromex.obd2.models.VehicleProfile;

import car.diag.db.RenroMexDatabase;
import app.diagnostics.LogBuffer;

import java.util.List;

public final class ConnectResultTask implements Runnable {

    public final LogBuffer connection;
    public final boolean success;
    /**
     * The value that was tested; on success it is saved as the vehicle's protocol.
     */
    public final String address;
    /**
     * Text passed back to the protocol list on failure; it is not the tested value.
     */
    public final String protocol;
    /**
     * Choices shown again by the protocol list when the test fails.
     */
    public final List results;
    public ConnectResultTask(LogBuffer connection, boolean success, String address, String protocol, List results) {
        this.connection = connection;
        this.success = success;
        this.address = address;
        this.protocol = protocol;
        this.results = results;
    }
    @Override
    public final void run() {
        MainActivity activity = (MainActivity) this.connection.activity;
        if (this.success) {
            RenroMexDatabase instance = RenroMexDatabase.getInstance(activity);
            VehicleProfile activeVehicle = instance.getActiveVehicle();
            // Without an active vehicle the protocol is not saved, but the connection still
            // proceeds.
            if (activeVehicle != null) {
                instance.saveVehicleProtocol(activeVehicle.getId(), this.address);
            }
            MainActivity.dismissProgressDialog(activity);
            // The link answers on the chosen protocol: polling starts as after an automatic connect.
            activity.connectionManager.obdReady = true;
            activity.connectionManager.startDataCollection();
            Toast.makeText(activity, "اتصال با موفقیت برقرار شد!", Toast.LENGTH_SHORT).show();
            // The health score is refreshed only when the fragment container currently holds the
            // dashboard.
            Fragment fragment = activity.fragmentManager.findFragmentById(R.id.fragment_container);
            if (fragment instanceof DashboardFragment) {
                ((DashboardFragment) fragment).updateHealthScore();
                return;
            }
            return;
        }
        MainActivity.dismissProgressDialog(activity);
        Toast.makeText(activity, "اتصال با این پروتکل هم موفق نبود. پروتکل دیگری را امتحان کنید.", Toast.LENGTH_LONG).show();
        MainActivity.showProtocolSelection(activity, this.protocol, this.results);
    }
}
