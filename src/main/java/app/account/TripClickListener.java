/*
 * Handles the trip screen's buttons, with the action picked by mode: 0 scans for supported PIDs, 1
 * starts a trip, and any other value stops it through the fragment. Scanning first checks trip
 * credits and the OBD link, then resets the results, shows a progress dialog and asks the
 * connection to scan. Starting looks up the active vehicle. It writes trip, summary and AI
 * analysis rows through the trip manager and resets the analysis state. It then puts the screen
 * into trip mode, wraps the OBD manager's listeners and starts continuous collection every 5000
 * ms.
 */
package app.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.analysis.AiTripProcessor;
import app.bluetooth.obd.ObdManager;
import app.carousel.DispatchRunnable;
import app.diagnostics.AuthHelper;
import app.listeners.ActionClickListener;
import app.runnables.TaggedRunnable;
import app.tasks.ComprehensiveDataRunnable;
import app.ui.dialog.ScanProgressDialog;
import car.diag.db.RenroMexDatabase;
import car.diag.db.TripManager;
import com.renromex.obd2.models.AITripAnalysis;
import com.renromex.obd2.models.VehicleProfile;
import com.renromex.obd2.services.OBDForegroundService;
import obd.connection.ConnectionManager;
import vehicle.catalog.VehicleCatalog;

/**
 * Each instance serves one button. Its mode is fixed at construction, and every branch reads and
 * changes the views and managers of the same fragment.
 */
public final class TripClickListener implements View.OnClickListener {
    public final int mode;
    public final TripFragment fragment;

    public TripClickListener(TripFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Cases 0 and 1 end with return, so nothing falls through, and any mode other than 0 or 1
        // stops the trip.
        switch (this.mode) {
            case 0: {
                // ─── Scan button ──────────────────────────────
                TripFragment fragment = this.fragment;
                // A credit count of zero or below blocks the scan. The dialog's positive button
                // hands off to ActionClickListener with action 3, and the negative button just
                // closes it.
                if (AuthHelper.getTripCredits(fragment.requireContext()) <= 0) {
                    new AlertDialog.Builder(fragment.requireContext())
                            .setTitle("\u0627\u0639\u062a\u0628\u0627\u0631 \u0646\u0627\u06a9\u0627\u0641\u06cc")
                            .setMessage("\u0627\u0639\u062a\u0628\u0627\u0631 \u0634\u0645\u0627 \u062a\u0645\u0627\u0645 \u0634\u062f\u0647 \u0627\u0633\u062a.\n\u0628\u0631\u0627\u06cc \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u0633\u0641\u0631\u060c \u0627\u0634\u062a\u0631\u0627\u06a9 \u062c\u062f\u06cc\u062f \u062e\u0631\u06cc\u062f\u0627\u0631\u06cc \u06a9\u0646\u06cc\u062f.")
                            .setPositiveButton("\u062e\u0631\u06cc\u062f \u0627\u0634\u062a\u0631\u0627\u06a9",
                                    new ActionClickListener(3, fragment))
                            .setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", null).show();
                } else if (!fragment.obdManager.connected) {
                    // Scanning needs a live OBD link. Without one only a short toast is shown and
                    // no state changes.
                    Toast.makeText(fragment.requireContext(),
                            "\u0644\u0637\u0641\u0627\u064b \u0627\u0628\u062a\u062f\u0627 \u0628\u0647 \u062f\u0633\u062a\u06af\u0627\u0647 OBD2 \u0645\u062a\u0635\u0644 \u0634\u0648\u06cc\u062f",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // When started is set, the rescan is logged as clearing old results. The list
                    // is cleared again below for every scan, so the outcome is the same either
                    // way.
                    if (fragment.started) {
                        fragment.itemList.clear();
                        fragment.adapter.notifyDataSetChanged();
                        Log.d("TripNewFragment", "Re-scanning PIDs - clearing previous results");
                    }
                    // The button is disabled so a second tap cannot start an overlapping scan
                    // while this one runs.
                    fragment.startButton.setEnabled(false);
                    fragment.startButton.setText("\u23f3 \u062f\u0631 \u062d\u0627\u0644 \u0627\u0633\u06a9\u0646...");
                    fragment.progressBar.setVisibility(View.VISIBLE);
                    fragment.statusText.setVisibility(View.VISIBLE);
                    fragment.statusText.setText("\u062f\u0631 \u062d\u0627\u0644 \u0627\u0633\u06a9\u0646 \u0633\u0646\u0633\u0648\u0631\u0647\u0627...");
                    // Detail text is hidden so only the progress bar and status line show during
                    // the scan.
                    fragment.detailText.setVisibility(View.GONE);
                    Dialog dialog = fragment.dialog;
                    // A new dialog is made only when none exists or the old one is hidden, so a
                    // dialog still on screen is reused. It is kept on the fragment so
                    // CycleProgressRunnable can post progress to it.
                    if (dialog == null || !dialog.isShowing()) {
                        (fragment.dialog = new ScanProgressDialog(fragment.requireContext())).show();
                    }
                    fragment.itemList.clear();
                    fragment.adapter.notifyDataSetChanged();
                    // Fast data collection is stopped before the scan, the same pause the start
                    // path logs as avoiding interference.
                    ConnectionManager.getInstance(fragment.requireContext()).stopDataCollection();
                    Log.d("TripNewFragment", "Starting PID scan...");
                    fragment.obdConnection.scanSupportedPids();
                }
                return;
            }
            case 1: {
                // ─── Start Trip button ──────────────────────────────
                TripFragment fragment = this.fragment;
                // The click is logged before any check, so failed starts show up in the event log
                // next to their START_FAILED entry.
                fragment.eventLogger.logEvent("Trip", "START_TRIP", "Button Click", "User clicked Start Trip");
                // This is the same connection check as the scan path. On failure the reason is
                // logged as START_FAILED and nothing else changes.
                if (!fragment.obdManager.connected) {
                    Toast.makeText(fragment.requireContext(),
                            "\u0644\u0637\u0641\u0627\u064b \u0627\u0628\u062a\u062f\u0627 \u0628\u0647 \u062f\u0633\u062a\u06af\u0627\u0647 OBD2 \u0645\u062a\u0635\u0644 \u0634\u0648\u06cc\u062f",
                            Toast.LENGTH_SHORT).show();
                    fragment.eventLogger.logEvent("Trip", "START_FAILED", "No Connection", "Bluetooth not connected");
                } else {
                    // Fetch the active vehicle from the database
                    VehicleProfile activeVehicle = fragment.database.getActiveVehicle();
                    // Without an active vehicle there is nothing to tie the trip row to, so the
                    // start ends here with a toast, an error log and an event.
                    if (activeVehicle == null) {
                        Toast.makeText(fragment.requireContext(),
                                "\u0645\u0627\u0634\u06cc\u0646 \u0641\u0639\u0627\u0644\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f. \u0644\u0637\u0641\u0627\u064b \u0627\u0628\u062a\u062f\u0627 \u0645\u0627\u0634\u06cc\u0646 \u062e\u0648\u062f \u0631\u0627 \u062a\u0646\u0638\u06cc\u0645 \u06a9\u0646\u06cc\u062f.",
                                Toast.LENGTH_SHORT).show();
                        Log.e("TripNewFragment", "Cannot start trip: No active vehicle found");
                        fragment.eventLogger.logEvent("Trip", "START_FAILED", "No Vehicle", "Active vehicle not found");
                    } else {
                        Log.d("TripNewFragment", "Active vehicle found: ID=" + activeVehicle.getId()
                                + ", " + activeVehicle.getMake() + " " + activeVehicle.getModel());
                        fragment.eventLogger.logEvent("Trip", "VEHICLE_FOUND", "ID: " + activeVehicle.getId(),
                                activeVehicle.getMake() + " " + activeVehicle.getModel());
                        fragment.eventLogger.logEvent("Trip", "CREATING_SNAPSHOT", "Vehicle ID: " + activeVehicle.getId(),
                                "Trigger: MANUAL");

                        // Start the TripManager session (creates the database entries)
                        TripManager tripManager = fragment.tripManager;
                        // The id is read once and reused for both the trip row and the AI analysis
                        // row.
                        long vehicleId = activeVehicle.getId();
                        // If the manager already has a trip, only a warning is logged and no rows
                        // are written or listeners notified. The screen setup after this block
                        // still runs.
                        if (tripManager.tripActive) {
                            Log.w("TripManager", "Trip already active");
                        } else {
                            RenroMexDatabase database = tripManager.database;
                            SQLiteDatabase writableDatabase = database.getWritableDatabase();
                            // The vehicle is looked up again by id in the manager's database, so a
                            // profile missing there gives tripId -1.
                            VehicleProfile vehicle = database.getVehicleById(vehicleId);
                            long tripId;
                            if (vehicle == null) {
                                Log.e("DatabaseHelper", "Cannot start trip: Vehicle not found with ID " + vehicleId);
                                tripId = -1L;
                            } else {
                                ContentValues values = new ContentValues();
                                values.put("start_time", RenroMexDatabase.currentTimestamp());
                                values.put("vehicle_id", Long.valueOf(vehicleId));
                                values.put("vehicle_make", vehicle.getMake());
                                values.put("vehicle_model", vehicle.getModel());
                                values.put("vehicle_year", Integer.valueOf(vehicle.getYear()));
                                // The row stores its own copy of make, model and year together
                                // with the active status.
                                values.put("status", "active");
                                // insert returns the new row id, or -1 when it fails, and that
                                // value decides every branch below.
                                tripId = writableDatabase.insert("trips", null, values);
                                // A summary row holding only trip_id is created for each trip row
                                // that was inserted, so each stored trip has a matching summary
                                // from the start.
                                if (tripId != -1L) {
                                    ContentValues summaryValues = new ContentValues();
                                    summaryValues.put("trip_id", Long.valueOf(tripId));
                                    writableDatabase.insert("trip_summary", null, summaryValues);
                                }
                                Log.d("DatabaseHelper", "New trip started with ID: " + tripId + " for vehicle: "
                                        + vehicle.getMake() + " " + vehicle.getModel());
                            }
                            // activeTripId is set even on failure, so it holds -1 after a failed
                            // start.
                            tripManager.activeTripId = tripId;
                            // Only a real row id marks the manager active. On -1 the flag,
                            // timestamps and counters keep their earlier values.
                            if (tripId != -1L) {
                                tripManager.tripActive = true;
                                tripManager.tripStartTime = System.currentTimeMillis();
                                // The data point count restarts at 0 for every new trip.
                                tripManager.dataPointCount = 0;
                                // lastMovementTime starts at the trip start rather than at 0.
                                tripManager.lastMovementTime = System.currentTimeMillis();
                                Log.d("TripManager", "Trip started with ID: " + tripManager.activeTripId);
                                long startedTripId = tripManager.activeTripId;
                                AiTripProcessor processor = tripManager.aiProcessor;
                                Log.d("AIDataProcessor", "Starting AI trip analysis for trip " + startedTripId);
                                // The analysis object holds the trip id, vehicle id and this start
                                // timestamp. The same start time is written to both start_time and
                                // created_at.
                                String timestamp = AiTripProcessor.currentTimestamp();
                                AITripAnalysis analysis = new AITripAnalysis(startedTripId, vehicleId, timestamp);
                                processor.analysis = analysis;
                                long analysisTripId = analysis.getTripId();
                                long analysisVehicleId = analysis.getVehicleId();
                                String startTime = analysis.getStartTime();
                                RenroMexDatabase aiDatabase = processor.database;
                                SQLiteDatabase analysisDb = aiDatabase.getWritableDatabase();
                                ContentValues analysisValues = new ContentValues();
                                analysisValues.put("trip_id", Long.valueOf(analysisTripId));
                                analysisValues.put("vehicle_id", Long.valueOf(analysisVehicleId));
                                analysisValues.put("start_time", startTime);
                                analysisValues.put("created_at", startTime);
                                // Every health score of a new analysis starts at the full 100.0.
                                Double fullScore = 100.0;
                                analysisValues.put("engine_health_score", fullScore);
                                analysisValues.put("fuel_system_health_score", fullScore);
                                analysisValues.put("overall_health_score", fullScore);
                                analysisValues.put("fuel_efficiency_score", fullScore);
                                // insertedId is -1 if the insert fails. It is stored unchanged in
                                // the processor's tripId and on the analysis object.
                                long insertedId = analysisDb.insert("ai_trip_analysis", null, analysisValues);
                                Log.d("DatabaseHelper",
                                        "AI trip analysis started with ID: " + insertedId + " for trip: " + analysisTripId);
                                processor.tripId = insertedId;
                                processor.analysis.setId(insertedId);
                                // Defaults are set first so they stay in place when there is no
                                // active vehicle or the catalog lookup throws.
                                processor.thresholds = VehicleProfile.VehicleThresholds.defaultThresholds();
                                try {
                                    VehicleProfile thresholdVehicle = aiDatabase.getActiveVehicle();
                                    if (thresholdVehicle != null) {
                                        VehicleCatalog.getInstance();
                                        String make = thresholdVehicle.getMake();
                                        thresholdVehicle.getModel();
                                        String engine = thresholdVehicle.getEngine();
                                        // Catalog thresholds are chosen by the vehicle's make and
                                        // engine.
                                        processor.thresholds = VehicleCatalog.thresholdsFor(make, engine);
                                    }
                                } catch (Exception e) {
                                    Log.w("AIDataProcessor",
                                            "Could not load vehicle thresholds, using defaults: " + e.getMessage());
                                }
                                // Reset the per-trip analysis state
                                processor.snapshots.clear();
                                processor.stateDurations.clear();
                                processor.patternCounts.clear();
                                processor.cache.clear();
                                processor.anomalies.clear();
                                processor.latestSnapshot = null;
                                // Every running sum and counter goes back to zero so a previous
                                // trip's totals do not carry into this one's averages.
                                processor.fuelTrimShortSum = 0.0;
                                processor.fuelTrimLongSum = 0.0;
                                processor.speedSum = 0.0;
                                processor.mapPressureSum = 0.0;
                                processor.rpmSum = 0.0;
                                processor.timingAdvanceSum = 0.0;
                                processor.engineLoadSum = 0.0;
                                processor.coolantTempSum = 0.0;
                                processor.o2Sum = 0.0;
                                processor.engineOilTempSum = 0.0;
                                processor.rpmVariationSum = 0.0;
                                processor.snapshotCount = 0;
                                processor.misfireCount = 0;
                                // This marks when this processor's analysis began, separate from
                                // the manager's trip start time.
                                processor.startTimeMillis = System.currentTimeMillis();
                                Log.d("AIDataProcessor", "AI trip analysis started with ID: " + processor.tripId);
                                long analysisId = processor.tripId;
                                // Snapshot timing restarts now and cached latest values are
                                // emptied, so readings from an earlier trip are not reused.
                                tripManager.lastSnapshotTime = System.currentTimeMillis();
                                tripManager.latestValues.clear();
                                Log.d("TripManager", "AI trip analysis started with ID: " + analysisId);
                                // The listener is optional. When set, TripStartedRunnable is
                                // posted to its fragment's UI handler, where the trip id becomes
                                // the fragment's snapshotId.
                                TripFragmentCallbacks listener = tripManager.listener;
                                if (listener != null) {
                                    long currentTripId = tripManager.activeTripId;
                                    listener.fragment.uiHandler.post(new TripStartedRunnable(listener, currentTripId));
                                }
                            } else {
                                Log.e("TripManager", "Failed to start trip");
                                TripFragmentCallbacks listener = tripManager.listener;
                                if (listener != null) {
                                    // On a failed insert the listener gets DispatchRunnable with
                                    // code 12 instead.
                                    listener.fragment.uiHandler.post(new DispatchRunnable(12, listener));
                                }
                            }
                        }

                        // TaggedRunnable with tag 15 gets the active vehicle and runs 100 ms later
                        // on the fragment's UI handler.
                        fragment.uiHandler.postDelayed(new TaggedRunnable(fragment, activeVehicle, 15), 100L);

                        // tripActive lets TripFragmentCallbacks forward OBD responses, and the
                        // cycle count and start time restart for the new trip.
                        fragment.tripActive = true;
                        fragment.cycleCount = 0;
                        fragment.startTime = System.currentTimeMillis();
                        fragment.itemList.clear();
                        fragment.adapter.notifyDataSetChanged();
                        // Stop is hidden and reset is shown, while start stays disabled so another
                        // trip cannot be started from this screen.
                        fragment.stopButton.setVisibility(View.GONE);
                        fragment.resetButton.setVisibility(View.VISIBLE);
                        fragment.startButton.setEnabled(false);
                        fragment.detailText.setVisibility(View.GONE);
                        fragment.cardView.setVisibility(View.GONE);
                        // The timer label restarts at zero and becomes visible.
                        fragment.timerText.setText("\u23f1 00:00");
                        fragment.timerText.setVisibility(View.VISIBLE);

                        // Temporarily replace the listeners; the previous ones are kept for forwarding
                        ObdManager obdManager = fragment.obdManager;
                        // The previous listeners are kept in savedLogListener and
                        // savedConnectionListener. The new callbacks forward onConnectFailed,
                        // onConnectionLost and onConnected to savedConnectionListener. Each listener
                        // slot gets its own callbacks instance.
                        fragment.savedLogListener = obdManager.logListener;
                        // The old listener must be saved before it is replaced. In the other order
                        // the saved slot would hold the new callbacks and the original would be
                        // lost.
                        obdManager.logListener = new TripFragmentCallbacks(fragment);
                        fragment.savedConnectionListener = obdManager.connectionListener;
                        obdManager.connectionListener = new TripFragmentCallbacks(fragment);

                        // Pause the fast poller during preparation
                        ConnectionManager.getInstance(fragment.requireContext()).stopDataCollection();
                        fragment.eventLogger.logEvent("Trip", "FAST_POLLER_PAUSED", "Preparation", "Paused to avoid interference");

                        // This mode is logged below as CONTINUOUS collection.
                        fragment.obdConnection.setMode(1);

                        // Fixed cycle delay of 5000ms
                        fragment.obdConnection.intervalMs = 5000;
                        Log.d("OBD2DataCollector", "Cycle delay interval set to: 5000ms");

                        fragment.eventLogger.logEvent("Trip", "MODE_SET", "CONTINUOUS", "Scan mode set to continuous collection");

                        // Start continuous trip data collection
                        fragment.obdConnection.startCollection();
                        // ComprehensiveDataRunnable with code 10 is posted to the timer handler
                        // right after collection starts.
                        ComprehensiveDataRunnable dataRunnable = new ComprehensiveDataRunnable(10, fragment);
                        fragment.timerHandler.post(dataRunnable);

                        // requireContext throws IllegalStateException when the fragment is not
                        // attached, so this path expects the click to come from an attached
                        // fragment.
                        Context context = fragment.requireContext();
                        context.startService(new Intent(context, OBDForegroundService.class)
                                .setAction("obd.ACTION_TRIP_ON"));
                        Toast.makeText(fragment.requireContext(),
                                "\u062a\u0631\u06cc\u067e \u0634\u0631\u0648\u0639 \u0634\u062f! \u062f\u0627\u062f\u0647\u200c\u0647\u0627 \u0647\u0631 5 \u062b\u0627\u0646\u06cc\u0647 \u062c\u0645\u0639\u200c\u0622\u0648\u0631\u06cc \u0645\u06cc\u200c\u0634\u0648\u0646\u062f.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
            default:
                // ─── Stop button ──────
                this.fragment.stopTrip();
                return;
        }
    }
}
