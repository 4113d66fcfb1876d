/*
 * Checks the two log screens against entries made by a real connection run and by direct logger
 * calls. The first test connects through the adapter rig with the API aimed at an unreachable
 * port, so error entries appear, then uses the viewer's rows, auto-refresh, search, filter dialog,
 * pause, refresh, save and share. After halting the polling it opens the developer screen from the
 * account tab and checks its stats line, three filter buttons, share, clear and link back to the
 * viewer. The second test logs seven entries of known kinds and checks which actions each filter
 * index keeps.
 */
package com.renromex.obd2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renromex.obd2.MainActivity;
import com.renromex.obd2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.account.DashboardFragment2;
import app.account.TroubleCodesTest;
import app.diagnostics.LogBuffer;
import app.diagnostics.LogEntry;
import app.diagnostics.ObdLogger;
import obd.connection.ConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Rigs;

/**
 * The very tall screen qualifier lets the RecyclerView lay out many rows, so view holders exist
 * for the positions checked below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class DeveloperLogsTest {
    private Rigs.Adapter rig;

    @Before
    public void setUp() {
        // A debug build: the logger also writes its file, which the developer screen shares. Set
        // first, so no logger is made without it once the reset has dropped the old one.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Rigs.resetApp();
        ObdLogger.entries.clear(); // as in a new process
        // The backend is out of reach, so its calls are logged as errors.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).edit()
                .putString("api_base_url", "http://127.0.0.1:1/api/").commit();
        rig = new Rigs.Adapter();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void logsOfTheConnectionInTheViewerAndTheDeveloperScreen() throws Exception {
        MainActivity main = TroubleCodesTest.connect(rig.device);
        // Waits until at least one entry has source ERROR, which the failed backend calls produce.
        assertTrue(Rigs.idleUntil(() -> count(ObdLogger.entries, "ERROR") > 0, 10000));

        // Log viewer: every entry as a row, search, the filter menu, pause, save and share.
        LogViewerActivity viewer = Robolectric.buildActivity(LogViewerActivity.class).setup().get();
        // The first count is kept so that growth from the viewer's own auto-refresh can be seen.
        int shown = viewer.adapter.getItemCount();
        assertTrue(shown > 10);
        assertTrue(viewer.logList.findViewHolderForAdapterPosition(0) != null);
        LogEntry first = (LogEntry) viewer.adapter.items.get(0);
        // Each row shows an entry as "[category] action = value".
        assertTrue(((TextView) viewer.logList.findViewHolderForAdapterPosition(0).itemView).getText().toString()
                .contains("[" + first.category + "] " + first.action + " = " + first.value));
        // Nothing is clicked here; the count must grow by itself while the connection keeps
        // logging.
        assertTrue(Rigs.idleUntil(() -> viewer.adapter.getItemCount() > shown, 5000)); // auto-refresh
        // The lower-case query must match values holding the upper-case token, so the search
        // ignores case.
        viewer.searchField.setText("elm327");
        assertTrue(viewer.adapter.getItemCount() >= 1);
        for (Object o : viewer.adapter.items) assertTrue(((LogEntry) o).value.contains("ELM327"));
        // Clearing the search brings back the full list before the filter is applied.
        viewer.searchField.setText("");
        shadowOf(viewer).clickMenuItem(R.id.action_filter);
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        filter.getListView().performItemClick(null, 1, 1); // errors only
        // The filtered count is compared with the ERROR entries in the viewer's own store, not
        // with the logger's list, which can have grown since.
        assertEquals(count(viewer.logStore.entries, "ERROR"), viewer.adapter.getItemCount());
        viewer.pauseToggleText.performClick();
        // Pausing clears autoRefresh; 2.5 s of idling must then leave the row count unchanged.
        assertFalse(viewer.autoRefresh);
        int errors = viewer.adapter.getItemCount();
        Rigs.idleUntil(() -> false, 2500);
        assertEquals(errors, viewer.adapter.getItemCount());
        // The refresh menu item must then show more rows than the paused list held.
        shadowOf(viewer).clickMenuItem(R.id.action_refresh);
        assertTrue(viewer.adapter.getItemCount() > errors);
        shadowOf(viewer).clickMenuItem(R.id.action_save);
        // Saving must write exactly one file with this prefix under the logs folder of the
        // external files dir, and it must not be empty.
        File[] saved = new File(viewer.getExternalFilesDir(null), "logs").listFiles((d, n) -> n.startsWith("renromex_log_"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        shadowOf(viewer).clickMenuItem(R.id.action_share);
        // Share goes out through a chooser, so the real send intent is its EXTRA_INTENT; its
        // stream URI must carry the viewer's provider authority.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.renromex.obd2.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // Developer logs, from the account page: stats, the three filters, share and clear. The
        // live polling stops first (as when a screen takes the adapter), so the log holds still.
        ConnectionManager.instance.stopDataCollection();
        Rigs.idleUntil(() -> false, 500);
        // Opens the account tab, idles briefly so the fragment swap completes, then taps the
        // diagnostics row to start the developer screen.
        main.findViewById(R.id.nav_more).performClick();
        Rigs.idleUntil(() -> false, 200);
        ((DashboardFragment2) main.fragmentManager.findFragmentById(R.id.fragment_container)).diagnosticsLayout.performClick();
        DeveloperLogsActivity logs = Robolectric.buildActivity(DeveloperLogsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The counts are taken with polling stopped, so they match what the screen computed when
        // it was built.
        int total = ObdLogger.entries.size();
        assertEquals(String.format("Total: %d | Real: %d | Errors: %d", total, count(ObdLogger.entries, "REAL"), count(ObdLogger.entries, "ERROR")),
                logs.totalText.getText().toString());
        logs.errorButton.performClick();
        assertEquals(count(ObdLogger.entries, "ERROR"), logs.logAdapter.getItemCount());
        // The active filter's button is disabled, which marks the current choice.
        assertFalse(logs.errorButton.isEnabled());
        logs.realButton.performClick();
        assertEquals(count(ObdLogger.entries, "REAL"), logs.logAdapter.getItemCount());
        logs.allButton.performClick();
        assertEquals(total, logs.logAdapter.getItemCount());
        logs.shareButton.performClick();
        Intent shared = shadowOf(logs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // This screen shares through a provider with a different authority from the viewer's.
        assertEquals("com.renromex.obd2.fileprovider", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        logs.clearButton.performClick();
        assertEquals(0, logs.logAdapter.getItemCount());
        // After clear, the list is empty and all three numbers in the stats line are zero.
        assertEquals(String.format("Total: %d | Real: %d | Errors: %d", 0, 0, 0), logs.totalText.getText().toString());
        // The log file line opens the log viewer.
        logs.logFileText.performClick();
        assertEquals(LogViewerActivity.class.getName(), shadowOf(logs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theViewersFiltersAndSearchPickTheirEntries() {
        // Each logger method is called once; the source and action they record decide which filter
        // keeps each entry.
        ObdLogger log = ObdLogger.getInstance(RuntimeEnvironment.getApplication());
        log.logReal("BluetoothManager", "Raw Response", "410C1AF8>", "410C1AF8>");
        log.logData("LiveData", "Engine RPM", "1726 rpm", "");
        log.logData("LiveData", "Vehicle Speed", "42 km/h", "");
        log.log("TripData", "Coolant Temp", "N/A", "PLACEHOLDER", "");
        log.logEvent("Trip", "LOW_FUEL_WARNING", "12 %", "");
        log.logError("BluetoothManager", "Connection lost");
        log.d("FullScan", "PID NOT FOUND");
        LogViewerActivity viewer = Robolectric.buildActivity(LogViewerActivity.class).setup().get();

        // Index 2 keeps the PLACEHOLDER entry, the low-fuel event and the logError entry, whose
        // action is ERROR; index 3 keeps the two logData entries; index 0 keeps all seven.
        assertEquals(Arrays.asList("Coolant Temp", "LOW_FUEL_WARNING", "ERROR"), actions(viewer, 2)); // warnings and errors
        assertEquals(Arrays.asList("Engine RPM", "Vehicle Speed"), actions(viewer, 3));
        assertEquals(7, actions(viewer, 0).size());
        viewer.searchField.setText("placeholder"); // the source counts too
        assertEquals(1, viewer.adapter.getItemCount());
        // The count text shows the shown rows over the total, here 1 of 7.
        assertEquals("1 / 7 \u0644\u0627\u06af", viewer.countText.getText().toString());
    }

    /**
     * Opens the filter dialog, clicks the item at the given index and returns the action of each
     * shown entry, in list order.
     */
    private static List<String> actions(LogViewerActivity viewer, int filter) {
        shadowOf(viewer).clickMenuItem(R.id.action_filter);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, filter, filter);
        List<String> actions = new ArrayList<>();
        for (Object o : viewer.adapter.items) actions.add(((LogEntry) o).action);
        return actions;
    }

    private static int count(java.util.List<?> entries, String source) {
        int n = 0;
        // Iterates a copy, so background logging that adds entries meanwhile does not change the
        // list being looped over.
        for (Object o : new ArrayList<>(entries)) {
            if (source.equals(((LogEntry) o).source)) n++;
        }
        return n;
    }
}
