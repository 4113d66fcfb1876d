/*
 * Runnable whose mode field chooses between short UI updates and the full adapter startup. The
 * startup, mode 2, resets and configures the adapter and then picks a protocol: first the
 * vehicle's saved one, then catalog entries for its model, then auto-detect. On success it detects
 * the ECU, loads PIDs, marks the manager ready, uploads a success record and starts collection. On
 * failure it asks for a manual choice. The UI modes read the activity from the manager's
 * activityRef and do nothing when it is null. The worker shows progress by posting new instances
 * of this class to mainHandler.
 */
package obd.connection;

import com.renromex.obd2.R;
import app.activity.ActionTask;
import app.account.DashboardFragment;
import app.diagnostics.AuthHelper;
import diagnostics.ConnectionLogBuilder;
import app.diagnostics.ProtocolCatalog;
import app.diagnostics.ProtocolOption;
import app.runnables.BannerCallback;
import app.runnables.TaggedRunnable;
import car.diag.db.RenroMexDatabase;
import com.renromex.obd2.MainActivity;
import com.renromex.obd2.api.requests.ConnectionLogRequest;
import com.renromex.obd2.models.VehicleProfile;
import obd.RetrofitClient;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ConnectionTask implements Runnable {
    // mode: 0 failure toast, 2 OBD2 initialization, 3 connected, otherwise progress message
    public final int mode;
    public final ConnectionManager manager;
    public final String message;

    /**
     * Modes 0, 1, 3 and the default touch views and are posted to the main thread, while
     * ConnectionListener.onConnected runs mode 2 on its own thread.
     */
    public ConnectionTask(ConnectionManager connectionManager, String str, int i) {
        this.mode = i;
        this.manager = connectionManager;
        this.message = str;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The progress dialog is dismissed before the long toast is shown.
                ConnectionManager manager = this.manager;
                if (manager.activityRef != null) {
                    Object obj = manager.activityRef.value;
                    MainActivity.dismissProgressDialog((MainActivity) obj);
                    Toast.makeText((MainActivity) obj, this.message, Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            case 1:
                // postMessage uses this mode to change the dialog's text.
                ConnectionManager manager2 = this.manager;
                if (manager2.activityRef != null) {
                    MainActivity.updateDialogMessage((MainActivity) manager2.activityRef.value, this.message);
                    return;
                }
                return;
            case 2:
                String deviceName = this.message;
                ConnectionManager connectionManager = this.manager;
                RenroMexDatabase renroMexDatabase = connectionManager.database;
                Handler handler = connectionManager.mainHandler;
                try {
                    // One second passes after onConnected before the first command reaches the new
                    // link.
                    Thread.sleep(1000L);
                    handler.post(new ConnectionTask(connectionManager, "در حال آماده\u200cسازی...", 4));
                    // ATZ resets the adapter and gets the longest pause. ATE0, ATL0, ATH0 and ATS0
                    // turn off echo, linefeeds, headers and spaces, and ATST62 sets the reply
                    // timeout. Their replies are ignored, so a failure here shows up only in the
                    // protocol tests below.
                    connectionManager.sendCommand("ATZ");
                    Thread.sleep(1500L);
                    connectionManager.sendCommand("ATE0");
                    Thread.sleep(500L);
                    connectionManager.sendCommand("ATL0");
                    Thread.sleep(300L);
                    connectionManager.sendCommand("ATH0");
                    Thread.sleep(300L);
                    connectionManager.sendCommand("ATS0");
                    Thread.sleep(200L);
                    connectionManager.sendCommand("ATST62");
                    Thread.sleep(300L);
                    handler.post(new ConnectionTask(connectionManager, "انتخاب پروتکل...", 4));
                    VehicleProfile activeVehicle = renroMexDatabase.getActiveVehicle();
                    // This list stays empty unless the model lookup runs, and that decides below
                    // whether the dialog gets this list or the defaults.
                    List list = new ArrayList();
                    boolean success = false;
                    // With no active vehicle, both vehicle-specific steps are skipped and
                    // auto-detect is tried directly.
                    if (activeVehicle != null) {
                        String savedProtocol = activeVehicle.getProtocol();
                        String model = activeVehicle.getModel();
                        // The saved protocol goes first. When it works it is not written again.
                        if (savedProtocol != null && !savedProtocol.isEmpty()) {
                            Log.d("ConnectionManager", "Trying saved protocol: " + savedProtocol);
                            success = connectionManager.testProtocol(savedProtocol);
                            if (success) {
                                Log.d("ConnectionManager", "✓ Connected with saved protocol");
                            }
                        }
                        // Catalog entries for the model are tried in list order, but only when the
                        // saved protocol is missing or failed.
                        if (!success && model != null && !model.isEmpty()) {
                            list = ProtocolCatalog.findProtocols(model);
                            Iterator it = list.iterator();
                            while (it.hasNext()) {
                                ProtocolOption protocolOption = (ProtocolOption) it.next();
                                String command = protocolOption.id;
                                String label = protocolOption.name;
                                // ATSP0 is auto-detect, which has its own step below, so it is
                                // skipped here.
                                if (!command.equals("ATSP0")) {
                                    Log.d("ConnectionManager", "Trying " + label + " (" + command + ") for " + model);
                                    success = connectionManager.testProtocol(command);
                                    if (success) {
                                        // The first catalog protocol that works is stored on the
                                        // vehicle, so the next connection tries it first.
                                        renroMexDatabase.saveVehicleProtocol(activeVehicle.getId(), command);
                                        Log.d("ConnectionManager", "✓ Connected with " + label);
                                        break;
                                    }
                                    Log.d("ConnectionManager", "✗ " + label + " failed");
                                }
                            }
                        }
                    }
                    if (!success) {
                        Log.d("ConnectionManager", "All vehicle-specific protocols failed, trying ATSP0 auto-detect");
                        // ATSP0 lets the adapter search for a protocol itself, and 1.5 s pass
                        // before the 0100 check. Unlike testProtocol, only a reply containing "41
                        // 00" or "4100" counts here.
                        connectionManager.sendCommand("ATSP0");
                        Thread.sleep(1500L);
                        String sendCommand = connectionManager.sendCommand("0100");
                        // ATS0 turned spaces off during init, so the reply reads "4100...".
                        if (sendCommand != null && (sendCommand.contains("41 00") || sendCommand.contains("4100"))) {
                            Log.d("ConnectionManager", "✓ Connected with ATSP0 auto-detect");
                            success = true;
                        } else {
                            Log.w("ConnectionManager", "✗ ATSP0 auto-detect also failed");
                        }
                    }
                    // Order matters here. The success record is built after detectProtocol so it
                    // carries the detected names, and obdReady is set before startDataCollection.
                    if (success) {
                        connectionManager.mainHandler.post(new ConnectionTask(connectionManager, "شناسایی ECU...", 4));
                        connectionManager.detectProtocol();
                        Thread.sleep(300L);
                        connectionManager.mainHandler.post(new ConnectionTask(connectionManager, "اسکن PIDs...", 4));
                        connectionManager.loadDefaultPids();
                        connectionManager.obdReady = true;
                        Log.d("ConnectionManager", "OBD2 initialization complete");
                        VehicleProfile activeVehicle2 = RenroMexDatabase.getInstance(connectionManager.context).getActiveVehicle();
                        Context context = connectionManager.context;
                        ConnectionLogRequest build = ConnectionLogBuilder.build(context, activeVehicle2, connectionManager.protocolName, connectionManager.ecuType, connectionManager.adapterName, connectionManager.adapterAddress, true, null);
                        String token = AuthHelper.getAuthToken(context);
                        String auth = token != null && !token.isEmpty() ? "Bearer ".concat(token) : "";
                        RetrofitClient.createApi().logConnectionAttempt(auth, build).enqueue(new BannerCallback(context, build, 20));
                        // The connected message with the device name is posted before collection
                        // starts.
                        handler.post(new ConnectionTask(connectionManager, deviceName, 3));
                        connectionManager.startDataCollection();
                        return;
                    }
                    Log.e("ConnectionManager", "All protocols failed, showing manual selection dialog");
                    // Every attempt failed. ActionTask mode 6 gets the model and either the
                    // model's catalog list or, when that is empty, the default protocols, so the
                    // user can choose one.
                    String vehicleModel = activeVehicle != null ? activeVehicle.getModel() : null;
                    List defaultProtocols = list.isEmpty() ? ProtocolCatalog.getDefaultProtocols() : list;
                    handler.post(new ActionTask(connectionManager, vehicleModel, defaultProtocols, 6));
                    return;
                } catch (Exception e) {
                    Log.e("ConnectionManager", "OBD2 initialization failed", e);
                    handler.post(new TaggedRunnable(connectionManager, e, 17));
                    return;
                }
            case 3:
                ConnectionManager manager3 = this.manager;
                if (manager3.activityRef != null) {
                    Object obj3 = manager3.activityRef.value;
                    MainActivity.dismissProgressDialog((MainActivity) obj3);
                    // After the dialog is closed and the short toast names the device, the health
                    // score is refreshed only if a DashboardFragment is the one shown in the
                    // container.
                    Toast.makeText((MainActivity) obj3, "اتصال به " + this.message + " برقرار شد", Toast.LENGTH_SHORT).show();
                    Fragment findFragmentById = ((MainActivity) obj3).fragmentManager.findFragmentById(R.id.fragment_container);
                    if (findFragmentById instanceof DashboardFragment) {
                        ((DashboardFragment) findFragmentById).updateHealthScore();
                    }
                    MainActivity.updateDialogMessage((MainActivity) manager3.activityRef.value, "آماده است!");
                }
                return;
            default:
                // Mode 4, which is used for the startup progress steps, lands here and updates the
                // dialog text the same way mode 1 does.
                ConnectionManager manager4 = this.manager;
                if (manager4.activityRef != null) {
                    MainActivity.updateDialogMessage((MainActivity) manager4.activityRef.value, this.message);
                    return;
                }
                return;
        }
    }
}
