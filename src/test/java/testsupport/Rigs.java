package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.bluetooth.obd.ObdManager;
import app.diagnostics.LogBuffer;
import app.diagnostics.ObdLogger;
import app.diagnostics.SensorCache;
import car.diag.db.RenroMexDatabase;
import car.diag.db.TripManager;
import obd.RetrofitClient;
import obd.connection.ConnectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import standin.backend.BackendServer;
import standin.elm.Elm327Adapter;

/**
 * Test glue between the app under Robolectric and the stand-ins in stubs/. Robolectric gives each
 * test fresh app data but keeps static fields, so {@link #resetApp()} drops the app's singletons.
 */
public final class Rigs {
    public static final String ADAPTER_ADDRESS = "00:1D:A5:68:98:8B";

    private Rigs() {}

    /** Call in @Before: the app's process-wide singletons start anew, as in a new process. */
    public static void resetApp() {
        if (ObdManager.instance != null) ObdManager.instance.disconnect();
        if (ConnectionManager.instance != null) ConnectionManager.instance.stopDataCollection();
        if (RenroMexDatabase.instance != null) RenroMexDatabase.instance.close();
        ObdManager.instance = null;
        ConnectionManager.instance = null;
        RenroMexDatabase.instance = null;
        TripManager.instance = null;
        ObdLogger.instance = null;
        LogBuffer.instance = null;
        SensorCache.clearAll();
        ObdLogger.entries.clear();
        forgetFileProviderRoots();
        RetrofitClient.r = null;
        RetrofitClient.appContext = RuntimeEnvironment.getApplication();
    }

    /**
     * androidx FileProvider keeps each authority's roots (the app's file directories) in a static
     * cache, while Robolectric gives every test new directories: call before and after a test
     * that shares files, or a later test's files lie outside the cached roots.
     */
    public static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            synchronized (cache.get(null)) {
                ((java.util.Map<?, ?>) cache.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and its clock) along with real time until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Starts the stand-in backend on a free loopback port and points the app's setting at it. */
    public static BackendServer startBackend() throws java.io.IOException {
        BackendServer server = new BackendServer(0).start();
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).edit()
                .putString("api_base_url", server.baseUrl()).commit();
        RetrofitClient.r = null;
        return server;
    }

    /**
     * A vehicle stored as vehicle setup stores it (protocol: its saved protocol command, or null),
     * made the active one, with the first-run setup marked done. Returns its id.
     */
    public static long addActiveVehicle(String make, String model, int year, String protocol) {
        Application app = RuntimeEnvironment.getApplication();
        RenroMexDatabase db = RenroMexDatabase.getInstance(app);
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("custom_name", make + " " + model);
        v.put("make", make);
        v.put("model", model);
        v.put("year", year);
        v.put("mileage", 120000);
        v.put("protocol", protocol);
        long id = db.getWritableDatabase().insert("vehicle_profile", null, v);
        db.setActiveVehicle(id);
        app.getSharedPreferences("vehicle_profile", 0).edit().putBoolean("profile_completed", true).commit();
        return id;
    }

    /**
     * The ELM327 stand-in bonded to the phone as "OBDII", with the Bluetooth permissions granted
     * and Bluetooth on. Once the app opens its RFCOMM socket, the stand-in is attached to that
     * socket's two pipes (again for each new socket), as a device would be.
     */
    public static final class Adapter {
        public final BluetoothDevice device;
        public volatile Elm327Adapter elm;
        private volatile boolean watching = true;
        private final Thread watcher;
        /** Set before the app connects to change the car the stand-in simulates. */
        public volatile boolean ecuResponding = true;

        public Adapter() {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            BluetoothAdapter bt = app.getSystemService(BluetoothManager.class).getAdapter();
            shadowOf(bt).setEnabled(true);
            device = bt.getRemoteDevice(ADAPTER_ADDRESS);
            shadowOf(device).setName("OBDII");
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            shadowOf(bt).setBondedDevices(Collections.singleton(device));
            watcher = new Thread(this::watch, "adapter-rig");
            watcher.setDaemon(true);
            watcher.start();
        }

        private void watch() {
            BluetoothSocket attached = null;
            while (watching) {
                ObdManager manager = ObdManager.instance;
                BluetoothSocket socket = manager != null ? manager.socket : null;
                if (socket != null && socket != attached) {
                    try {
                        ShadowBluetoothSocket shadow = shadowOf(socket);
                        Elm327Adapter next = new Elm327Adapter(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
                        next.ecuResponding = ecuResponding;
                        if (elm != null) elm.stop();
                        elm = next;
                        next.start();
                        attached = socket;
                    } catch (RuntimeException e) {
                        // the socket is not ready yet; try again
                    }
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        public void stop() {
            watching = false;
            if (elm != null) elm.stop();
        }
    }
}
