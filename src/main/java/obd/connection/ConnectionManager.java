/*
 * Process-wide singleton that owns the OBD adapter link. It sends one command at a time and
 * returns its reply, tests and detects protocols, and starts or stops the collection thread.
 * Replies come in through the ConnectionListener in dataCallback, which fills responseBuffer, and
 * sendCommand holds commandLock so only one request waits at a time. ConnectionTask runs the
 * startup sequence on a worker thread, and it is also the Runnable that postToast and postMessage
 * post to the main looper to update the activity in activityRef. The flags obdReady and
 * pollingActive and the detected names are plain public fields that the listener, the startup task
 * and this class all write.
 */
package obd.connection;

import app.carousel.DispatchRunnable;
import app.runnables.BannerCallback;
import app.wrapper.TaggedHolder;
import app.bluetooth.obd.ObdManager;
import car.diag.db.RenroMexDatabase;
import util.LogFormatter;
import com.renromex.obd2.models.VehicleProfile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

public final class ConnectionManager {
    /**
     * Set only by getInstance and never cleared, so later calls get the first manager even when
     * they pass a different context.
     */
    public static ConnectionManager instance;

    public final Context context;
    public final ObdManager obdAdapter;
    public final Handler mainHandler;

    public final BannerCallback responseBuffer;
    public final Object commandLock = new Object();

    /**
     * Raw list of mode-01 PID request strings, refilled by loadDefaultPids during startup.
     */
    public final ArrayList pidList;
    public String protocolName = null;
    public String ecuType = null;
    public String adapterName = "";
    public String adapterAddress = "";
    /**
     * True only after startup has found a working protocol. onConnectionLost clears it, and
     * resumePolling requires it.
     */
    public boolean obdReady = false;
    /**
     * Guards against a second collection thread. It is set before that thread starts and cleared
     * by stopDataCollection.
     */
    public boolean pollingActive = false;
    public Thread collectionThread;

    public final RenroMexDatabase database;
    public final ConnectionListener dataCallback;
    /**
     * While this is null, every UI task posted through ConnectionTask does nothing.
     */
    public TaggedHolder activityRef;

    public ConnectionManager(Context context) {
        // The application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.obdAdapter = ObdManager.getInstance(context);
        this.mainHandler = new Handler(Looper.getMainLooper());
        BannerCallback buffer = new BannerCallback(21, false);
        // Holds up to 10 complete responses, filled by ConnectionListener.onDataReceived.
        buffer.responseQueue = new ArrayBlockingQueue<>(10);
        buffer.buffer = new StringBuilder();
        this.responseBuffer = buffer;
        this.pidList = new ArrayList<>();
        this.database = RenroMexDatabase.getInstance(context);

        this.dataCallback = new ConnectionListener(this);
        // Two listener instances, both bound to this manager. dataCallback is kept as the adapter's
        // log listener, so restoreDataCallback can reattach it after a screen swapped in its own.
        obdAdapter.connectionListener = new ConnectionListener(this);
        obdAdapter.logListener = dataCallback;
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot build two managers.
     */
    public static synchronized ConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionManager(context);
        }
        return instance;
    }

    public final void detectProtocol() {
        Context context = this.context;
        try {
            // ATDP asks the adapter to describe its current protocol. An empty or missing reply
            // leaves the fallback names.
            String response = sendCommand("ATDP");
            if (response == null || response.isEmpty()) {
                Log.w("ConnectionManager", "Failed to detect protocol");
                protocolName = "Unknown";
                ecuType = "Standard OBD-II";
                return;
            }

            String name;
            // protocolFamily sorts the reply into 1 to 6. Any other value throws, and the catch at
            // the end turns that into the fallback names.
            switch (com.bumptech.glide.ElmReplyHelper.protocolFamily(response)) {
                case 1:
                    name = "ISO 9141-2";
                    break;
                case 2:
                    name = "ISO 14230-4 KWP2000";
                    break;
                case 3:
                    name = "ISO 15765-4 CAN";
                    break;
                case 4:
                    name = "SAE J1850 PWM";
                    break;
                case 5:
                    name = "SAE J1850 VPW";
                    break;
                case 6:
                    name = "Unknown";
                    break;
                default:
                    throw null;
            }
            protocolName = name;
            Log.d("ConnectionManager", "Detected protocol: " + protocolName);

            VehicleProfile vehicle = RenroMexDatabase.getInstance(context).getActiveVehicle();
            // The ECU label depends on the active vehicle. With none, it uses year 2020, make
            // "Unknown" and an empty model, and a missing make or model is filled in the same way.
            int year;
            String make;
            String model;
            if (vehicle != null) {
                make = vehicle.getMake() != null ? vehicle.getMake() : "Unknown";
                model = vehicle.getModel() != null ? vehicle.getModel() : "";
                year = vehicle.getYear();
                Log.d("ConnectionManager", "Loaded vehicle from DB: " + make + " " + model + " (" + year + ")");
            } else {
                Log.w("ConnectionManager", "No active vehicle found in database, using defaults");
                year = 2020;
                make = "Unknown";
                model = "";
            }

            ecuType = LogFormatter.format(com.bumptech.glide.ElmReplyHelper.ecuTypeFor(year, make, model));
            Log.d("ConnectionManager", "Detected ECU: " + ecuType);

            // Saved with apply, so the disk write happens in the background and any failure is not
            // reported here.
            context.getSharedPreferences("vehicle_profile", Context.MODE_PRIVATE)
                    .edit()
                    .putString("detected_protocol", protocolName)
                    .putString("detected_ecu_type", ecuType)
                    .apply();
        } catch (Exception e) {
            // Any failure resets both fields to the fallback pair, even if protocolName was
            // already set above.
            Log.e("ConnectionManager", "Error detecting protocol", e);
            protocolName = "Unknown";
            ecuType = "Standard OBD-II";
        }
    }

    /** The ECU found by detectProtocol, or null before a connection was set up. */
    public final String getCurrentEcu() {
        return ecuType;
    }

    /** The protocol found by detectProtocol, or null before a connection was set up. */
    public final String getCurrentProtocol() {
        return protocolName;
    }

    /**
     * Before clearing trouble codes: polling stops and replies still queued are dropped, so the
     * clear command gets its own reply. The caller resumes polling afterwards.
     */
    public final void resetSession() {
        stopDataCollection();
        responseBuffer.clear();
    }

    /**
     * ConnectionTask mode 0 dismisses the progress dialog and shows a long toast. Posting to the
     * main looper lets Bluetooth and worker threads call this.
     */
    public final void postToast(String message) {
        mainHandler.post(new ConnectionTask(this, message, 0));
    }

    /**
     * ConnectionTask mode 1 replaces the progress dialog's text on the main thread.
     */
    public final void postMessage(String message) {
        mainHandler.post(new ConnectionTask(this, message, 1));
    }

    /**
     * For screens that attached their own log listener: putting dataCallback back sends replies to
     * responseBuffer again, which sendCommand relies on.
     */
    public final void restoreDataCallback() {
        ConnectionListener listener = this.dataCallback;
        obdAdapter.logListener = listener;
        Log.d("ConnectionManager", "✓ Data callback re-registered");
    }

    /**
     * Polling restarts only when startup has finished, the adapter reports a connection and no
     * thread is marked running.
     */
    public final void resumePolling() {
        if (obdReady && obdAdapter.connected && !pollingActive) {
            startDataCollection();
            Log.d("ConnectionManager", "✓ Background polling resumed");
        }
    }

    public final void loadDefaultPids() {
        ArrayList pidList = this.pidList;
        // Cleared first so repeated startups do not add duplicates. The three requests are engine
        // speed, vehicle speed and coolant temperature.
        pidList.clear();
        pidList.add("010C");
        pidList.add("010D");
        pidList.add("0105");
        Log.d("ConnectionManager", "Using hard-coded 3 PIDs for Live Data: RPM, Speed, Coolant");
        Log.d("ConnectionManager", "Total supported PIDs: " + pidList.size());
    }

    /**
     * Returns the adapter's reply to one command, or null on any exception, which callers treat as
     * failure.
     */
    public final String sendCommand(String command) {
        synchronized (commandLock) {
            try {
                // Pending input is flushed and 50 ms allowed for stray bytes before the buffer is
                // cleared. This keeps a late reply to an earlier command from being taken as this
                // command's answer.
                obdAdapter.flushInput();
                Thread.sleep(50L);
                responseBuffer.clear();
                obdAdapter.send(command);
                // The wait happens while commandLock is held, so a slow reply also delays every
                // other caller of sendCommand.
                String response = responseBuffer.awaitResponse();
                Log.d("ConnectionManager", "Command: " + command + " -> Response: " + response);
                return response;
            } catch (Exception e) {
                Log.e("ConnectionManager", "Error sending command: " + command, e);
                return null;
            }
        }
    }

    public final void startDataCollection() {
        if (pollingActive) {
            Log.w("ConnectionManager", "Data collection already running");
            return;
        }
        // The flag is set before the thread starts, so a later call returns early even if the
        // thread has not run yet.
        pollingActive = true;
        // DispatchRunnable in mode 13 runs the collection work with this manager.
        collectionThread = new Thread(new DispatchRunnable(13, this));
        collectionThread.start();
    }

    public final void stopDataCollection() {
        if (pollingActive) {
            // Clearing the flag and interrupting wakes the thread from any sleep. collectionThread
            // keeps its old reference until startDataCollection overwrites it.
            pollingActive = false;
            Thread thread = this.collectionThread;
            if (thread != null) {
                thread.interrupt();
            }
            Log.d("ConnectionManager", "✓ Stopped legacy data collection thread");
        }
    }

    /**
     * Sends one protocol command, such as a ProtocolCatalog id, and reports whether the ECU then
     * answers a 0100 request.
     */
    public final boolean testProtocol(String protocol) {
        try {
            Log.d("ConnectionManager", "Trying protocol: " + protocol);
            obdAdapter.flushInput();
            // The 300 ms pause after flushing lets leftover output arrive before the protocol
            // command is sent.
            Thread.sleep(300L);
            String response = sendCommand(protocol);
            // A reply containing ERROR in any letter case rejects the protocol, while other text
            // such as OK lets the test go on.
            if (response == null || response.toUpperCase().contains("ERROR")) {
                Log.w("ConnectionManager", "Protocol command failed: " + response);
                return false;
            }

            // One second gives the adapter time to switch protocols before the first real request.
            Thread.sleep(1000L);
            response = sendCommand("0100");
            if (response == null || response.isEmpty()) {
                Log.w("ConnectionManager", "✗ Protocol test failed with 0100: " + response);
                return false;
            }

            String upper = response.toUpperCase();
            // Example: "4100BE3EB811" passes the second test, "SEARCHING...\r41 00 BE" passes the
            // first, and "NO DATA" fails all three. The startsWith test looks at the very start of
            // the reply, so a leading "SEARCHING..." can pass only through the first two tests.
            boolean success = upper.contains("41 00") ||
                    upper.contains("4100") ||
                    (upper.startsWith("41") && !upper.contains("NO DATA") && !upper.contains("ERROR") && !upper.contains("BUS"));

            if (success) {
                Log.d("ConnectionManager", "✓ Protocol " + protocol + " works! Response: " + response);
                return true;
            }

            Log.w("ConnectionManager", "✗ Protocol test failed with 0100: " + response);
            return false;
        } catch (Exception e) {
            // An interruption during the sleeps also ends up here and reports the protocol as
            // failing.
            Log.e("ConnectionManager", "Error testing protocol", e);
            return false;
        }
    }
}
