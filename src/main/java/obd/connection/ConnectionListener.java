/*
 * Receives the Bluetooth adapter's connection events and raw text for a ConnectionManager, and
 * turns them into manager state, user messages and background work. Raw chunks are joined in the
 * manager's responseBuffer until a '>' arrives, and then the whole reply goes into its bounded
 * queue. A successful connect starts the foreground service, puts the data callback back on the
 * adapter and launches the startup thread. A lost connection clears cached sensor values, marks
 * the manager not ready and stops that service, while a failed connect posts a toast and uploads a
 * failure record.
 */
package obd.connection;

import app.bluetooth.obd.LogListener;
import app.bluetooth.obd.ObdManager;
import app.diagnostics.AuthHelper;
import diagnostics.ConnectionLogBuilder;
import app.diagnostics.SensorCache;
import app.runnables.BannerCallback;
import car.diag.db.RenroMexDatabase;
import com.renromex.obd2.api.requests.ConnectionLogRequest;
import com.renromex.obd2.models.VehicleProfile;
import com.renromex.obd2.services.OBDForegroundService;
import obd.RetrofitClient;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The ConnectionManager's handler of connection events and of the adapter's raw data.
 */
public final class ConnectionListener implements LogListener, app.bluetooth.obd.ConnectionListener {
    /**
     * The manager whose context, adapter, buffer and flags every callback reads or changes.
     */
    public final ConnectionManager manager;

    public ConnectionListener(ConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnectFailed(String message) {
        Log.e("ConnectionManager", "Connection failed: " + message);
        ConnectionManager manager = this.manager;
        manager.postToast("اتصال ناموفق بود: " + message);

        // The failure record has no protocol or ECU (both null) and false for success, and the
        // adapter's message is the reason.
        VehicleProfile vehicle = RenroMexDatabase.getInstance(manager.context).getActiveVehicle();
        Context context = manager.context;
        ConnectionLogRequest connectionLog = ConnectionLogBuilder.build(
                context, vehicle,
                null, null,
                manager.adapterName, manager.adapterAddress,
                false, message
        );

        String token = AuthHelper.getAuthToken(context);
        // Without a stored token the header is sent as an empty string rather than left out.
        String auth = token != null && !token.isEmpty() ? "Bearer ".concat(token) : "";
        // The upload is enqueued asynchronously, so a slow or failing server does not hold up this
        // callback.
        RetrofitClient.createApi().logConnectionAttempt(auth, connectionLog).enqueue(
                new BannerCallback(context, connectionLog, 20)
        );
    }

    public void onPairingFailed(String status) {
        Log.e("ConnectionManager", "Pairing failed: " + status);
        manager.postToast("جفت\u200cشدن ناموفق: " + status);
    }

    @Override
    public void onDataReceived(String data) {
        Log.v("ConnectionManager", "OBD2 Data: " + data);

        ConnectionManager manager = this.manager;
        BannerCallback buffer = manager.responseBuffer;

        // Null chunks are ignored. Each other chunk is appended, and a chunk holding a '>' (the
        // adapter's ready prompt) ends the reply. Example: "41 0C 1A" then "F8\r>" queues "41 0C
        // 1AF8\r>" as one entry and empties the builder.
        if (data != null) {
            // Locking the builder makes the append and the read-then-reset below one step for any
            // thread using the same buffer.
            synchronized (buffer.buffer) {
                ((StringBuilder) buffer.buffer).append(data);
                if (data.contains(">")) {
                    // The whole builder is taken, so any text after the '>' in the same chunk
                    // becomes part of this reply too.
                    String complete = ((StringBuilder) buffer.buffer).toString();
                    ((StringBuilder) buffer.buffer).setLength(0);

                    // offer waits at most 100 ms for room in the 10-slot queue that
                    // ConnectionManager creates.
                    try {
                        ((ArrayBlockingQueue<String>) buffer.responseQueue).offer(
                                complete, 100, TimeUnit.MILLISECONDS
                        );
                        // Only the first 50 characters of the reply are logged.
                        Log.d("OBD2CommandQueue", "Complete response queued: " +
                                complete.substring(0, Math.min(50, complete.length())));
                    } catch (InterruptedException e) {
                        Log.e("OBD2CommandQueue", "Failed to queue response", e);
                    }
                }
            }
        }
    }

    @Override
    public void onConnectionLost() {
        Log.w("ConnectionManager", "Connection lost");
        SensorCache.clearAll();

        // With obdReady false, resumePolling will not restart collection until a new startup sets
        // the flag again.
        manager.obdReady = false;
        Context context = manager.context;
        Intent intent = new Intent(context, OBDForegroundService.class)
                .setAction("obd.ACTION_STOP");
        context.startService(intent);
        manager.postToast("اتصال قطع شد");
    }

    @Override
    public void onCommandSent(String message) {
        Log.v("ConnectionManager", "Sent: " + message);
    }

    @Override
    public void onConnected(String deviceName) {
        Log.d("ConnectionManager", "Bluetooth connected to: " + deviceName);

        ConnectionManager manager = this.manager;
        manager.postMessage("متصل شد! در حال راه\u200cاندازی OBD2...");

        Context context = manager.context;
        Intent intent = new Intent(context, OBDForegroundService.class);
        intent.setAction("obd.ACTION_START");
        // From API 26 on, a service started this way must go through startForegroundService, so
        // only older versions use plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            androidx.core.content.ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }

        ObdManager obdAdapter = manager.obdAdapter;
        // A screen may have put its own log listener on the adapter. Without dataCallback back in
        // place, replies on the new link would not reach responseBuffer, and the startup commands
        // depend on those replies.
        obdAdapter.logListener = manager.dataCallback;
        Log.d("ConnectionManager", "✓ Data callback re-registered for new connection");

        // Startup runs ConnectionTask mode 2 on its own thread. It sleeps and waits for replies
        // for several seconds, and those replies arrive through onDataReceived.
        Thread initThread = new Thread(
                new ConnectionTask(manager, deviceName, 2)
        );
        initThread.start();
    }
}
