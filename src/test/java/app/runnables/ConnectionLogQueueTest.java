/*
 * Checks that a failed connection's log is kept locally while the backend cannot be reached, and
 * is sent and removed the next time the dispatch step runs. The first connection fails on the
 * missing Bluetooth permission, which leaves one row in pending_connection_logs. Once a backend is
 * started, running DispatchRunnable must upload that row and empty the table.
 */
package app.runnables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.database.DatabaseUtils;

import com.google.gson.JsonObject;
import com.renromex.obd2.MainActivity;
import com.renromex.obd2.RenroMexApplication;

import app.carousel.DispatchRunnable;
import car.diag.db.RenroMexDatabase;
import standin.backend.BackendServer;
import testsupport.Rigs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionLogQueueTest {
    /**
     * Only the second, live backend is kept here, so tearDown stops it; the first one is stopped
     * at once.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        Rigs.resetApp();
    }

    @After
    public void tearDown() {
        // The null check covers a test that failed before the live server was started.
        if (server != null) server.stop();
    }

    @Test
    public void aFailedAttemptsLogIsQueuedWhileTheServerIsDownAndSentOnTheNextStart() throws Exception {
        Rigs.addActiveVehicle("Renault", "L90", 2015, "ATSP6");
        // Starting and then stopping a backend leaves its address in the settings with nothing
        // answering there.
        Rigs.startBackend().stop(); // the setting points at a server that is not there
        RenroMexApplication app = (RenroMexApplication) RuntimeEnvironment.getApplication();
        // Bonded, but the user has not granted the Bluetooth connect permission.
        BluetoothDevice device = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(Rigs.ADAPTER_ADDRESS);
        // The device is bonded, so the attempt gets past pairing and fails only on the permission.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.connectToDevice(device);

        RenroMexDatabase db = RenroMexDatabase.getInstance(app);
        // The failure is handled in the background; the wait allows up to 10 s for exactly one
        // queued row.
        assertTrue(Rigs.idleUntil(() -> DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "pending_connection_logs") == 1, 10000));
        // A failed attempt must also close the progress dialog.
        assertFalse(main.progressDialog.isShowing());

        server = Rigs.startBackend();
        // run() is called directly on the test thread, so the checks below follow it with no wait.
        new DispatchRunnable(21, app).run(); // what the app runs as it starts
        // An empty queue together with one log on the server shows the row was sent and then
        // deleted.
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "pending_connection_logs"));
        assertEquals(1, server.connectionLogs().size());
        JsonObject log = server.connectionLogs().get(0);
        assertFalse(log.get("connection_success").getAsBoolean());
        // The log carries the reason for the failure and the model of the active vehicle.
        assertEquals("Bluetooth permission required", log.get("failure_reason").getAsString());
        assertEquals("L90", log.get("vehicle_model").getAsString());
    }
}
