/*
 * Runs one trip at a time: recordParameter stores each reading in obd_data, raises running maxima
 * in trip_summary and trips, and at most every five seconds turns the latest readings into a
 * scored AI snapshot that feeds aiProcessor. RPM and speed readings then reach onSpeedRpmUpdate,
 * which calls endTrip once a zero reading comes a minute or more after the last movement. endTrip
 * finalizes the AI analysis, closes the trip row, records a completed trip_snapshots row, reads
 * the summary, posts it to the listener and clears the trip state. Recording and ending need
 * tripActive true and activeTripId not -1.
 */
package car.diag.db;

import app.account.DataPointsSavedRunnable;
import app.account.TripEndedRunnable;
import app.account.TripFragmentCallbacks;

import app.analysis.AiTripProcessor;
import app.analysis.ObdUtils;

import util.MapLookup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renromex.obd2.models.AIAnomalyEvent;
import com.renromex.obd2.models.AITripSnapshot;
import com.renromex.obd2.models.AnomalyType;
import com.renromex.obd2.models.DrivingPattern;
import com.renromex.obd2.models.EngineState;
import com.renromex.obd2.models.VehicleProfile;

import java.util.ArrayList;
import java.util.HashMap;

public final class TripManager {
    /**
     * -1 means no trip; endTrip resets to it, and recordParameter keys its obd_data row and
     * summary updates on it.
     */
    public long activeTripId = -1;
    public boolean tripActive = false;
    /**
     * Minimum gap in ms between the last movement and a zero reading before the trip is ended
     * automatically.
     */
    private static final long IDLE_THRESHOLD_MS = 60000;
    /**
     * Wall-clock ms of the most recent nonzero RPM or speed reading; the idle gap is measured from
     * it.
     */
    public long lastMovementTime = 0;
    private static final String TAG = "TripManager";
    public final RenroMexDatabase database;
    public final AiTripProcessor aiProcessor;
    public long tripStartTime = 0;
    /**
     * Counts successful obd_data inserts for the current trip; every tenth one is reported to the
     * listener, and endTrip sets it back to 0.
     */
    public int dataPointCount = 0;
    public static TripManager instance;
    /**
     * Optional; when non-null, progress and end events are posted through its fragment's
     * uiHandler.
     */
    public TripFragmentCallbacks listener;
    /**
     * Newest value per parameter name for the current trip, the source for every AI snapshot
     * field; emptied by endTrip.
     */
    public final HashMap<String, Double> latestValues = new HashMap<>();
    /**
     * Wall-clock ms of the last snapshot attempt; starting at 0 lets the first reading after
     * construction take a snapshot at once.
     */
    public long lastSnapshotTime = 0;
    /**
     * Five seconds between snapshot attempts, checked against lastSnapshotTime on each recorded
     * reading.
     */
    private static final long SNAPSHOT_INTERVAL_MS = 5000;
    /**
     * Gets the database through getInstance, gives the AI processor default thresholds and empty
     * collections, then closes any trip row whose status is still active.
     */
    public TripManager(Context context) {
        this.database = RenroMexDatabase.getInstance(context);
        new Handler(Looper.getMainLooper());
        this.aiProcessor = new AiTripProcessor();
        // recordParameter uses cache, snapshots, stateDurations, patternCounts and anomalies
        // without null checks, so all of them must be assigned here before the first reading.
        this.aiProcessor.thresholds = VehicleProfile.VehicleThresholds.defaultThresholds();
        this.aiProcessor.cache = new HashMap<>();
        this.aiProcessor.database = RenroMexDatabase.getInstance(context);
        this.aiProcessor.snapshots = new ArrayList<>();
        this.aiProcessor.stateDurations = new HashMap<>();
        this.aiProcessor.patternCounts = new HashMap<>();
        this.aiProcessor.anomalies = new ArrayList<>();
        // Only the first matching row is taken; if several rows are active, the others keep their
        // status.
        Cursor cursor = database.getReadableDatabase().query("trips", new String[] { "id" }, "status = ?", new String[] { "active" }, null, null, null);
        long activeTripId = -1;
        if (cursor.moveToFirst()) {
            activeTripId = cursor.getLong(0);
        }
        cursor.close();
        // Only the database row is closed; this manager's tripActive stays false and its
        // activeTripId stays -1, because the local variable shadows the field.
        if (activeTripId != -1) {
            Log.w(TAG, "Closing stale active trip: " + activeTripId);
            database.endTrip(activeTripId);
        }
    }
    // Ends the trip once RPM and speed have both read zero for longer than the idle threshold
    public void onSpeedRpmUpdate(int rpm, int speed) {
        if (!tripActive) return;
        // recordParameter passes one value with the other as 0, so a single zero RPM or zero speed
        // reading counts as idle.
        boolean isIdle = (rpm == 0 && speed == 0);
        if (isIdle) {
            long idleDuration = System.currentTimeMillis() - lastMovementTime;
            // Example: movement last seen at t=100000 ms and a zero reading at t=165000 give 65000
            // >= 60000, so the trip ends; at t=150000 the gap is 50000 and nothing happens.
            if (idleDuration >= IDLE_THRESHOLD_MS) {
                Log.d(TAG, "Auto-stopping trip (idle for " + (idleDuration / 1000) + " seconds)");
                endTrip();
            }
        } else {
            // Any nonzero reading restarts the idle clock.
            lastMovementTime = System.currentTimeMillis();
        }
    }
    /**
     * Ends the current trip; it only logs a warning unless tripActive is true and activeTripId is
     * set.
     */
    public void endTrip() {
        if (!tripActive || activeTripId == -1) {
            Log.w(TAG, "No active trip to end");
            return;
        }
        // Finalization errors are logged and swallowed, so the trip row, snapshot and listener
        // callback below still happen.
        try {
            aiProcessor.finalizeTrip();
            Log.d(TAG, "AI trip analysis finalized");
        } catch (Exception e) {
            Log.e(TAG, "AI finalization error (trip will still be saved): " + e.getMessage());
        }
        // The trip row is closed before it is read back, so the read below sees whatever
        // database.endTrip wrote.
        database.endTrip(activeTripId);
        // Measured by wall clock from tripStartTime; for example, a start of 1000000 and a current
        // time of 1600000 give 600000 ms.
        long durationMs = System.currentTimeMillis() - tripStartTime;
        // Re-reads the trip only to get its vehicleId; if no row matches, no trip_snapshots row is
        // written.
        Cursor tripCursor = database.getReadableDatabase().query("trips", null, "id = ?", new String[] { String.valueOf(activeTripId) }, null, null, null);
        Trip trip = null;
        if (tripCursor.moveToFirst()) {
            trip = RenroMexDatabase.readTrip(tripCursor);
        }
        tripCursor.close();
        if (trip != null) {
            long vehicleId = trip.vehicleId;
            // Holds the new trip_snapshots row id, not the trip id; -1 marks any failure and skips
            // the completion update.
            long tripId;
            try {
                VehicleProfile profile = database.getVehicleById(vehicleId);
                if (profile == null) {
                    Log.e("DatabaseHelper", "Cannot create trip snapshot: Vehicle not found with ID " + vehicleId);
                    tripId = -1;
                } else {
                    Log.d("DatabaseHelper", "Creating trip snapshot for vehicle ID " + vehicleId + ": " + profile.getMake() + " " + profile.getModel());
                    SQLiteDatabase snapshotDb = database.getWritableDatabase();
                    // A read-only handle skips the insert and ends the same way as a missing
                    // vehicle, with -1.
                    if (!snapshotDb.isReadOnly()) {
                        ContentValues snapshotValues = new ContentValues();
                        snapshotValues.put("vehicle_id", vehicleId);
                        snapshotValues.put("timestamp", RenroMexDatabase.currentTimestamp());
                        snapshotValues.put("trip_trigger", "MANUAL");
                        snapshotValues.put("trip_status", "IN_PROGRESS");
                        // insertOrThrow throws on failure instead of returning -1, so constraint
                        // errors and other errors land in the catch blocks below.
                        tripId = snapshotDb.insertOrThrow("trip_snapshots", null, snapshotValues);
                        Log.d("DatabaseHelper", "\u2713 Successfully created trip snapshot ID: " + tripId + " for vehicle: " + profile.getMake() + " " + profile.getModel());
                    } else {
                        Log.e("DatabaseHelper", "DATABASE ERROR: Database is READ-ONLY! Cannot insert trip snapshot.");
                        tripId = -1;
                    }
                }
            } catch (SQLiteConstraintException e) {
                Log.e("DatabaseHelper", "CONSTRAINT ERROR creating trip snapshot", e);
                tripId = -1;
            } catch (Exception e) {
                Log.e("DatabaseHelper", "UNEXPECTED ERROR creating trip snapshot", e);
                tripId = -1;
            }
            // The row is inserted as IN_PROGRESS and then updated to COMPLETED with duration_ms,
            // in two separate statements.
            if (tripId != -1) {
                SQLiteDatabase snapshotDb = database.getWritableDatabase();
                ContentValues completedValues = new ContentValues();
                completedValues.put("trip_status", "COMPLETED");
                completedValues.put("duration_ms", durationMs);
                snapshotDb.update("trip_snapshots", completedValues, "id = ?", new String[] { String.valueOf(tripId) });
                Log.d("DatabaseHelper", "Completed Trip snapshot " + tripId + " (duration: " + durationMs + "ms)");
                Log.d(TAG, "Trip snapshot created with ID: " + tripId);
            }
        }
        // Stays null if trip_summary has no row for this trip, and the listener then receives
        // null.
        TripSummary summary = null;
        if (activeTripId != -1) {
            Cursor summaryCursor = database.getReadableDatabase().query("trip_summary", null, "trip_id = ?", new String[] { String.valueOf(activeTripId) }, null, null, null);
            if (summaryCursor.moveToFirst()) {
                summary = new TripSummary();
                // Only dataPoints and healthScore are kept; the other columns are read only
                // through getColumnIndexOrThrow, which throws if a column is missing.
                summaryCursor.getLong(summaryCursor.getColumnIndexOrThrow("trip_id"));
                summaryCursor.getInt(summaryCursor.getColumnIndexOrThrow("max_rpm"));
                summaryCursor.getInt(summaryCursor.getColumnIndexOrThrow("max_speed"));
                summaryCursor.getInt(summaryCursor.getColumnIndexOrThrow("max_coolant_temp"));
                summaryCursor.getInt(summaryCursor.getColumnIndexOrThrow("min_coolant_temp"));
                summary.dataPoints = summaryCursor.getInt(summaryCursor.getColumnIndexOrThrow("total_data_points"));
                summary.healthScore = summaryCursor.getDouble(summaryCursor.getColumnIndexOrThrow("health_score"));
                summaryCursor.getInt(summaryCursor.getColumnIndexOrThrow("dtc_count"));
            }
            summaryCursor.close();
        }
        Log.d(TAG, "Trip ended. ID: " + activeTripId + ", Data points: " + dataPointCount);
        if (listener != null) {
            // The runnable gets activeTripId before the reset below, so it sees the ended trip's
            // id rather than -1.
            listener.fragment.uiHandler.post(new TripEndedRunnable(listener, activeTripId, summary));
        }
        // lastSnapshotTime, lastMovementTime and the AI processor's collections and sums are left
        // as they are.
        tripActive = false;
        activeTripId = -1;
        dataPointCount = 0;
        latestValues.clear();
    }
    /**
     * Stores one reading for the active trip, updates running maxima and may take an AI snapshot;
     * as the final step, RPM and speed readings drive idle detection, which may end the trip.
     */
    public void recordParameter(double value, String parameterName, String unit) {
        if (!tripActive || activeTripId == -1) return;
        // Map the parameter name to its OBD-II PID
        String pid = "UNKNOWN";
        // Names outside this list, including Calculated Engine Load, which is handled below, are
        // stored with pid UNKNOWN.
        switch (parameterName) {
            case "Engine RPM": pid = "010C"; break;
            case "Vehicle Speed": pid = "010D"; break;
            case "Coolant Temp": pid = "0105"; break;
            case "Engine Load": pid = "0104"; break;
            case "Short Term Fuel Trim B1": pid = "0106"; break;
            case "Long Term Fuel Trim B1": pid = "0107"; break;
            case "Intake Manifold Pressure": pid = "010B"; break;
            case "Intake Air Temp": pid = "010F"; break;
            case "MAF Air Flow": pid = "0110"; break;
            case "Throttle Position": pid = "0111"; break;
            case "Control Module Voltage": pid = "0142"; break;
            case "Runtime Since Start": pid = "011F"; break;
            case "Distance with MIL": pid = "0121"; break;
            case "O2 Sensor 1 Bank 1": pid = "0114"; break;
            case "O2 Sensor 2 Bank 1": pid = "0115"; break;
            default: pid = "UNKNOWN";
        }
        SQLiteDatabase dataDb = database.getWritableDatabase();
        ContentValues dataValues = new ContentValues();
        dataValues.put("trip_id", activeTripId);
        dataValues.put("timestamp", RenroMexDatabase.currentTimestamp());
        dataValues.put("pid", pid);
        dataValues.put("parameter_name", parameterName);
        dataValues.put("value", value);
        dataValues.put("unit", unit);
        dataValues.put("record_type", "NORMAL");
        // insert returns -1 on failure instead of throwing; the summary and trip updates below run
        // either way, but dataPointCount grows only on success.
        long recordId = dataDb.insert("obd_data", null, dataValues);
        SQLiteDatabase summaryDb = database.getWritableDatabase();
        // activeTripId is a long, so concatenating it yields plain digits; total_data_points grows
        // once per call, including for unmapped names.
        summaryDb.execSQL("UPDATE trip_summary SET total_data_points = total_data_points + 1 WHERE trip_id = " + activeTripId);
        switch (parameterName) {
            case "Engine RPM":
                // The cast truncates, so 2499.9 rpm is compared as 2499; trip_summary and trips
                // both keep the larger value.
                int rpm = (int) value;
                summaryDb.execSQL("UPDATE trip_summary SET max_rpm = MAX(max_rpm, " + rpm + ") WHERE trip_id = " + activeTripId);
                summaryDb.execSQL("UPDATE trips SET max_rpm = MAX(max_rpm, " + rpm + ") WHERE id = " + activeTripId);
                break;
            case "Engine Load":
            case "Calculated Engine Load":
                summaryDb.execSQL("UPDATE trips SET max_engine_load = MAX(max_engine_load, " + value + ") WHERE id = " + activeTripId);
                break;
            case "Vehicle Speed":
                int speed = (int) value;
                summaryDb.execSQL("UPDATE trip_summary SET max_speed = MAX(max_speed, " + speed + ") WHERE trip_id = " + activeTripId);
                summaryDb.execSQL("UPDATE trips SET max_speed = MAX(max_speed, " + speed + ") WHERE id = " + activeTripId);
                break;
            case "Coolant Temp":
                int temp = (int) value;
                summaryDb.execSQL("UPDATE trip_summary SET max_coolant_temp = MAX(max_coolant_temp, " + temp + ") WHERE trip_id = " + activeTripId);
                // Readings at or below zero never touch the minimum. Example: a stored 0 and a
                // reading of 85 set 85; a later 80 gives MIN(85, 80) = 80.
                if (value > 0) {
                    // A stored minimum of 0 means no reading yet
                    summaryDb.execSQL("UPDATE trip_summary SET min_coolant_temp = CASE WHEN min_coolant_temp = 0 THEN " + temp + " ELSE MIN(min_coolant_temp, " + temp + ") END WHERE trip_id = " + activeTripId);
                }
                break;
        }
        // record_count in trips is incremented on every call, whether or not the insert succeeded.
        database.getWritableDatabase().execSQL("UPDATE trips SET record_count = record_count + 1 WHERE id = " + activeTripId);
        if (recordId != -1) {
            dataPointCount++;
            // Posts at counts 10, 20, 30 and so on; the runnable carries the count as it was when
            // posted.
            if (listener != null && dataPointCount % 10 == 0) {
                listener.fragment.uiHandler.post(new DataPointsSavedRunnable(dataPointCount));
            }
        }
        // Stored before the snapshot check, so the reading just received is part of any snapshot
        // taken now.
        latestValues.put(parameterName, value);
        long currentTime = System.currentTimeMillis();
        // Feed the AI processor at most once per snapshot interval
        if (currentTime - lastSnapshotTime >= SNAPSHOT_INTERVAL_MS) {
            // A tripId of 0 means no AI trip; the snapshot is skipped, but lastSnapshotTime still
            // advances below, so the next attempt waits another interval.
            if (aiProcessor.tripId != 0) {
                long timeSinceStart = System.currentTimeMillis() - aiProcessor.startTimeMillis;
                // Truncated to whole seconds from aiProcessor.startTimeMillis, e.g. 12999 ms gives
                // 12; this value also drives the anomaly throttle below.
                int elapsedSeconds = (int)(timeSinceStart / 1000);

                AITripSnapshot snapshot = new AITripSnapshot(aiProcessor.tripId, AiTripProcessor.currentTimestamp(), elapsedSeconds);
                snapshot.setRpm(((Double) MapLookup.getRpm(latestValues)).intValue());
                snapshot.setSpeed((Double) ObdUtils.getVehicleSpeed(latestValues));
                snapshot.setEngineLoad((Double) ObdUtils.getEngineLoad(latestValues));
                snapshot.setThrottlePosition((Double) ObdUtils.getThrottlePosition(latestValues));
                snapshot.setFuelTrimShort((Double) ObdUtils.getShortTermFuelTrimB1(latestValues));
                snapshot.setFuelTrimLong((Double) MapLookup.getLongTermFuelTrimB1(latestValues));
                snapshot.setMafFlow((Double) MapLookup.getMafAirFlow(latestValues));
                snapshot.setIntakeTemp((Double) MapLookup.getIntakeAirTemp(latestValues));
                snapshot.setMapPressure((Double) MapLookup.getIntakeManifoldPressure(latestValues));
                snapshot.setTimingAdvance((Double) MapLookup.getTimingAdvance(latestValues));
                snapshot.setO2B1S1((Double) MapLookup.getO2Sensor1Bank1(latestValues));
                snapshot.setEngineOilTemp((Double) ObdUtils.getEngineOilTemp(latestValues));
                snapshot.setCoolantTemp((Double) ObdUtils.getCoolantTemp(latestValues));

                // The derived ratios and the deviation are computed from the fields just set,
                // before the checks below read them.
                snapshot.calculateFuelTrimDeviation();
                snapshot.calculateRpmSpeedRatio();
                snapshot.calculateLoadThrottleRatio();

                // Compares with the previous snapshot only. Example: 1500 then 1800 rpm give 300 >
                // 200, and with a short trim of 10 > 8 the misfire flag becomes 1.
                if (aiProcessor.latestSnapshot != null) {
                    double rpmVar = Math.abs(snapshot.getRpm() - aiProcessor.latestSnapshot.getRpm());
                    snapshot.setRpmVariation(rpmVar);
                    if (rpmVar > 200 && snapshot.getFuelTrimShort() > 8) {
                        snapshot.setEstimatedMisfireFlag(1);
                    }
                }

                // With no previous snapshot, the previous speed is taken as 0.
                double previousSpeed = aiProcessor.latestSnapshot != null ? aiProcessor.latestSnapshot.getSpeed() : 0;
                DrivingPattern drivingPattern = DrivingPattern.fromVehicleState(
                    snapshot.getSpeed(),
                    snapshot.getRpm(),
                    snapshot.getThrottlePosition(),
                    previousSpeed
                );
                snapshot.setDrivingPattern(drivingPattern);

                ArrayList<AnomalyType> anomalies = new ArrayList<>();

                if (snapshot.getCoolantTemp() > aiProcessor.thresholds.normalCoolantMax) {
                    anomalies.add(AnomalyType.OVERHEATING);
                }

                // Engine state is read from the snapshot, not set here; a cold start still
                // reported after 600 s counts as slow warmup.
                if (snapshot.getElapsedSeconds() > 600 && snapshot.getEngineState() == EngineState.COLD_START) {
                    anomalies.add(AnomalyType.SLOW_WARMUP);
                }

                // At a speed of 20 or below, the RPM-to-speed ratio is not checked.
                if (snapshot.getSpeed() > 20 && snapshot.getRpmSpeedRatio() > aiProcessor.thresholds.rpmSpeedRatioMax) {
                    anomalies.add(AnomalyType.RPM_SPEED_MISMATCH);
                }

                // Throttle above 50 with a ratio below 0.5 also meets the next check; for example,
                // throttle 60 and ratio 0.4 add both POWER_LOSS and LOAD_THROTTLE_MISMATCH.
                if (snapshot.getThrottlePosition() > 50 && snapshot.getLoadThrottleRatio() < 0.5) {
                    anomalies.add(AnomalyType.POWER_LOSS);
                }

                if (snapshot.getThrottlePosition() > 30 && snapshot.getLoadThrottleRatio() < 0.7) {
                    anomalies.add(AnomalyType.LOAD_THROTTLE_MISMATCH);
                }

                snapshot.setAnomalyTypes(anomalies);

                // Starts at 100 and subtracts the state penalty, the fuel trim deviation capped at
                // 20 and each anomaly's impact, then clamps to 0..100. Example: a penalty of 10
                // and a deviation of 25 give 100 - 10 - 20 = 70 before anomalies.
                double healthScore = 100.0;
                healthScore -= snapshot.getEngineState().getHealthPenalty();
                healthScore -= Math.min(snapshot.getFuelTrimDeviation(), 20.0);
                for (AnomalyType anomaly : snapshot.getAnomalyTypes()) {
                    healthScore -= anomaly.getHealthImpact();
                }
                healthScore = Math.max(0.0, Math.min(100.0, healthScore));
                snapshot.setInstantHealthScore(healthScore);

                // One ai_trip_snapshots row per processed snapshot, written through the
                // processor's own database reference.
                SQLiteDatabase db = aiProcessor.database.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("ai_trip_id", snapshot.getAiTripId());
                values.put("timestamp", snapshot.getTimestamp());
                values.put("elapsed_seconds", snapshot.getElapsedSeconds());
                values.put("engine_state", snapshot.getEngineState().name());
                values.put("coolant_temp", snapshot.getCoolantTemp());
                values.put("driving_pattern", snapshot.getDrivingPattern().name());
                values.put("rpm", snapshot.getRpm());
                values.put("speed", snapshot.getSpeed());
                values.put("engine_load", snapshot.getEngineLoad());
                values.put("throttle_position", snapshot.getThrottlePosition());
                values.put("fuel_trim_short", snapshot.getFuelTrimShort());
                values.put("fuel_trim_long", snapshot.getFuelTrimLong());
                values.put("maf_flow", snapshot.getMafFlow());
                values.put("intake_temp", snapshot.getIntakeTemp());
                values.put("rpm_speed_ratio", snapshot.getRpmSpeedRatio());
                values.put("load_throttle_ratio", snapshot.getLoadThrottleRatio());
                values.put("fuel_trim_deviation", snapshot.getFuelTrimDeviation());
                values.put("has_anomaly", snapshot.isHasAnomaly() ? 1 : 0);
                values.put("anomaly_types", snapshot.getAnomalyTypesAsJson());
                values.put("instant_health_score", snapshot.getInstantHealthScore());
                values.put("map_pressure", snapshot.getMapPressure());
                values.put("timing_advance", snapshot.getTimingAdvance());
                values.put("o2_b1s1", snapshot.getO2B1S1());
                values.put("engine_oil_temp", snapshot.getEngineOilTemp());
                values.put("rpm_variation", snapshot.getRpmVariation());
                values.put("misfire_flag", snapshot.getEstimatedMisfireFlag());

                // insert returns -1 on failure, and the events below then carry -1 as their
                // snapshot id.
                long snapshotId = db.insert("ai_trip_snapshots", null, values);
                snapshot.setId(snapshotId);

                // Every anomaly becomes an event that is kept in memory, while the database insert
                // is throttled per type.
                for (AnomalyType anomaly : anomalies) {
                    AIAnomalyEvent event = new AIAnomalyEvent(aiProcessor.tripId, snapshot.getTimestamp(), anomaly);
                    event.setSnapshotId(snapshot.getId());

                    // Only these types get affected PIDs and measured and expected values; no
                    // others are set here.
                    switch (anomaly) {
                        case OVERHEATING:
                            event.addAffectedPid("Coolant Temp");
                            event.setMeasuredValue(snapshot.getCoolantTemp());
                            event.setExpectedValue(90);
                            event.calculateDeviation();
                            break;
                        case HIGH_FUEL_TRIM:
                        case LOW_FUEL_TRIM:
                            event.addAffectedPid("Short Term Fuel Trim");
                            event.addAffectedPid("Long Term Fuel Trim");
                            double avgTrim = (snapshot.getFuelTrimShort() + snapshot.getFuelTrimLong()) / 2;
                            event.setMeasuredValue(avgTrim);
                            event.setExpectedValue(0);
                            event.calculateDeviation();
                            break;
                        case RPM_SPEED_MISMATCH:
                            event.addAffectedPid("Engine RPM");
                            event.addAffectedPid("Vehicle Speed");
                            event.setMeasuredValue(snapshot.getRpmSpeedRatio());
                            event.setExpectedValue(60);
                            event.calculateDeviation();
                            break;
                        default:
                            break;
                    }

                    aiProcessor.anomalies.add(event);
                    // Persist each anomaly type at most once per 60 seconds of trip time
                    Integer lastTime = (Integer) aiProcessor.cache.get(anomaly);
                    // Example: a type saved at 120 s is skipped at 170 s (a gap of 50) and saved
                    // again at 185 s, which becomes its new time.
                    boolean shouldSave = (lastTime == null) || ((elapsedSeconds - lastTime) >= 60);
                    if (shouldSave) {
                        aiProcessor.insertAnomaly(event);
                        aiProcessor.cache.put(anomaly, elapsedSeconds);
                    }
                }

                // The accumulators below run for every processed snapshot, whether or not it had
                // anomalies.
                aiProcessor.snapshots.add(snapshot);
                EngineState state = snapshot.getEngineState();
                // Adds the whole seconds since the previous snapshot (or the trip start) to the state.
                aiProcessor.stateDurations.put(state, ((Integer) MapLookup.durationOf(aiProcessor.stateDurations, state)).intValue() + (int) ((currentTime - lastSnapshotTime) / 1000));
                // One count per snapshot for its driving pattern.
                aiProcessor.patternCounts.put(drivingPattern, ((Integer) MapLookup.countOf(aiProcessor.patternCounts, drivingPattern)).intValue() + 1);
                // Raw running totals; snapshotCount below is incremented with them, so each sum
                // covers the same snapshots.
                aiProcessor.speedSum += snapshot.getSpeed();
                aiProcessor.rpmSum += snapshot.getRpm();
                aiProcessor.engineLoadSum += snapshot.getEngineLoad();
                aiProcessor.coolantTempSum += snapshot.getCoolantTemp();
                aiProcessor.fuelTrimShortSum += snapshot.getFuelTrimShort();
                aiProcessor.fuelTrimLongSum += snapshot.getFuelTrimLong();
                aiProcessor.mapPressureSum += snapshot.getMapPressure();
                aiProcessor.timingAdvanceSum += snapshot.getTimingAdvance();
                aiProcessor.o2Sum += snapshot.getO2B1S1();
                aiProcessor.engineOilTempSum += snapshot.getEngineOilTemp();
                aiProcessor.rpmVariationSum += snapshot.getRpmVariation();
                aiProcessor.misfireCount += snapshot.getEstimatedMisfireFlag();
                aiProcessor.snapshotCount++;
                // Set last, so the next snapshot's RPM variation and previous speed compare
                // against this one.
                aiProcessor.latestSnapshot = snapshot;

                Log.d("AIDataProcessor", String.format("Snapshot processed: %s, %d anomalies, health: %.1f", 
                    drivingPattern.getPersianLabel(), anomalies.size(), healthScore));
            } else {
                Log.w("AIDataProcessor", "No active AI trip - cannot process snapshot");
            }
            // Advances whether or not a snapshot was processed.
            lastSnapshotTime = currentTime;
            Log.d(TAG, "AI snapshot processed at " + (currentTime - tripStartTime) / 1000 + " seconds");
        }
        // Runs after all writes because onSpeedRpmUpdate may call endTrip, which clears the trip.
        // The truncated value is passed as RPM or as speed, with the other argument 0.
        if (parameterName.equals("Engine RPM") || parameterName.equals("Vehicle Speed")) {
            int rpm = (int) value;
            if (parameterName.equals("Engine RPM")) {
                onSpeedRpmUpdate(rpm, 0);
            } else if (parameterName.equals("Vehicle Speed")) {
                onSpeedRpmUpdate(0, rpm);
            }
        }
    }
}
