package app.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.LoginTest;
import com.renromex.obd2.MainActivity;
import com.renromex.obd2.R;
import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.activities.TripActivity;
import com.renromex.obd2.activities.TripHistoryActivity;
import com.renromex.obd2.models.TripInsightResult;
import com.renromex.obd2.services.OBDForegroundService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.bluetooth.obd.ObdManager;
import app.diagnostics.AuthHelper;
import app.ui.DashboardViewHolder;
import app.ui.DetailViewHolder;
import app.ui.TripAdapter;
import obd.connection.ConnectionManager;
import standin.backend.BackendServer;
import standin.backend.Models.Subscription;
import testsupport.Rigs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Trips (job 9) against the stand-in adapter and backend, from sign-in to the PDF report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class TripsTest {
    static final String PHONE = "09127654321";
    static final String NO_CREDIT = "\u0627\u0639\u062a\u0628\u0627\u0631 \u0646\u0627\u06a9\u0627\u0641\u06cc";
    private BackendServer server;
    private Rigs.Adapter rig;
    private final List<Intent> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Rigs.resetApp();
        Rigs.forgetFileProviderRoots();
        server = Rigs.startBackend();
        rig = new Rigs.Adapter();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The adapter is disconnected first, so no polling outlives the test.
        if (ObdManager.instance != null) ObdManager.instance.disconnect();
        if (ConnectionManager.instance != null && ConnectionManager.instance.collectionThread != null) {
            ConnectionManager.instance.collectionThread.join(5000);
        }
        rig.stop();
        server.stop();
        Rigs.forgetFileProviderRoots(); // the report was shared from this test's directories
    }

    /**
     * With one trip credit left: the PID scan, a sped-up drive recorded every 5 s, stop; the credit
     * is spent and the gate closes; the trip is in the history with its analysis, in a PDF shared
     * through the FileProvider, and in the simple trip list.
     */
    @Test
    public void aTripDrivenByTheAdapterIsRecordedAnalysedListedAndReported() throws Exception {
        Subscription plan = signInConnected();
        plan.ai_used = plan.total() - 1;
        rig.elm.engine.timeScale = 4; // the one-minute drive cycle every 15 s
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((DashboardFragment) main.fragmentManager.findFragmentById(R.id.fragment_container)).reportsCard.performClick();
        TripActivity screen = openTrips(started(TripActivity.class));
        TripFragment trip = fragment(screen, TripFragment.class);

        trip.startButton.performClick(); // the PID scan
        assertTrue(Rigs.idleUntil(() -> trip.started, 20000));
        assertEquals(23, trip.obdConnection.getPidList().size());
        trip.stopButton.performClick(); // starts the trip
        assertEquals("obd.ACTION_TRIP_ON", nextService());
        assertTrue(Rigs.idleUntil(() -> trip.tripManager.aiProcessor.snapshotCount == 3, 30000));
        trip.resetButton.performClick(); // stops it
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u0633\u0641\u0631 \u067e\u0627\u06cc\u0627\u0646 \u06cc\u0627\u0641\u062a!"));
        assertEquals("obd.ACTION_TRIP_OFF", nextService());
        assertTrue(Rigs.idleUntil(() -> AuthHelper.getTripCredits(screen) == 0, 5000));
        assertEquals(0, plan.remaining());

        // The service's notification follows the trip.
        OBDForegroundService service = Robolectric.buildService(OBDForegroundService.class).create().get();
        service.onStartCommand(services.get(1), 0, 1);
        assertEquals("RenroMex \u2014 \u0633\u0641\u0631 \u062f\u0631 \u062d\u0627\u0644 \u062b\u0628\u062a", title(shadowOf(service).getLastForegroundNotification()));
        service.onStartCommand(services.get(2), 0, 2);
        assertEquals("RenroMex", title(shadowOf(service).getLastForegroundNotification()));

        // Every scanned PID is recorded under its name; the snapshots carry the engine metrics.
        SQLiteDatabase db = trip.database.getReadableDatabase();
        String tripId = String.valueOf(trip.snapshotId);
        assertEquals(23, scalar(db, "SELECT COUNT(DISTINCT parameter_name) FROM obd_data WHERE trip_id = ?", tripId));
        assertEquals(scalar(db, "SELECT COUNT(*) FROM obd_data WHERE trip_id = ?", tripId),
                scalar(db, "SELECT total_data_points FROM trip_summary WHERE trip_id = ?", tripId));
        String analysisId = String.valueOf(scalar(db, "SELECT id FROM ai_trip_analysis WHERE trip_id = ? AND end_time IS NOT NULL", tripId));
        assertEquals(3, scalar(db, "SELECT snapshot_count FROM ai_trip_analysis WHERE id = ?", analysisId));
        assertEquals(3, scalar(db, "SELECT COUNT(*) FROM ai_trip_snapshots WHERE ai_trip_id = ? AND map_pressure > 0 AND engine_oil_temp > 0", analysisId));

        // Without credit the scan button offers a plan.
        trip.startButton.performClick();
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(NO_CREDIT, shadowOf(gate).getTitle().toString());
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(SubscriptionActivity.class);

        // History: the trip, expanded with its analysis and the stored insights.
        screen.viewPager.setCurrentItem(1, false);
        Rigs.idleUntil(() -> false, 300);
        RecyclerView history = fragment(screen, TripHistoryFragment.class).tripList;
        assertEquals(1, history.getAdapter().getItemCount());
        history.findViewHolderForAdapterPosition(0).itemView.performClick();
        TripInsightResult insights = trip.database.getTripInsights(Long.parseLong(analysisId));
        assertTrue(insights.getIssues().stream().anyMatch(issue -> "R001".equals(issue.getId()))); // still cold
        assertTrue(Rigs.idleUntil(() -> row(history).retryLayout.getVisibility() == View.VISIBLE, 5000));
        DashboardViewHolder row = row(history);
        assertEquals(String.valueOf(scalar(db, "SELECT CAST(overall_health_score AS INTEGER) FROM ai_trip_analysis WHERE id = ?", analysisId)), row.score.getText().toString());
        assertTrue(row.engineState.getText().toString().startsWith("\u0633\u0631\u062f:"));
        // Row dates are Persian; in a leap Gregorian year 20 March is still 1 Farvardin.
        assertArrayEquals(new int[]{1403, 1, 1}, TripAdapter.gregorianToPersian(2024, 3, 20));
        double maxSpeed = scalar(db, "SELECT max_speed FROM ai_trip_analysis WHERE id = ?", analysisId);
        assertTrue(row.vitals.getText().toString().contains(String.format(Locale.getDefault(), "(\u062d\u062f\u0627\u06a9\u062b\u0631: %.0f)", maxSpeed)));
        assertEquals("\u0648\u0636\u0639\u06cc\u062a: " + insights.getStatus(), row.retryLabel.getText().toString());
        assertEquals(TripAdapter.joinBullets(insights.getTopInsights()), row.retryDetail.getText().toString());
        assertEquals("\u0633\u06cc\u0633\u062a\u0645 \u0633\u0648\u062e\u062a: \u0646\u0631\u0645\u0627\u0644 \u2705", row.fuelTypeDetail.getText().toString());
        assertTrue(row.lastMmTitle.getText().toString().startsWith("\u0641\u0634\u0627\u0631 \u0648\u0631\u0648\u062f\u06cc \u0647\u0648\u0627:"));
        row.btnDelete.performClick(); // the AI diagnosis of the car
        started(AIDiagnosisInputActivity.class);

        // The PDF report, shared through the FileProvider.
        row.btnAiAnalyze.performClick();
        assertTrue(Rigs.idleUntil(() -> "PDF \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Intent view = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = view.getData();
        assertEquals("com.renromex.obd2.fileprovider", uri.getAuthority());
        File pdf = new File(screen.getExternalFilesDir("reports"), "trip_report_" + analysisId + ".pdf");
        try (Cursor c = screen.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(pdf.getName(), c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(pdf.length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        String report = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(report.startsWith("%PDF-"));
        assertTrue(report.contains(utf16("\u2022 " + insights.getTopInsights().get(0))));

        // The simple trip list, opened from the dashboard's health score; a tap opens the trip
        // screen on its history page with that trip's analysis expanded.
        ((DashboardFragment) main.fragmentManager.findFragmentById(R.id.fragment_container)).healthGauge.performClick();
        TripHistoryActivity list = Robolectric.buildActivity(TripHistoryActivity.class, started(TripHistoryActivity.class)).setup().get();
        assertTrue(Rigs.idleUntil(() -> list.recyclerView.getAdapter() != null, 5000));
        Rigs.idleUntil(() -> false, 100);
        DetailViewHolder item = (DetailViewHolder) list.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("\u2713 Completed", item.maxText.getText().toString());
        item.itemView.performClick();
        plan.ai_quota_purchased = 1; // a credit bought meanwhile lets the trip screen open
        TripActivity again = openTrips(started(TripActivity.class));
        assertEquals(1, again.viewPager.getCurrentItem());
        assertEquals(0, fragment(again, TripHistoryFragment.class).tripAdapter.selectedIndex);
    }

    /**
     * A warm engine labouring in too low a gear (24 km/h at 2600 rpm) for two snapshots, then
     * switched off: after an idle minute the trip ends itself, and its analysis follows the rules.
     */
    @Test
    public void anIdleMinuteEndsTheTripAndItsAnalysisFollowsTheRules() {
        Subscription plan = signInConnected();
        rig.elm.engine.timeScale = 0;
        rig.elm.engine.offsetSeconds = 20 * 60 + 16;
        TripActivity screen = openTrips(new Intent(RuntimeEnvironment.getApplication(), TripActivity.class));
        TripFragment trip = fragment(screen, TripFragment.class);
        trip.stopButton.performClick(); // starts the trip with the default PIDs
        assertTrue(Rigs.idleUntil(() -> trip.tripManager.aiProcessor.snapshotCount == 2, 30000));
        rig.elm.engine.engineOff = true;
        assertTrue(Rigs.idleUntil(() -> Double.valueOf(0).equals(trip.tripManager.latestValues.get("Engine RPM")), 10000));
        trip.tripManager.lastMovementTime -= 60_000; // a minute later
        assertTrue(Rigs.idleUntil(() -> !trip.tripManager.tripActive, 5000));
        Rigs.idleUntil(() -> false, 100);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u0633\u0641\u0631 \u0628\u0647 \u067e\u0627\u06cc\u0627\u0646 \u0631\u0633\u06cc\u062f"));

        SQLiteDatabase db = trip.database.getReadableDatabase();
        try (Cursor s = db.rawQuery("SELECT speed, driving_pattern, engine_state, anomaly_types FROM ai_trip_snapshots ORDER BY id", null)) {
            assertEquals(2, s.getCount());
            for (String pattern : new String[]{"AGGRESSIVE", "CITY_STOP_GO"}) { // first against standstill
                assertTrue(s.moveToNext());
                assertEquals(24.0, s.getDouble(0), 0);
                assertEquals(pattern, s.getString(1));
                assertEquals("OPTIMAL", s.getString(2));
                assertTrue(s.getString(3).contains("RPM_SPEED_MISMATCH"));
            }
        }
        // Each anomaly counts; one event of a type is stored per minute.
        try (Cursor e = db.rawQuery("SELECT anomaly_type, severity FROM ai_anomaly_events", null)) {
            assertEquals(1, e.getCount());
            assertTrue(e.moveToFirst());
            assertEquals("RPM_SPEED_MISMATCH", e.getString(0));
            assertEquals("WARNING", e.getString(1));
        }
        try (Cursor a = db.rawQuery("SELECT warning_anomalies, critical_anomalies, aggressive_percentage, city_stop_go_percentage,"
                + " idle_percentage, optimal_duration, cold_start_duration, duration_seconds, avg_fuel_trim_short, avg_fuel_trim_long,"
                + " engine_health_score, fuel_system_health_score, overall_health_score, id FROM ai_trip_analysis WHERE end_time IS NOT NULL", null)) {
            assertTrue(a.moveToFirst());
            assertEquals(2, a.getInt(0));
            assertEquals(0, a.getInt(1));
            assertEquals(50.0, a.getDouble(2), 1e-9);
            assertEquals(50.0, a.getDouble(3), 1e-9);
            assertEquals(0.0, a.getDouble(4), 1e-9);
            // Time in each engine state: the seconds between snapshots, within the trip's length.
            assertTrue(a.getInt(5) >= 9 && a.getInt(5) <= a.getInt(7));
            assertEquals(0, a.getInt(6));
            double stft = a.getDouble(8);
            assertEquals(4.0, a.getDouble(9), 0); // the car's long-term trim, 4.7 %, read in whole percent
            assertEquals(100.0, a.getDouble(10), 0); // warm, steady, no misfires
            // Fuel: 2 points per percent of each trim, 8 for 30-50 % aggressive driving.
            double fuel = 100 - 2 * Math.abs(stft) - 2 * 4 - 8;
            assertEquals(fuel, a.getDouble(11), 1e-9);
            // Overall: 10 per warning and 8 for aggressive driving, averaged with engine and fuel.
            assertEquals((100 - 2 * 10 - 8 + 100 + fuel) / 3, a.getDouble(12), 1e-9);

            // Insights: only the MAF/MAP disagreement (the car's airflow is twice a 1.4 L engine's).
            TripInsightResult insights = trip.database.getTripInsights(a.getLong(13));
            assertEquals(1, insights.getIssues().size());
            assertEquals("R107", insights.getIssues().get(0).getId());
            assertEquals(92, insights.getHealthScore());
            assertEquals("\u0633\u0627\u0644\u0645", insights.getStatus());
            assertEquals(List.of("\u0633\u0628\u06a9 \u0631\u0627\u0646\u0646\u062f\u06af\u06cc \u062a\u0647\u0627\u062c\u0645\u06cc \u0645\u0635\u0631\u0641 \u0633\u0648\u062e\u062a \u0631\u0627 \u0627\u0641\u0632\u0627\u06cc\u0634 \u0645\u06cc\u200c\u062f\u0647\u062f."),
                    insights.getRecommendations());
        }

        // In the history the trip shows its two alerts, and the anomaly once.
        screen.viewPager.setCurrentItem(1, false);
        Rigs.idleUntil(() -> false, 300);
        RecyclerView history = fragment(screen, TripHistoryFragment.class).tripList;
        history.findViewHolderForAdapterPosition(0).itemView.performClick();
        Rigs.idleUntil(() -> false, 300);
        DashboardViewHolder row = row(history);
        assertEquals(String.format(Locale.getDefault(), "%d \u0627\u06cc\u0631\u0627\u062f", 2), row.alertCount.getText().toString());
        assertEquals(View.VISIBLE, row.pidSection.getVisibility());
        assertEquals(1, row.pidList.getAdapter().getItemCount());

        // The user then stops the ended trip: one credit is spent.
        trip.resetButton.performClick();
        assertTrue(Rigs.idleUntil(() -> plan.ai_used == 1, 5000));
    }

    /** No plan: the trip screen sends the user to the plans; a plan with its credit spent: the dialog. */
    @Test
    public void withoutTripCreditTheTripScreenOffersAPlan() {
        LoginTest.signIn(server, PHONE);
        TripActivity none = Robolectric.buildActivity(TripActivity.class).setup().get();
        assertTrue(Rigs.idleUntil(none::isFinishing, 5000));
        started(SubscriptionActivity.class);

        Subscription plan = server.userByPhone(PHONE).subscription.activate("BRONZE");
        plan.ai_used = plan.total();
        TripActivity spent = Robolectric.buildActivity(TripActivity.class).setup().get();
        assertTrue(Rigs.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(NO_CREDIT, shadowOf(dialog).getTitle().toString());
        assertNull(spent.viewPager);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(SubscriptionActivity.class);
        assertTrue(spent.isFinishing());
    }

    /** Signs in with a paid plan and connects to the stand-in adapter; returns the plan. */
    private Subscription signInConnected() {
        Rigs.addActiveVehicle("\u067e\u0698\u0648 206", "206 \u062a\u06cc\u067e 2 \u062f\u0633\u062a\u06cc", 1383, "ATSP6");
        LoginTest.signIn(server, PHONE);
        Subscription plan = server.userByPhone(PHONE).subscription.activate("GOLD");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.connectToDevice(rig.device);
        assertTrue(Rigs.idleUntil(() -> ConnectionManager.instance != null && ConnectionManager.instance.obdReady, 30000));
        assertEquals("obd.ACTION_START", nextService());
        return plan;
    }

    /** The trip screen after its credit check, on the page the intent asks for. */
    private static TripActivity openTrips(Intent intent) {
        TripActivity screen = Robolectric.buildActivity(TripActivity.class, intent).setup().get();
        assertTrue(Rigs.idleUntil(() -> screen.viewPager != null, 5000));
        Rigs.idleUntil(() -> false, 300);
        return screen;
    }

    private String nextService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        services.add(intent);
        return intent.getAction();
    }

    /** The next started activity of that class (or with that action), skipping earlier ones. */
    private static Intent started(Object classOrAction) {
        String wanted = classOrAction instanceof Class ? ((Class<?>) classOrAction).getName() : (String) classOrAction;
        shadowOf(Looper.getMainLooper()).idle(); // a dialog button's click arrives through the looper
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (wanted.equals(next.getAction()) || next.getComponent() != null && wanted.equals(next.getComponent().getClassName())) return next;
        }
        throw new AssertionError("not started: " + wanted);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static DashboardViewHolder row(RecyclerView list) {
        return (DashboardViewHolder) list.findViewHolderForAdapterPosition(0);
    }

    private static long scalar(SQLiteDatabase db, String sql, String arg) {
        try (Cursor c = db.rawQuery(sql, new String[]{arg})) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** Text as the PDF stand-in writes it in a page. */
    private static String utf16(String text) {
        StringBuilder hex = new StringBuilder("<");
        for (byte b : text.getBytes(StandardCharsets.UTF_16BE)) hex.append(String.format("%02X", b & 0xFF));
        return hex.append('>').toString();
    }
}
