/*
 * Drives the trouble-code screens end to end against the simulated adapter from Rigs. The first
 * test connects through the dashboard and reads the codes. It checks the counts, ECU name and one
 * code's card, then clears after confirming the dialog and checks the clear record in the
 * database. It then reads again and checks both snapshots on the history tab. The second test
 * seeds one snapshot with a fixed timestamp and checks the shown scan date. The static helpers do
 * the connecting, dialog clicks and view lookups, and they hold no state between calls.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.MainActivity;
import com.renromex.obd2.R;
import com.renromex.obd2.activities.DiagnosticsActivity;

import app.ui.ExpandableViewHolder;
import car.diag.db.RenroMexDatabase;
import obd.connection.ConnectionManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp") // every card on screen
public class TroubleCodesTest {
    /**
     * A fresh adapter is built for each test; its elm side records every command received and
     * holds the codes it reports.
     */
    private Rigs.Adapter rig;

    @Before
    public void setUp() {
        Rigs.resetApp();
        rig = new Rigs.Adapter();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the adapter is always stopped before the next
        // test builds its own.
        rig.stop();
    }

    @Test
    public void readsShowsSavesClearsAndRereadsTheCarsCodes() {
        DiagnosticsActivity screen = connectAndOpenDiagnostics(rig.device);
        DtcFragment dtc = fragment(screen, DtcFragment.class);

        // Stored codes by the maker's request (UDS 19 02, multi-frame on CAN); pending by 19 02
        // with the pendingDTC mask.
        dtc.startButton.performClick();
        // Three is the two stored codes plus the one pending code checked in the count views
        // below; the long timeout leaves room for the multi-frame reply.
        assertTrue(Rigs.idleUntil(() -> dtc.currentDtcs.size() == 3, 30000));
        // The list holds only the two UDS requests, stored first and then pending, so neither the
        // mode 03 nor the mode 07 request was sent.
        assertEquals(Arrays.asList("1902AF", "190204"), dtcRequests());
        assertEquals("2", dtc.storedCountView.getText().toString());
        assertEquals("1", dtc.pendingCountView.getText().toString());
        // The vehicle from addVehicle has the make, model and 1395 that ecuTypeFor maps to this
        // ECU name in ElmReplyParsingTest.
        assertTrue(dtc.ecuInfoView.getText().toString().contains("Bosch ME7.4.9"));
        // card() reads every adapter position without a null check, so the last card (position 2)
        // must be bound before it is called.
        Rigs.idleUntil(() -> dtc.dtcRecyclerView.findViewHolderForAdapterPosition(2) != null, 2000);
        View card = card(dtc.dtcRecyclerView, "P0301");
        // The code table's description, severity HIGH, and the offline causes.
        assertEquals("\u0627\u062d\u062a\u0631\u0627\u0642 \u0646\u0627\u0642\u0635 \u062f\u0631 \u0633\u06cc\u0644\u0646\u062f\u0631 \u06f1",
                text(card, R.id.description_text));
        assertEquals("\u0645\u0647\u0645", text(card, R.id.status_text));
        assertEquals(View.VISIBLE, card.findViewById(R.id.detail_text).getVisibility());

        // Clear, confirmed in a dialog: mode 04 reaches the car.
        dtc.clearAllButton.performClick();
        // A condition that never holds makes idleUntil simply run the app for 300 ms, giving a
        // clear request time to go out before the next line checks that none did.
        Rigs.idleUntil(() -> false, 300);
        assertTrue(!rig.elm.received.contains("04"));
        clickPositive();
        // Both the empty list and the hidden summary are awaited, because the assertions below
        // need the screen fully reset.
        assertTrue(Rigs.idleUntil(() -> dtc.currentDtcs.isEmpty() && dtc.summaryCard.getVisibility() == View.GONE, 15000));
        assertTrue(rig.elm.storedCodes.isEmpty() && rig.elm.received.contains("04"));
        // The list and summary are emptied and the clear is recorded against the shown snapshot.
        assertEquals(View.VISIBLE, dtc.emptyStateLayout.getVisibility());
        // Reads the history table directly: it must have exactly one row, tied to the snapshot
        // shown when the clear was confirmed.
        try (android.database.Cursor c = dtc.dbHelper.getReadableDatabase().rawQuery(
                "SELECT snapshot_id_before_clear, dtc_codes_cleared FROM dtc_clear_history", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(dtc.snapshotId, c.getLong(0));
            assertTrue(c.getString(1).contains("P0301"));
            assertTrue(!c.moveToNext());
        }

        // Read again, over the replace warning: none left.
        dtc.startButton.performClick();
        clickPositive();
        // contentEquals compares the TextView's CharSequence directly; a count of 0 shows the
        // second read found nothing.
        assertTrue(Rigs.idleUntil(() -> dtc.currentDtcs.isEmpty() && "0".contentEquals(dtc.storedCountView.getText()), 30000));
        assertEquals(View.VISIBLE, dtc.emptyStateLayout.getVisibility());

        // History: both snapshots, newest first; the first scan expands to its three codes.
        screen.viewPager.setCurrentItem(1, false);
        Rigs.idleUntil(() -> false, 300);
        DtcHistoryFragment history = fragment(screen, DtcHistoryFragment.class);
        // Position 1 must be bound as well as the count being 2, since it is cast and used right
        // after.
        assertTrue(Rigs.idleUntil(() -> history.recyclerView.getAdapter() != null
                && history.recyclerView.getAdapter().getItemCount() == 2
                && history.recyclerView.findViewHolderForAdapterPosition(1) != null, 5000));
        // The list is newest first, so position 1 is the first scan.
        ExpandableViewHolder older = (ExpandableViewHolder) history.recyclerView.findViewHolderForAdapterPosition(1);
        // The subtitle reads 2 while the expanded list below holds three codes, so the subtitle
        // matches the stored count and not the total.
        assertEquals("2", older.subtitleText.getText().toString());
        older.itemView.findViewById(R.id.expandHeader).performClick();
        assertEquals(View.VISIBLE, older.childList.getVisibility());
        assertEquals(3, older.childList.getAdapter().getItemCount());
    }

    /**
     * Keeps only the code-reading requests (UDS 19 and OBD modes 03 and 07), in the order they
     * were sent; it loops over a copy so the live list is not walked while it may still be added
     * to.
     */
    private java.util.List<String> dtcRequests() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String c : new java.util.ArrayList<>(rig.elm.received)) {
            if (c.startsWith("19") || c.equals("03") || c.equals("07")) out.add(c);
        }
        return out;
    }

    @Test
    public void theLatestSnapshotShowsWithItsOwnScanDate() {
        // Only the vehicle needs to exist; no adapter connection is made in this test.
        long vehicle = addVehicle();
        RenroMexDatabase db = RenroMexDatabase.getInstance(RuntimeEnvironment.getApplication());
        long id = db.saveDtcSnapshot(vehicle, "Bosch ME7.4.9", "ISO 15765-4 CAN", 0, 0);
        ContentValues old = new ContentValues();
        old.put("timestamp", "2024-01-02 03:04:05");
        // Overwrites the saved timestamp with a fixed past time, so the shown date can be checked
        // against a known value instead of the time the test runs.
        db.getWritableDatabase().update("dtc_snapshots", old, "id = ?", new String[]{String.valueOf(id)});

        // The screen is opened directly, with no connection, so the summary can only come from the
        // stored snapshot.
        DiagnosticsActivity screen = Robolectric.buildActivity(DiagnosticsActivity.class).setup().get();
        DtcFragment dtc = fragment(screen, DtcFragment.class);
        assertTrue(Rigs.idleUntil(() -> dtc.summaryCard.getVisibility() == View.VISIBLE, 5000));
        // The expected text uses the same pattern and default locale; GregorianCalendar months
        // start at 0, so month 0 is January, and the seconds are dropped by the pattern.
        String shown = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
                .format(new GregorianCalendar(2024, 0, 2, 3, 4).getTime());
        assertTrue(dtc.scanDateText.getText().toString().endsWith(shown));
    }

    /** From the start: a vehicle set up, the adapter picked on the dashboard and connected. */
    public static MainActivity connect(android.bluetooth.BluetoothDevice device) {
        // The vehicle must exist before MainActivity is set up.
        addVehicle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Hands the device back as the device picker would, with request code 1001 and the
        // SELECTED_DEVICE extra.
        main.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("SELECTED_DEVICE", device));
        // Connecting runs in the background, so the test waits until the shared ConnectionManager
        // reports obdReady.
        assertTrue(Rigs.idleUntil(() -> ConnectionManager.instance != null && ConnectionManager.instance.obdReady, 30000));
        return main;
    }

    public static DiagnosticsActivity connectAndOpenDiagnostics(android.bluetooth.BluetoothDevice device) {
        MainActivity main = connect(device);
        DashboardFragment home = (DashboardFragment) main.fragmentManager.findFragmentById(R.id.fragment_container);
        home.diagnosticsRow.performClick();
        // Robolectric records the started intent without launching it, so the diagnostics activity
        // is built from that intent by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        DiagnosticsActivity screen = Robolectric.buildActivity(DiagnosticsActivity.class, next).setup().get();
        Rigs.idleUntil(() -> false, 300);
        return screen;
    }

    public static void clickPositive() {
        // The wait's result is not asserted; if no AlertDialog shows in time, the next line fails
        // instead.
        Rigs.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 2000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    public static View card(RecyclerView list, String code) {
        // Each position is expected to have a bound view holder; an unbound one makes the lookup
        // throw.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = list.findViewHolderForAdapterPosition(i).itemView;
            if (code.equals(text(v, R.id.card_title))) return v;
        }
        throw new AssertionError("no card " + code);
    }

    public static String text(View v, int id) {
        // The view with that id must be a TextView, or the cast throws.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A vehicle set up and active, as the first-run setup leaves it (Bosch ME7 on CAN). */
    public static long addVehicle() {
        // Protocol ATSP6 is stored with the vehicle, so connecting starts on that protocol.
        return Rigs.addActiveVehicle("\u0633\u0645\u0646\u062f", "\u0633\u0645\u0646\u062f LX EF7", 1395, "ATSP6");
    }

    public static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity a, Class<T> type) {
        // Only the activity's top-level fragments are searched; the first one of the given type is
        // returned.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
