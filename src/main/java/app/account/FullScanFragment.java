/*
 * Runs a full scan screen and records its outcome in the full scan tables. onCreateView finds the
 * views and attaches a list adapter. onViewCreated then gets the shared managers, builds an
 * ObdDataCollector with a ScanCallback built around this fragment, and wires both buttons to
 * ScanClickListener. Public fields hold the scan state that completeScan and onDestroyView read.
 * completeScan stops the collector, puts back the saved log listener, resumes polling, re-enables
 * the buttons, and writes COMPLETED stats when a snapshot row exists. Leaving the screen mid-scan
 * stops the collector and marks the snapshot FAILED, and polling is resumed in both paths.
 */
package app.account;

import app.listeners.ObdListAdapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.R;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import app.bluetooth.obd.LogListener;
import app.bluetooth.obd.ObdManager;
import app.diagnostics.ObdLogger;
import app.obd.ObdDataCollector;
import car.diag.db.RenroMexDatabase;
import obd.connection.ConnectionManager;
import util.LogFormatter;

/**
 * Full Scan Fragment
 * - Resumes the fast poller when a full scan ends
 * - Saves scan results to the Full Scan tables
 */
public class FullScanFragment extends Fragment {

    /**
     * View references are null until onCreateView assigns them, and onViewCreated attaches
     * listeners to the buttons, so it relies on that order.
     */
    public RecyclerView recyclerView;
    public MaterialButton rescanButton;
    public MaterialButton startButton;
    public ProgressBar progressBar;
    public TextView statusText;
    public TextView progressText;

    public ObdManager obdManager;
    public car.diag.db.RenroMexDatabase dbHelper;
    public ObdLogger analytics;
    
    /**
     * Main-looper handler whose queued callbacks and messages are all dropped in onDestroyView.
     */
    public Handler mainHandler;

    /**
     * Backing list handed to the adapter in onCreateView.
     */
    public ArrayList pidList;
    public ObdListAdapter adapter;

    /**
     * Id of the snapshot row for the current scan, where -1 means no row; completeScan and
     * onDestroyView both skip their database writes in that case.
     */
    public long snapshotId = -1;
    public ObdDataCollector scanController;
    /**
     * True while a scan is in progress; completeScan clears it, and if it is still true when the
     * view is destroyed, the snapshot is marked FAILED.
     */
    public boolean scanRunning = false;
    /**
     * Log listener that completeScan hands back to ObdManager; if it is still null, null is what
     * gets set.
     */
    public LogListener savedLogListener = null;

    public int readCount = 0;

    /**
     * Expected number of PIDs; when it is 0 or less, completeScan uses the count of valid stored
     * rows as the total.
     */
    public int totalPids = 0;
    /**
     * Time in milliseconds taken from System.currentTimeMillis; completeScan subtracts it from the
     * current time to get the scan duration.
     */
    public long startTime;

    public boolean pidsScanned = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_full_scan, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        rescanButton = view.findViewById(R.id.btnRecheck);
        startButton = view.findViewById(R.id.btnStart);
        progressBar = view.findViewById(R.id.progressBar);
        statusText = view.findViewById(R.id.status_text);
        progressText = view.findViewById(R.id.progress_text);

        // Initialize adapter with empty list
        pidList = new ArrayList<>();
        adapter = new ObdListAdapter(1, pidList);
        recyclerView.setAdapter(adapter);
        // A RecyclerView shows no rows until it has both an adapter and a layout manager;
        // LinearLayoutManager defaults to a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        return view;
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        
        // Clean up Handler callbacks
        if (mainHandler != null) {
            // A null token removes every pending callback and message, so nothing queued here runs
            // after the views are gone.
            mainHandler.removeCallbacksAndMessages(null);
        }
        
        // If scan was interrupted (user left fragment) but not completed
        if (scanRunning) {
            // Stop any ongoing requests immediately
            scanController.stop();
            
            // Mark scan as FAILED in database (was interrupted)
            if (snapshotId != -1) {
                // Only scan_status is changed; totals and duration are left as they were, unlike
                // the full stats that completeScan writes.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("scan_status", "FAILED");
                db.update("full_scan_snapshots", values, "id = ?", new String[]{String.valueOf(snapshotId)});
                Log.d("DatabaseHelper", "Marked snapshot " + snapshotId + " as FAILED");
            }
        }

        // Always restore normal callback and resume polling
        ConnectionManager cm = ConnectionManager.getInstance(requireContext());
        // This runs even when no scan was active, so leaving the screen always restores the data
        // callback and resumes polling.
        cm.restoreDataCallback();
        cm.resumePolling();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireContext throws IllegalStateException if the fragment is not attached; all of
        // these collaborators are created only after the view exists.
        obdManager = ObdManager.getInstance(requireContext());
        dbHelper = car.diag.db.RenroMexDatabase.getInstance(requireContext());
        analytics = ObdLogger.getInstance(requireContext());
        scanController = new ObdDataCollector(requireContext());
        mainHandler = new Handler(Looper.getMainLooper());
        scanController.listener = new ScanCallback(this);

        // Both buttons share ScanClickListener; the second argument tells them apart, 0 for rescan
        // and 1 for start.
        rescanButton.setOnClickListener(new ScanClickListener(this, 0));
        startButton.setOnClickListener(new ScanClickListener(this, 1));

    }


    /**
     * Maps a display name to a two-character hex code with an exact, case-sensitive switch. For
     * example, "Engine RPM" returns "0C". Several aliases share a code: "Fuel Level" and "Fuel
     * Tank Level" both return "2F". A null name throws NullPointerException.
     */
    public static String getPidCode(String name) {
        switch (name) {
            // 🔥 حرارت
            case "Coolant Temp": return "05";
            case "Intake Air Temp": return "0F";
            case "Ambient Air Temp": return "46";
            case "Catalyst Temp B1S1": return "3C";
            case "Engine Oil Temp": return "5C";

            // ⚙️ موتور و سرعت
            case "Engine RPM": return "0C";
            case "Vehicle Speed": return "0D";
            case "Engine Load": return "04";
            case "Absolute Load Value": return "43";

            // 💨 هوا و سوخت
            case "MAF Flow": return "10";
            case "Intake Manifold Pressure": return "0B";
            case "Timing Advance": return "0E";
            case "O2 Sensor 1 Voltage": return "14";
            case "O2 Sensor 2 Voltage": return "15";

            // ⛽ سوخت و فشار
            case "Fuel Pressure": return "0A";
            case "Fuel Rail Pressure": return "59";
            case "Short Term Fuel Trim B1": return "06";
            case "Long Term Fuel Trim B1": return "07";
            case "Short Term Fuel Trim B2": return "08";
            case "Long Term Fuel Trim B2": return "09";
            case "Fuel Injection Timing": return "5D";
            case "Ethanol Fuel %": return "52";
            case "Engine Fuel Rate": return "5E";

            // 🔋 باتری و برق
            case "Control Module Voltage": return "42";
            case "Hybrid Battery %": return "5B";

            // 🎚️ دریچه و APP
            case "Throttle Position": return "11";
            case "Throttle Position B": return "47";
            case "Throttle Position C": return "48";
            case "Accelerator Position D": return "49";
            case "Accelerator Position E": return "4A";
            case "Accelerator Position F": return "4B";
            case "Commanded Throttle": return "4C";

            // 🌪️ شرایط محیطی
            case "Absolute Barometric Pressure": return "33";
            case "Fuel Tank Level": return "2F";

            // Names the PID collector reports (ObdDataCollector.PID_INFO)
            case "MAF Air Flow": return "10";
            case "O2 Sensor 1 Bank 1": return "14";
            case "O2 Sensor 2 Bank 1": return "15";
            case "Runtime Since Start": return "1F";
            case "Distance with MIL": return "21";
            case "Fuel Level": return "2F";
            case "Warm-ups Since Clear": return "30";
            case "Distance Since Clear": return "31";
            case "Barometric Pressure": return "33";
            case "Catalyst Temp B2S1": return "3D";
            case "Catalyst Temp B1S2": return "3E";
            case "Catalyst Temp B2S2": return "3F";
            case "Absolute Load": return "43";
            case "Relative Throttle": return "45";
            case "Time with MIL On": return "4D";
            case "Time Since Clear": return "4E";
            case "Fuel Type": return "51";
            case "Ethanol Fuel": return "52";
            case "Fuel Rate": return "5E";
            case "Mass Air Flow Sensor": return "66";
            case "Engine Coolant Temp": return "67";

            // Any name not listed, including one that differs only in case or spacing, returns an
            // empty string.
            default: return "";
        }
    }

    /**
     * Ends a scan. The UI reset always happens, while the database update, toast, and analytics
     * run only when snapshotId is set.
     */
    public final void completeScan() {

        // Cleared first, so a later onDestroyView does not overwrite the COMPLETED status with
        // FAILED.
        scanRunning = false;

        // Stop request manager
        scanController.stop();

        ConnectionManager cm = ConnectionManager.getInstance(requireContext());
        analytics.logReal("FullScan", "FAST_POLLER_RESUMED", "Cleanup", "Resumed normal operation");
        // Put back the saved log listener, then resume the fast poller
        obdManager.setLogListener(savedLogListener);
        cm.resumePolling();

        startButton.setText("\u25b6\ufe0f \u0634\u0631\u0648\u0639");
        startButton.setEnabled(true);
        rescanButton.setEnabled(true);
        rescanButton.setText("\u200f\ud83d\udd04 \u0627\u0633\u06a9\u0646 \u0645\u062c\u062f\u062f");

        // Calculate and save final stats to database
        if (snapshotId != -1) {
            // Elapsed wall-clock time since startTime, stored as scan_duration_ms.
            long durationMs = System.currentTimeMillis() - startTime;

            // Query actual successful reads from database
            int successful = 0;
            // The success count comes from rows stored for this snapshot with is_valid = 1.
            // COUNT(*) always returns one row, and moveToFirst guards the read.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(
                    "SELECT COUNT(*) FROM full_scan_data WHERE snapshot_id = ? AND is_valid = 1",
                    new String[]{String.valueOf(snapshotId)});
            if (cursor.moveToFirst()) {
                successful = cursor.getInt(0);
            }
            cursor.close();

            Log.d("DatabaseHelper", "Full Scan snapshot " + snapshotId + " has " + successful + " valid PIDs");

            // Example: totalPids 40 with 33 valid rows gives total 40 and failed 7. With totalPids
            // 0 and 12 valid rows, total is 12 and failed is 0.
            int total = totalPids > 0 ? totalPids : successful;
            int failed = total - successful;

            SQLiteDatabase writableDb = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("scan_status", "COMPLETED");
            values.put("total_pids_scanned", total);
            values.put("successful_reads", successful);
            values.put("failed_reads", failed);
            values.put("scan_duration_ms", durationMs);
            // One update sets the status, counts, and duration on the snapshot row matched by id.
            writableDb.update("full_scan_snapshots", values, "id = ?", new String[]{String.valueOf(snapshotId)});

            Log.d("DatabaseHelper", "Completed Full Scan snapshot " + snapshotId + ": " + successful + "/" + total + " PIDs successful");

            // The long toast shows successful/total and then the failed count on separate lines.
            Toast.makeText(requireContext(),
                    "\u0627\u0633\u06a9\u0646 \u06a9\u0627\u0645\u0644 \u0634\u062f!\n\u0645\u0648\u0641\u0642: " + successful + "/" + total + "\n\u0646\u0627\u0645\u0648\u0641\u0642: " + failed,
                    Toast.LENGTH_LONG).show();

            Log.d("FullScanNewFragment", "Full Scan completed - Snapshot ID: " + snapshotId +
                    ", Success: " + successful + ", Failed: " + failed + " (Calculated from DB: " + successful + " PIDs)");

            // The analytics entry carries the snapshot id and the success and failure counts
            // formatted by LogFormatter.
            analytics.logReal("FullScan", "SCAN_COMPLETE", "Snapshot " + snapshotId, 
                    LogFormatter.format(successful, "Success: ", failed, ", Failed: "));
        }
    }

}
