/*
 * Drives the app's connection flow end to end under Robolectric, with a simulated OBD adapter
 * attached to the app's Bluetooth socket and a local backend server. The first test goes from the
 * dashboard button through the device picker to a ready connection. Along the way it checks the
 * progress messages, the order of protocol commands, the protocol saved back to the vehicle, the
 * connection log posted to the backend, and the values on the dashboard and live-data screens,
 * then disconnects. The second test checks that with no saved or catalog protocol only the
 * adapter's automatic search is sent.
 */
package obd.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.renromex.obd2.MainActivity;
import com.renromex.obd2.R;
import com.renromex.obd2.activities.BluetoothScanActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.account.DashboardFragment;
import app.account.LiveDataFragment;
import app.diagnostics.SensorCache;
import car.diag.db.RenroMexDatabase;
import standin.backend.BackendServer;
import standin.elm.SimulatedEngine;
import testsupport.Rigs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectionFlowTest {
    private BackendServer server;
    private Rigs.Adapter adapter;

    @Before
    public void setUp() throws Exception {
        // Must run before anything builds a singleton, because Robolectric keeps static fields
        // from the previous test.
        Rigs.resetApp();
        // Points the app's base-URL setting at the new server, so it has to happen before the
        // activity or any client is created.
        server = Rigs.startBackend();
        // Grants the Bluetooth permissions, bonds the "OBDII" device and starts the thread that
        // attaches the simulated adapter once the app opens a socket.
        adapter = new Rigs.Adapter();
    }

    @After
    public void tearDown() {
        // Ends the watcher thread and any attached simulated adapter, then frees the server's
        // port.
        adapter.stop();
        server.stop();
    }

    @Test
    public void pickedAdapterConnectsAndTheDashboardAndLiveDataShowTheCarsValues() {
        // A 206 tip 2 saved with the catalog's ISO 9141-2, which this car doesn't speak: it answers on CAN.
        long vehicleId = Rigs.addActiveVehicle("\u067e\u0698\u0648 206", "206 \u062a\u06cc\u067e 2 \u062f\u0633\u062a\u06cc", 1383, "ATSP3");
        RenroMexDatabase db = RenroMexDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.getWritableDatabase().execSQL("INSERT INTO trips(id,start_time,vehicle_id,status) VALUES(1,'2025-01-01 10:00',?,'completed')", new Object[]{vehicleId});
        // A stored health score of 72.5 is what the dashboard gauge later shows rounded, as 73.
        db.getWritableDatabase().execSQL("INSERT INTO ai_trip_analysis(trip_id,vehicle_id,start_time,overall_health_score,created_at) VALUES(1,?,'2025-01-01 10:00',72.5,'2025-01-01')", new Object[]{vehicleId});

        // setup() runs create, start and resume, so the dashboard fragment is already in
        // fragment_container.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashboardFragment dashboard = (DashboardFragment) main.fragmentManager.findFragmentById(R.id.fragment_container);
        dashboard.primaryButton.performClick();
        // The picker's intent is captured rather than launched, so the test can build the scan
        // activity itself.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_SELECT_DEVICE, pick.requestCode);
        BluetoothScanActivity scan = Robolectric.buildActivity(BluetoothScanActivity.class, pick.intent).setup().get();
        // Row 0 is the single bonded device the rig registered.
        scan.deviceListView.performItemClick(scan.deviceAdapter.getView(0, null, scan.deviceListView), 0, 0);
        // Hands the scan's result back to the main activity by hand, which is what starts the
        // connection.
        shadowOf(main).receiveResult(pick.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // Seeds the list with the message already showing. The watcher below adds each later text
        // once, so repeated updates of one step don't add extra entries.
        List<String> steps = new ArrayList<>(List.of(main.dialogMessage.getText().toString()));
        main.dialogMessage.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!steps.contains(s.toString())) steps.add(s.toString());
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // The rig attaches the simulated adapter only after the app opens its socket, so elm stays
        // null until then.
        assertTrue(Rigs.idleUntil(() -> adapter.elm != null, 5000));
        SimulatedEngine engine = adapter.elm.engine;
        engine.timeScale = 0;      // the car holds still at 30 s into its drive: cruising at 60 km/h
        engine.offsetSeconds = 30;
        // The first coolant reading in the cache means the protocol search, ECU step and PID scan
        // are done; the long wait leaves room for the protocols that fail first.
        assertTrue(Rigs.idleUntil(() -> SensorCache.getLastValues().containsKey("CoolantTemp"), 40000));

        // Init, saved protocol, the catalog's protocols for a 206 until one answers, then the ECU.
        assertEquals(List.of("\u062f\u0631 \u062d\u0627\u0644 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 OBDII...",
                "\u0645\u062a\u0635\u0644 \u0634\u062f! \u062f\u0631 \u062d\u0627\u0644 \u0631\u0627\u0647\u200c\u0627\u0646\u062f\u0627\u0632\u06cc OBD2...",
                "\u062f\u0631 \u062d\u0627\u0644 \u0622\u0645\u0627\u062f\u0647\u200c\u0633\u0627\u0632\u06cc...",
                "\u0627\u0646\u062a\u062e\u0627\u0628 \u067e\u0631\u0648\u062a\u06a9\u0644...",
                "\u0634\u0646\u0627\u0633\u0627\u06cc\u06cc ECU...", "\u0627\u0633\u06a9\u0646 PIDs...",
                "\u0622\u0645\u0627\u062f\u0647 \u0627\u0633\u062a!"), steps);
        assertFalse(main.progressDialog.isShowing());
        List<String> sent = adapter.elm.received;
        // The saved ATSP3 goes first, then the catalog's 5 and 6, and automatic search is never
        // tried while such protocols exist.
        assertTrue(sent.indexOf("ATSP3") < sent.indexOf("ATSP5") && sent.indexOf("ATSP5") < sent.indexOf("ATSP6"));
        assertFalse(sent.contains("ATSP0"));
        // The protocol that answered replaces the saved ATSP3 on the vehicle.
        assertEquals("ATSP6", db.getActiveVehicle().getProtocol());

        Application app = RuntimeEnvironment.getApplication();
        // A ready connection starts the foreground service with the start action.
        assertEquals("obd.ACTION_START", shadowOf(app).getNextStartedService().getAction());
        // The log is posted asynchronously. The wait's result is not asserted, so a missing log
        // fails on get(0) below.
        Rigs.idleUntil(() -> server.connectionLogs().size() == 1, 5000);
        JsonObject log = server.connectionLogs().get(0);
        assertTrue(log.get("connection_success").getAsBoolean());
        assertEquals("ISO 15765-4 CAN", log.get("obd_protocol").getAsString());
        assertEquals("Sagem S2000-10", log.get("ecu_type").getAsString());
        assertEquals(Rigs.ADAPTER_ADDRESS, log.get("bt_device_address").getAsString());

        assertEquals(main.getString(R.string.diagnostics_status_connected), dashboard.statusText.getText().toString());
        assertTrue(dashboard.secondaryButton.isEnabled());
        // 72.5 rounds to 73.
        assertEquals(73, dashboard.healthGauge.healthScore);
        Map<String, Double> values = SensorCache.getLastValues();
        // RPM comes back in quarter steps. For example, 1234.3 × 4 = 4937.2 rounds to 4937, and
        // 4937 / 4 gives 1234.25.
        assertEquals(Math.round(engine.rpm() * 4) / 4.0, values.get("RPM"), 0.0);
        assertEquals(60.0, values.get("Speed"), 0.0);
        // Coolant is a whole degree stored with a 40 offset. For example, 88.6 + 40 = 128.6 rounds
        // to 129, and 129 − 40 gives 89.
        assertEquals(Math.round(engine.coolant() + 40) - 40, values.get("CoolantTemp"), 0.0);

        dashboard.vehicleRow.performClick();
        // A condition that never holds just runs the looper and real time for about 100 ms,
        // letting the fragment transaction finish.
        Rigs.idleUntil(() -> false, 100);
        LiveDataFragment live = (LiveDataFragment) main.fragmentManager.findFragmentById(R.id.fragment_container);
        // The live gauges target the same cached values the dashboard test read.
        assertEquals(values.get("RPM").floatValue(), live.rpmGauge.targetValue, 0f);
        assertEquals(60f, live.speedGauge.targetValue, 0f);
        assertEquals(values.get("CoolantTemp").floatValue(), live.coolantGauge.targetValue, 0f);
        assertTrue(live.statusText.getText().toString().startsWith("Connected \u2713"));
        engine.offsetSeconds = 50; // the car slows down: 30 km/h
        // Waits for polling to pick up the simulated car's new speed.
        assertTrue(Rigs.idleUntil(() -> live.speedGauge.targetValue == 30f, 5000));

        // Back on the dashboard, the user disconnects: the foreground service is stopped.
        main.fragmentManager.popBackStack();
        Rigs.idleUntil(() -> false, 100);
        // Looked up again because whichever fragment now fills the container is the one that
        // receives the clicks.
        dashboard = (DashboardFragment) main.fragmentManager.findFragmentById(R.id.fragment_container);
        // Disconnect first asks for confirmation; the positive button on the latest dialog
        // confirms it.
        dashboard.secondaryButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Rigs.idleUntil(() -> false, 100);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("obd.ACTION_STOP", stop.getAction());
        // After confirming, the connection manager's adapter link is closed as well as the service
        // being stopped.
        assertFalse(ConnectionManager.instance.obdAdapter.isConnected());
    }

    @Test
    public void withoutSavedOrCatalogProtocolsTheAdaptersSearchConnects() {
        // A null protocol and an unknown make with no model leave neither a saved nor a catalog
        // protocol to try.
        Rigs.addActiveVehicle("Unknown", "", 2020, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Skips the picker and connects straight to the rig's bonded device.
        main.connectToDevice(adapter.device);

        // Spaces are off after init, so the search's 0100 reply reads "4100...".
        assertTrue(Rigs.idleUntil(() -> ConnectionManager.instance.obdReady, 20000));
        List<String> protocolCommands = new ArrayList<>();
        // Keeps only the protocol-select commands from everything the simulated adapter received.
        for (String c : adapter.elm.received) if (c.startsWith("ATSP")) protocolCommands.add(c);
        assertEquals(List.of("ATSP0"), protocolCommands);
        assertEquals("ISO 15765-4 CAN", ConnectionManager.instance.getCurrentProtocol());
    }
}
