/*
 * Handles clicks on the full-scan screen's buttons, using the mode given at construction to choose
 * between rescanning supported PIDs and starting or stopping data collection. Both paths require
 * obdManager.connected and stop ConnectionManager's data collection before handing work to the
 * fragment's scanController. Starting collection runs a database pre-flight check, inserts an
 * IN_PROGRESS row into full_scan_snapshots and stores its id in fragment.snapshotId. Only after
 * that does it set scanRunning, swap the log listener for a ScanCallback and call startCollection.
 * The listener reads and writes the fragment's fields and views directly, so the two classes share
 * all of this state.
 */
package app.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import car.diag.db.RenroMexDatabase;
import obd.connection.ConnectionManager;

import com.renromex.obd2.models.VehicleProfile;

/**
 * Click listener for the full scan buttons, selected by a mode flag.
 * <p>
 * شنوندهٔ کلیک برای دکمه‌های اسکن کامل.
 * <ul>
 *   <li>{@link #MODE_REFRESH_PIDS}: scans the supported PIDs.</li>
 *   <li>any other mode: starts or stops full scan data collection.</li>
 * </ul>
 */
public final class ScanClickListener implements View.OnClickListener {

    // ─── Modes ───
    private static final int MODE_REFRESH_PIDS = 0;

    /**
     * Fixed per instance: 0 selects the PID rescan, and every other value selects the start/stop
     * path.
     */
    public final int mode;
    /**
     * The fragment whose views, flags and helpers both paths read and change; this listener holds
     * no state of its own beyond this and mode.
     */
    public final FullScanFragment fragment;

    /**
     * سازندهٔ واحد که توسط متدهای فرگمنت فراخوانی می‌شود.
     */
    public ScanClickListener(final FullScanFragment object, int mode) {
        this.mode = mode;
        this.fragment = object;
    }

    @Override
    public void onClick(View v) {
        // For example, an instance built with mode 0 runs executeRefreshLogic, while one built
        // with 1 (or any other non-zero value) runs executeFullScanLogic.
        switch (mode) {
            case MODE_REFRESH_PIDS:
                executeRefreshLogic();
                break;
            default:
                executeFullScanLogic();
                break;
        }
    }

    /**
     * Refresh-PID button logic.
     */
    private void executeRefreshLogic() {

        // Without a connection nothing is changed: the buttons, list and progress views keep their
        // state and only a toast is shown.
        if (!this.fragment.obdManager.connected) {
            Toast.makeText(this.fragment.requireContext(),
                    "لطفاً ابتدا به دستگاه OBD2 متصل شوید",
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        // After an earlier PID scan, the previous PID results are cleared and logged as a re-scan. They are
        // cleared again below either way.
        if (this.fragment.pidsScanned) {
            this.fragment.pidList.clear();
            this.fragment.adapter.notifyDataSetChanged();
            Log.d("FullScanNewFragment", "Re-scanning PIDs - clearing previous results");
        }

        // The button is disabled and relabelled before the scan starts so repeat clicks cannot
        // start another scan; this method never re-enables it.
        this.fragment.rescanButton.setEnabled(false);
        this.fragment.rescanButton.setText("⏳ در حال اسکن...");

        // Progress is shown through progressBar and statusText, while progressText is hidden; the
        // start path also hides progressText.
        this.fragment.progressBar.setVisibility(View.VISIBLE);
        this.fragment.statusText.setVisibility(View.VISIBLE);
        this.fragment.statusText.setText("در حال اسکن پیدزها...");
        this.fragment.progressText.setVisibility(View.GONE);

        this.fragment.pidList.clear();
        this.fragment.adapter.notifyDataSetChanged();

        // Stops any collection already running in the shared ConnectionManager before the PID
        // scan, as the start path does before startCollection.
        ConnectionManager.getInstance(this.fragment.requireContext()).stopDataCollection();

        Log.d("FullScanNewFragment", "Starting PID scan...");
        this.fragment.scanController.scanSupportedPids();
    }

    /**
     * Full-scan button logic.
     */
    private void executeFullScanLogic() {

        // scanRunning is true while collection runs (set below), so a click in that state
        // stops the scan instead of starting one.
        if (this.fragment.scanRunning) {

            // Stopping skips the connection, vehicle and database checks and leaves all teardown
            // to completeScan.
            this.fragment.completeScan();

        } else {

            // Logged before any check, so every start click is recorded, including those that fail
            // below.
            this.fragment.analytics.logEvent("FullScan", "START_DATA_COLLECTION", "Button Click", "User clicked Start button");

            if (!this.fragment.obdManager.connected) {
                Toast.makeText(this.fragment.requireContext(),
                        "لطفاً ابتدا به دستگاه OBD2 متصل شوید",
                        Toast.LENGTH_SHORT
                ).show();
                this.fragment.analytics.logEvent("FullScan", "START_FAILED", "No Connection", "Bluetooth not connected");
                return;
            }

            // A null active vehicle ends the attempt before the database is touched or any
            // snapshot is created.
            VehicleProfile vehicle = this.fragment.dbHelper.getActiveVehicle();

            if (vehicle == null) {
                Toast.makeText(this.fragment.requireContext(),
                        "ماشین فعالی یافت نشد. لطفاً ابتدا ماشین خود را تنظیم کنید.",
                        Toast.LENGTH_SHORT
                ).show();
                Log.e("FullScanNewFragment", "Cannot start data collection: No active vehicle found");
                this.fragment.analytics.logEvent("FullScan", "START_FAILED", "No Vehicle", "Active vehicle not found");
                return;
            }

            Log.d("FullScanNewFragment", "Active vehicle found: ID=" + vehicle.getId() + ", " + vehicle.getMake() + " " + vehicle.getModel());
            this.fragment.analytics.logEvent("FullScan", "VEHICLE_FOUND", "ID: " + vehicle.getId(), vehicle.getMake() + " " + vehicle.getModel());

            // The trigger comes from the hosting activity's intent extra and defaults to "MANUAL"
            // when absent. It is stored in the snapshot row and in the analytics event.
            String trigger = this.fragment.requireActivity().getIntent().getStringExtra("scan_trigger");
            if (trigger == null) trigger = "MANUAL";

            // Pre-flight check: writable database, required tables present, foreign keys state
            boolean databaseHealthy;
            // databaseHealthy stays true only if the database is writable and all three tables
            // exist. Disabled foreign keys only log a warning. Any exception counts as a failure.
            try {
                SQLiteDatabase db = this.fragment.dbHelper.getWritableDatabase();
                if (db.isReadOnly()) {
                    Log.e("DatabaseHelper", "Database health FAILED: Database is read-only");
                    databaseHealthy = false;
                } else {
                    databaseHealthy = true;
                    String[] requiredTables = {"vehicle_profile", "full_scan_snapshots", "full_scan_data"};
                    // The loop stops at the first missing table, so if vehicle_profile is missing,
                    // the other two tables are not queried.
                    for (String table : requiredTables) {
                        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                                new String[]{table});
                        boolean tableExists = cursor != null && cursor.moveToFirst();
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (!tableExists) {
                            Log.e("DatabaseHelper", "Database health FAILED: Table " + table + " missing");
                            databaseHealthy = false;
                            break;
                        }
                    }
                    if (databaseHealthy) {
                        Cursor cursor = db.rawQuery("PRAGMA foreign_keys", null);
                        int foreignKeys;
                        if (cursor != null && cursor.moveToFirst()) {
                            foreignKeys = cursor.getInt(0);
                            cursor.close();
                        } else {
                            foreignKeys = 0;
                        }
                        if (foreignKeys == 0) {
                            Log.w("DatabaseHelper", "Database health WARNING: Foreign keys not enabled");
                        }
                        Log.d("DatabaseHelper", "✓ Database health check PASSED");
                    }
                }
            } catch (Exception e) {
                Log.e("DatabaseHelper", "Database health check FAILED with exception", e);
                databaseHealthy = false;
            }

            // Returning here leaves scanRunning false and writes no snapshot row, so the next
            // click runs the start path again.
            if (!databaseHealthy) {
                Toast.makeText(this.fragment.requireContext(),
                        "خطای دیتابیس شناسایی شد. لطفاً برنامه را ببندید و دوباره باز کنید.",
                        Toast.LENGTH_LONG
                ).show();
                Log.e("FullScanNewFragment", "Database health check failed before snapshot creation");
                this.fragment.analytics.logEvent("FullScan", "DB_HEALTH_FAILED", "Pre-flight Check", "Database health check failed before snapshot creation");
                return;
            }

            this.fragment.analytics.logEvent("FullScan", "CREATING_SNAPSHOT", "Vehicle ID: " + vehicle.getId(), "Trigger: " + trigger);

            long vehicleId = vehicle.getId();
            long snapshotId;
            // Every failure branch and catch sets snapshotId to -1, the sentinel tested below. The
            // vehicle is reloaded by id so the row takes the stored ECU type and protocol, not
            // those of the active-vehicle object.
            try {
                VehicleProfile storedVehicle = this.fragment.dbHelper.getVehicleById(vehicleId);
                if (storedVehicle == null) {
                    Log.e("DatabaseHelper", "Cannot create snapshot: Vehicle not found with ID " + vehicleId);
                    snapshotId = -1L;
                } else {
                    Log.d("DatabaseHelper", "Creating snapshot for vehicle ID " + vehicleId + ": " + storedVehicle.getMake() + " " + storedVehicle.getModel());
                    SQLiteDatabase db = this.fragment.dbHelper.getWritableDatabase();
                    // Writability and the existence of full_scan_snapshots are checked again here,
                    // apart from the pre-flight result.
                    if (db.isReadOnly()) {
                        Log.e("DatabaseHelper", "DATABASE ERROR: Database is READ-ONLY! Cannot insert snapshot.");
                        snapshotId = -1L;
                    } else {
                        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                                new String[]{"full_scan_snapshots"});
                        boolean tableExists = cursor != null && cursor.moveToFirst();
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (tableExists) {
                            ContentValues values = new ContentValues();
                            values.put("vehicle_id", vehicleId);
                            values.put("timestamp", RenroMexDatabase.currentTimestamp());
                            values.put("scan_trigger", trigger);
                            values.put("scan_status", "IN_PROGRESS");
                            values.put("ecu_type", storedVehicle.getEcuType());
                            values.put("protocol", storedVehicle.getProtocol());
                            // insertOrThrow returns the new row id or throws. A throw is caught
                            // below and becomes -1, so -1 is the only failure value that reaches
                            // the fragment.
                            snapshotId = db.insertOrThrow("full_scan_snapshots", null, values);
                            Log.d("DatabaseHelper", "✓ Successfully created snapshot ID: " + snapshotId + " for vehicle: " + storedVehicle.getMake() + " " + storedVehicle.getModel());
                        } else {
                            Log.e("DatabaseHelper", "DATABASE ERROR: Table full_scan_snapshots does not exist!");
                            snapshotId = -1L;
                        }
                    }
                }
            } catch (SQLiteConstraintException e) {
                Log.e("DatabaseHelper", "CONSTRAINT ERROR: Foreign key or constraint violation", e);
                Log.e("DatabaseHelper", "Error message: " + e.getMessage());
                snapshotId = -1L;
            } catch (SQLiteReadOnlyDatabaseException e) {
                Log.e("DatabaseHelper", "DATABASE ERROR: Database is read-only", e);
                snapshotId = -1L;
            } catch (SQLiteException e) {
                Log.e("DatabaseHelper", "SQLITE ERROR: " + e.getClass().getSimpleName(), e);
                Log.e("DatabaseHelper", "Error message: " + e.getMessage());
                snapshotId = -1L;
            } catch (Exception e) {
                Log.e("DatabaseHelper", "UNEXPECTED ERROR creating snapshot", e);
                snapshotId = -1L;
            }
            // Assigned even on failure, so after a failed attempt the fragment's snapshotId is -1.
            this.fragment.snapshotId = snapshotId;

            if (this.fragment.snapshotId == -1L) {

                Toast.makeText(this.fragment.requireContext(),
                        "خطا در ذخیره\u200cسازی اطلاعات.\n" + "لطفاً برنامه را ببندید و دوباره باز کنید.\n" + "اگر مشکل ادامه داشت، داده\u200cهای برنامه را پاک کنید.",
                        Toast.LENGTH_LONG
                ).show();
                Log.e("FullScanNewFragment", "Failed to create snapshot for vehicle ID: " + vehicle.getId());

                // A second lookup separates a vehicle row that vanished from an insert that
                // failed, and each case gets its own analytics label.
                if (this.fragment.dbHelper.getVehicleById(vehicle.getId()) == null) {
                    Log.e("FullScanNewFragment", "CRITICAL: Vehicle ID " + vehicle.getId() + " disappeared from database!");
                    this.fragment.analytics.logEvent("FullScan", "SNAPSHOT_FAILED", "Vehicle Disappeared", "Vehicle ID " + vehicle.getId() + " not found in database after initial check");
                } else {
                    Log.e("FullScanNewFragment", "Vehicle exists but insert failed. Check database permissions and integrity.");
                    this.fragment.analytics.logEvent("FullScan", "SNAPSHOT_FAILED", "Database Insert Failed", "Vehicle exists but snapshot creation returned -1. Check logcat for database errors.");
                }
            } else {
                Log.d("FullScanNewFragment", "Created snapshot ID: " + this.fragment.snapshotId);
                this.fragment.analytics.logEvent("FullScan", "SNAPSHOT_CREATED", "Snapshot ID: " + this.fragment.snapshotId, "Ready to collect data from " + this.fragment.totalPids + " PIDs");

                // Once scanRunning is true, the next click takes the stop path and
                // ScanCallback.onDataReceived forwards responses to scanController. readCount and
                // startTime restart the counters for this run.
                this.fragment.scanRunning = true;
                this.fragment.readCount = 0;
                this.fragment.startTime = System.currentTimeMillis();

                this.fragment.pidList.clear();
                this.fragment.adapter.notifyDataSetChanged();

                this.fragment.startButton.setText("⏹ توقف");
                // The rescan button stays disabled for the whole collection, so a PID scan cannot
                // start while data is being collected.
                this.fragment.rescanButton.setEnabled(false);

                this.fragment.progressText.setVisibility(View.GONE);

                // Keep the previous listener so it can be restored after the scan
                this.fragment.savedLogListener = this.fragment.obdManager.logListener;
                // Swapping in ScanCallback before startCollection means every event from this collection
                // reaches this fragment.
                this.fragment.obdManager.logListener = new ScanCallback(this.fragment);

                // Any running collection is stopped before this one starts. The analytics event
                // below records this as a pause to avoid interference.
                ConnectionManager.getInstance(this.fragment.requireContext()).stopDataCollection();
                this.fragment.analytics.logEvent("FullScan", "FAST_POLLER_PAUSED", "Preparation", "Paused to avoid interference");

                Log.d("FullScanNewFragment", "Starting data collection...");

                // The accompanying analytics event labels mode 2 as one-time collection. It is set
                // before startCollection so the controller starts in that mode.
                this.fragment.scanController.setMode(2);
                this.fragment.analytics.logEvent("FullScan", "MODE_SET", "ONE_TIME", "Scan mode set to one-time collection");

                // Called last, after the snapshot id, the counters, the listener swap and the mode
                // are all in place.
                this.fragment.scanController.startCollection();

                Toast.makeText(this.fragment.requireContext(), "شروع جمع\u200cآوری داده...", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
