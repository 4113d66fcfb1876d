/*
 * Turns the running sums, counts and maps that other code fills in during a trip into one finished
 * AITripAnalysis, then stores it. finalizeTrip is the entry point and does the work in a fixed
 * order: averages and maxima, engine-state durations, driving-pattern shares, distance, a
 * post-trip fuel-trim anomaly, and then the engine, fuel and overall health scores. After that it
 * saves the row with saveAnalysis and runs TripInsightAnalyzer over the same snapshots. It then
 * trims old analysis rows for the vehicle and clears tripId and analysis. The public fields are
 * the shared state, and they must be filled before finalizeTrip is called.
 */
package app.analysis;

import util.MapLookup;

import car.diag.db.RenroMexDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renromex.obd2.models.AIAnomalyEvent;
import com.renromex.obd2.models.AITripAnalysis;
import com.renromex.obd2.models.AITripSnapshot;
import com.renromex.obd2.models.AnomalySeverity;
import com.renromex.obd2.models.AnomalyType;
import com.renromex.obd2.models.DrivingPattern;
import com.renromex.obd2.models.EngineState;
import com.renromex.obd2.models.TripInsightResult;
import com.renromex.obd2.models.VehicleProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Processor for AI trip data
 * Aggregates snapshots, calculates statistics, and detects anomalies
 */
public final class AiTripProcessor {

    private static final String TAG = "AIDataProcessor";

    /**
     * Supplies the writable SQLite handle for every insert, update and delete here, and the active
     * vehicle profile used for insights.
     */
    public RenroMexDatabase database;

    // Thresholds for anomaly detection & health scoring
    public VehicleProfile.VehicleThresholds thresholds;

    /**
     * Not read or written by any method in this class.
     */
    public HashMap cache;

    /**
     * Row being finalized; saveAnalysis updates it by its id, so it must already exist in
     * ai_trip_analysis before finalizeTrip runs.
     */
    public AITripAnalysis analysis;

    /**
     * Zero means no active trip; finalizeTrip refuses to run on zero and sets it back to zero when
     * done.
     */
    public long tripId;

    // Trip running statistics
    public ArrayList snapshots;

    // State tracking
    public HashMap stateDurations;

    // Driving pattern tracking
    public HashMap patternCounts;

    /**
     * AIAnomalyEvent objects gathered so far; finalizeTrip may append one more and then counts
     * severities over the whole list.
     */
    public ArrayList anomalies;

    /**
     * Not read by any method in this class.
     */
    public AITripSnapshot latestSnapshot;

    // Running sums for averages
    public double speedSum;
    /**
     * Every sum in this group is divided by snapshotCount in finalizeTrip, so each must get
     * exactly one addition per counted snapshot.
     */
    public double rpmSum;
    public double engineLoadSum;
    public double coolantTempSum;
    public double fuelTrimShortSum;
    public double fuelTrimLongSum;
    public double mapPressureSum;
    public double timingAdvanceSum;
    public double o2Sum;
    public double engineOilTempSum;
    public double rpmVariationSum;

    /**
     * Stored on the analysis as a total, not averaged, and drives the capped misfire penalty.
     */
    public int misfireCount;
    public int snapshotCount;

    // Trip start time
    public long startTimeMillis;

    /**
     * Builds a new SimpleDateFormat on each call, so no formatter instance is shared between
     * callers; it uses the device's default time zone and locale.
     */
    public static String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Needs a nonzero tripId and a non-null analysis. With no snapshots, the three scores are set
     * to zero and every other statistic is skipped. End time, saving, insights and cleanup still
     * run in both cases.
     */
    public final void finalizeTrip() {
        RenroMexDatabase db = this.database;
        // Returns before touching any state, so an earlier trip is never finalized twice and the
        // fields stay as they are.
        if (tripId == 0) {
            Log.w(TAG, "No active AI trip to finalize");
            return;
        }

        Log.d(TAG, "Finalizing AI trip analysis " + tripId);

        // Final calculations
        if (snapshotCount == 0) {
            Log.w(TAG, "No snapshots to calculate statistics");
            // All statistics, the fuel-trim check and the snapshot count are skipped on this path,
            // so those analysis fields keep whatever values they already held.
            analysis.setOverallHealthScore(0.0);
            analysis.setEngineHealthScore(0.0);
            analysis.setFuelSystemHealthScore(0.0);
        } else {

        // Calculate duration
        long endTimeMillis = System.currentTimeMillis();
        // Integer division truncates, so 90,999 ms of trip becomes 90 seconds.
        int durationSeconds = (int) ((endTimeMillis - startTimeMillis) / 1000);
        analysis.setDurationSeconds(durationSeconds);

        // Calculate averages
        analysis.setAvgSpeed(speedSum / snapshotCount);
        // snapshotCount is nonzero in this branch, so each average is its sum divided by that
        // count, for example an rpmSum of 240000 over 120 snapshots gives 2000.
        analysis.setAvgRpm(rpmSum / snapshotCount);
        analysis.setAvgEngineLoad(engineLoadSum / snapshotCount);
        analysis.setAvgCoolantTemp(coolantTempSum / snapshotCount);
        analysis.setAvgFuelTrimShort(fuelTrimShortSum / snapshotCount);
        analysis.setAvgFuelTrimLong(fuelTrimLongSum / snapshotCount);
        analysis.setAvgMapPressure(mapPressureSum / snapshotCount);
        analysis.setAvgTimingAdvance(timingAdvanceSum / snapshotCount);
        analysis.setAvgO2B1S1(o2Sum / snapshotCount);
        analysis.setAvgEngineOilTemp(engineOilTempSum / snapshotCount);
        analysis.setAvgRpmVariation(rpmVariationSum / snapshotCount);
        analysis.setEstimatedMisfireCount(misfireCount);

        // Filled by the anomaly loop further down and reused by both the stored counts and the
        // overall score.
        int criticalAnomalies = 0;
        int warningAnomalies = 0;

        // Calculate max values from snapshots
        for (Object obj : snapshots) {
            AITripSnapshot snap = (AITripSnapshot) obj;
            // Each maximum starts from the value already on the analysis, so the stored result is
            // the larger of that value and every snapshot.
            analysis.setMaxSpeed(Math.max(analysis.getMaxSpeed(), snap.getSpeed()));
            analysis.setMaxRpm(Math.max(analysis.getMaxRpm(), snap.getRpm()));
            analysis.setMaxEngineLoad(Math.max(analysis.getMaxEngineLoad(), snap.getEngineLoad()));
            analysis.setMaxCoolantTemp(Math.max(analysis.getMaxCoolantTemp(), snap.getCoolantTemp()));
        }

        // Calculate state durations
        Object map = stateDurations;
        HashMap stateMap = (HashMap) map;
        // Looks up one duration for each engine state; the overheating and cold-start values are
        // later treated as seconds in the engine penalties.
        Object coldStartObj = MapLookup.durationOf(stateMap, EngineState.COLD_START);
        Integer coldStart = (Integer) coldStartObj;
        analysis.setColdStartDuration(coldStart);

        Object warmingUpObj = MapLookup.durationOf(stateMap, EngineState.WARMING_UP);
        Integer warmingUp = (Integer) warmingUpObj;
        analysis.setWarmingUpDuration(warmingUp);

        Object optimalObj = MapLookup.durationOf(stateMap, EngineState.OPTIMAL);
        Integer optimal = (Integer) optimalObj;
        analysis.setOptimalDuration(optimal);

        Object overheatingObj = MapLookup.durationOf(stateMap, EngineState.OVERHEATING);
        Integer overheating = (Integer) overheatingObj;
        analysis.setOverheatingDuration(overheating);

        // Calculate driving pattern percentages
        Object pattern = patternCounts;
        HashMap patternMap = (HashMap) pattern;
        // Adds up every count in the map, so each of the five percentages below is a share of all
        // recorded pattern measurements.
        int totalPatternMeasurements = 0;

        Iterator it = patternMap.values().iterator();
        while (it.hasNext()) {
            Integer count = (Integer) it.next();
            totalPatternMeasurements += count.intValue();
        }

        // Prevents division by zero; with no measurements the percentage fields keep their prior
        // values.
        if (totalPatternMeasurements > 0) {
            Object idleObj = MapLookup.countOf(patternMap, DrivingPattern.IDLE);
            Integer idleCount = (Integer) idleObj;
            // The 100.0 forces floating-point division; 30 idle counts out of 120 gives 25.0.
            analysis.setIdlePercentage(idleCount * 100.0 / totalPatternMeasurements);

            Object cityStopGoObj = MapLookup.countOf(patternMap, DrivingPattern.CITY_STOP_GO);
            Integer cityStopGoCount = (Integer) cityStopGoObj;
            analysis.setCityStopGoPercentage(cityStopGoCount * 100.0 / totalPatternMeasurements);

            Object citySmoothObj = MapLookup.countOf(patternMap, DrivingPattern.CITY_SMOOTH);
            Integer citySmoothCount = (Integer) citySmoothObj;
            analysis.setCitySmoothPercentage(citySmoothCount * 100.0 / totalPatternMeasurements);

            Object highwayCruiseObj = MapLookup.countOf(patternMap, DrivingPattern.HIGHWAY_CRUISE);
            Integer highwayCruiseCount = (Integer) highwayCruiseObj;
            analysis.setHighwayCruisePercentage(highwayCruiseCount * 100.0 / totalPatternMeasurements);

            Object aggressiveObj = MapLookup.countOf(patternMap, DrivingPattern.AGGRESSIVE);
            Integer aggressiveCount = (Integer) aggressiveObj;
            analysis.setAggressivePercentage(aggressiveCount * 100.0 / totalPatternMeasurements);
        }

        // Calculate total distance
        double durationHours = durationSeconds / 3600.0;
        double avgSpeed = analysis.getAvgSpeed();
        // Wall-clock duration times average speed, so 60 km/h over 1800 seconds (0.5 h) gives 30
        // km.
        analysis.setTotalDistanceKm(avgSpeed * durationHours);

        // ============ POST-TRIP FUEL TRIM ANALYSIS ============
        // Check if average fuel trim was problematic for the entire trip
        double avgStft = analysis.getAvgFuelTrimShort();
        double avgLtft = analysis.getAvgFuelTrimLong();
        // Skipped only when both average trims are exactly zero.
        if (avgStft != 0.0 || avgLtft != 0.0) {
            double avgCombined = (avgStft + avgLtft) / 2.0;
            AnomalyType postTripFuelTrimType = null;

            // Short-term 20 and long-term 12 average to 16, which is above 15 but not above 25, so
            // HIGH_FUEL_TRIM is logged; 30 and 24 average to 27 and give LEAN_CONDITION.
            if (Math.abs(avgCombined) > 25.0) {
                // Significant average fuel trim deviation
                if (avgCombined > 0) {
                    postTripFuelTrimType = AnomalyType.LEAN_CONDITION;
                } else {
                    postTripFuelTrimType = AnomalyType.RICH_CONDITION;
                }
            } else if (Math.abs(avgCombined) > 15.0) {
                // Moderate average fuel trim - log as high/low fuel trim
                if (avgCombined > 0) {
                    postTripFuelTrimType = AnomalyType.HIGH_FUEL_TRIM;
                } else {
                    postTripFuelTrimType = AnomalyType.LOW_FUEL_TRIM;
                }
            }

            if (postTripFuelTrimType != null) {
                String ts = currentTimestamp();
                long tripIdLocal = tripId;
                // Has no snapshot id, so insertAnomaly leaves snapshot_id out of the row.
                AIAnomalyEvent anomaly = new AIAnomalyEvent(tripIdLocal, ts, postTripFuelTrimType);
                anomaly.addAffectedPid("Short Term Fuel Trim");
                anomaly.addAffectedPid("Long Term Fuel Trim");
                anomaly.setMeasuredValue(avgCombined);
                anomaly.setExpectedValue(0.0);
                anomaly.calculateDeviation();

                // Added to the list before the severity loop so it counts toward the totals and
                // the overall penalty, and written to the database at once.
                anomalies.add(anomaly);
                insertAnomaly(anomaly);

                Log.d(TAG, "Post-trip fuel trim anomaly: " + postTripFuelTrimType.name()
                        + " combined=" + avgCombined + "%");
            }
        }
        // ============ HEALTH SCORE CALCULATIONS ============
        Set anomalyTypes = new HashSet();

        // Each anomaly counts once at most: the continue after a CRITICAL match keeps it out of
        // the warning check, and any other severity counts as neither.
        Iterator anomIt = anomalies.iterator();
        while (anomIt.hasNext()) {
            AIAnomalyEvent anomalyForTypes = (AIAnomalyEvent) anomIt.next();
            Object type = anomalyForTypes.getAnomalyType();
            anomalyTypes.add(type);

            Object anomalySeverity = anomalyForTypes.getSeverity();
            if (anomalySeverity == AnomalySeverity.CRITICAL) {
                criticalAnomalies++;
                continue;
            }
            if (anomalySeverity == AnomalySeverity.WARNING) {
                warningAnomalies++;
            }
        }
        // Anomaly counts
        analysis.setTotalAnomalies(anomalies.size());
        // The total counts every anomaly, so it can exceed critical plus warning.
        analysis.setCriticalAnomalies(criticalAnomalies);
        analysis.setWarningAnomalies(warningAnomalies);

        // ============ ENGINE HEALTH SCORE ============
        double engineHealth = 100.0;

        // Penalty for overheating
        int overheatingSec = analysis.getOverheatingDuration();
        // Each overheating second costs half a point, so 10 seconds costs 5.
        engineHealth -= (overheatingSec * 0.5);

        // Penalty for long cold starts
        int coldStartSec = analysis.getColdStartDuration();
        // Each cold-start second costs 0.1 point, so 120 seconds costs 12.
        engineHealth -= (coldStartSec * 0.1);

        // Penalty for avg coolant temp above normal
        double avgCoolant = analysis.getAvgCoolantTemp();
        // Compares against this processor's thresholds, so thresholds must be set before
        // finalizing.
        if (avgCoolant > thresholds.normalCoolantMax) {
            engineHealth -= 20.0;
        }

        // Misfire penalty (estimated)
        int misfireCount = analysis.getEstimatedMisfireCount();
        // Five points per misfire, capped at 25, so 3 misfires cost 15 and anything from 5 up
        // costs 25.
        engineHealth -= Math.min(25, misfireCount * 5);

        // High RPM variation = rough engine
        double avgRpmVar = analysis.getAvgRpmVariation();
        // A single band applies: above 600 costs 15, above 400 up to 600 costs 8, and 400 or less
        // costs nothing.
        if (avgRpmVar > 600.0) {
            engineHealth -= 15.0;
        } else if (avgRpmVar > 400.0) {
            engineHealth -= 8.0;
        }

        // Only the stored score is clamped; engineHealth itself can stay below zero and goes
        // unclamped into the overall average.
        analysis.setEngineHealthScore(Math.max(0, Math.min(100, engineHealth)));

        // ============ FUEL SYSTEM HEALTH SCORE ============
        double fuelHealth = 100.0;

        // Penalty for excessive fuel trim (both directions)
        double avgStft2 = analysis.getAvgFuelTrimShort();
        // Trims count in both directions: a short-term average of 10 and a long-term average of -5
        // cost 20 plus 10, leaving 70.
        fuelHealth -= Math.abs(avgStft2) * 2.0;
        double avgLtft2 = analysis.getAvgFuelTrimLong();
        fuelHealth -= Math.abs(avgLtft2) * 2.0;

        // Penalty from aggressive driving
        double aggressivePct = analysis.getAggressivePercentage();
        // Only one band applies, and the stored percentage is zero-based only if it was set in the
        // pattern step.
        if (aggressivePct > 50.0) {
            fuelHealth -= 15.0;
        } else if (aggressivePct > 30.0) {
            fuelHealth -= 8.0;
        }

        // Penalty from high idle time
        double idlePct = analysis.getIdlePercentage();
        if (idlePct > 60.0) {
            fuelHealth -= 10.0;
        }

        // Clamped for storage, but like engineHealth the raw fuelHealth goes into the overall
        // average.
        analysis.setFuelSystemHealthScore(Math.max(0, Math.min(100, fuelHealth)));

        // ============ OVERALL HEALTH SCORE ============
        double overallHealth = 100.0;

        // Penalty for anomalies
        overallHealth -= (criticalAnomalies * 25);
        // One critical and two warnings give 100 minus 25 minus 20, which is 55.
        overallHealth -= (warningAnomalies * 10);

        // Include aggressive driving as a long-term health factor
        if (aggressivePct > 50.0) {
            // Aggressive driving is penalized here again, on top of the fuel score, with an extra
            // lowest band above 15 percent.
            overallHealth -= 15.0;
        } else if (aggressivePct > 30.0) {
            overallHealth -= 8.0;
        } else if (aggressivePct > 15.0) {
            overallHealth -= 3.0;
        }

        // Average of sub-scores
        overallHealth = (overallHealth + engineHealth + fuelHealth) / 3.0;
        // With 52 here, engine 80 and fuel 70, the mean is 202 / 3, about 67.3, before clamping.
        analysis.setOverallHealthScore(Math.max(0, Math.min(100, overallHealth)));

        // Set snapshot count
        analysis.setSnapshotCount(snapshotCount);

        } // end else (snapshotCount > 0)

        // Set end time
        analysis.setEndTime(currentTimestamp());

        // Save analysis to database
        try {
            // Runs on both paths; a failure is only logged, so the insight analysis and cleanup
            // still go ahead.
            saveAnalysis(analysis);
        } catch (Exception e) {
            Log.e(TAG, "Failed to persist AI trip analysis: " + e.getMessage());
        }

        // ============ TRIP INSIGHT ANALYSIS ============
        try {
            // Failures anywhere in this block, including the database reads and writes, are logged
            // and do not stop cleanup or the reset.
            TripInsightAnalyzer insightEngine = new TripInsightAnalyzer();
            // Set engine displacement from active vehicle profile
            VehicleProfile activeVehicle = db.getActiveVehicle();
            if (activeVehicle != null) {
                double displacement = TripInsightAnalyzer.parseEngineDisplacement(activeVehicle.getEngine());
                // Only a parsed displacement strictly between 0.4 and 9.0 is applied; otherwise
                // the analyzer keeps its own value.
                if (displacement > 0.4 && displacement < 9.0) {
                    insightEngine.engineDisplacement = displacement;
                }
            }
            ArrayList list = snapshots;
            // The insight pass uses default thresholds, not this processor's thresholds field.
            VehicleProfile.VehicleThresholds thresh = VehicleProfile.VehicleThresholds.defaultThresholds();
            TripInsightResult insightResult = insightEngine.analyze(analysis, list, thresh);

            db.saveTripInsights(insightResult);
        } catch (Exception e) {
            Log.e(TAG, "InsightEngine error: " + e.getMessage());
        }

        // Cleanup old records (keep last 30 per vehicle)
        AITripAnalysis latestAnalysis = analysis;
        // Cleanup is limited to the vehicle id stored on this analysis.
        if (latestAnalysis != null) {
            SQLiteDatabase writableDb = db.getWritableDatabase();
            long vehicleId = latestAnalysis.getVehicleId();

            String vehicleIdStr = String.valueOf(vehicleId);
            int offset = 30;
            String offsetStr = String.valueOf(offset);

            String[] selectionArgs = new String[] { vehicleIdStr, offsetStr };
            // In SQLite, LIMIT -1 means no upper bound, so with OFFSET 30 this selects every row
            // after the 30 newest by start_time for the vehicle.
            String sql = "SELECT id FROM ai_trip_analysis WHERE vehicle_id = ? ORDER BY start_time DESC LIMIT -1 OFFSET ?";
            Cursor cursor = writableDb.rawQuery(sql, selectionArgs);
            int deletedCount = 0;

            boolean hasRow = cursor.moveToFirst();
            while (hasRow) {
                long idToDelete = cursor.getLong(0);
                String whereClause = "id = ?";
                String idForDelete = String.valueOf(idToDelete);
                String[] deleteArgs = new String[] { idForDelete };
                // Deletes each selected row by id while the cursor is still open, adding up the
                // rows removed.
                int rowsDeleted = writableDb.delete("ai_trip_analysis", whereClause, deleteArgs);
                deletedCount += rowsDeleted;
                hasRow = cursor.moveToNext();
            }

            cursor.close();
            Log.d("DatabaseHelper", "Cleaned up " + deletedCount + " old AI trips");
        }

        // On the zero-snapshot path the anomaly total and health score come from whatever the
        // analysis already held.
        Log.d(TAG, String.format("AI trip finalized: %d snapshots, %d anomalies, health: %.1f",
                snapshotCount, analysis.getTotalAnomalies(), analysis.getOverallHealthScore()));

        // Reset for next trip
        tripId = 0;
        // Clearing both fields means a second call returns early at the tripId check.
        analysis = null;
    }

    /**
     * Insert anomaly event into database
     */
    public final void insertAnomaly(AIAnomalyEvent anomaly) {
        // Each call opens the writable database and inserts one row; the insert result is not
        // checked.
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("ai_trip_id", anomaly.getAiTripId());
        // A snapshot id of zero or less leaves the column out, so the row gets the column default
        // (NULL unless the schema sets one).
        if (anomaly.getSnapshotId() > 0) {
            values.put("snapshot_id", anomaly.getSnapshotId());
        }
        values.put("timestamp", anomaly.getTimestamp());
        // Type and severity are stored by enum name, so renaming an enum constant changes what new
        // rows contain; both must be non-null.
        values.put("anomaly_type", anomaly.getAnomalyType().name());
        values.put("severity", anomaly.getSeverity().name());
        values.put("description", anomaly.getDescription());
        values.put("affected_pids", anomaly.getAffectedPidsAsJson());
        values.put("measured_value", anomaly.getMeasuredValue());
        values.put("expected_value", anomaly.getExpectedValue());
        values.put("deviation_percentage", anomaly.getDeviationPercentage());
        values.put("is_resolved", anomaly.isResolved() ? 1 : 0);
        // Only resolved events carry a resolution time; otherwise the column is left out.
        if (anomaly.getResolutionTimestamp() != null) {
            values.put("resolution_timestamp", anomaly.getResolutionTimestamp());
        }

        db.insert("ai_anomaly_events", null, values);
    }

    /**
     * Save trip analysis to database
     */
    public final void saveAnalysis(AITripAnalysis analysis) {
        // Only the end-of-trip columns are written; start time and vehicle id stay as the existing
        // row has them.
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("end_time", analysis.getEndTime());
        values.put("duration_seconds", analysis.getDurationSeconds());
        values.put("total_distance_km", analysis.getTotalDistanceKm());

        // State durations
        values.put("cold_start_duration", analysis.getColdStartDuration());
        values.put("warming_up_duration", analysis.getWarmingUpDuration());
        values.put("optimal_duration", analysis.getOptimalDuration());
        values.put("overheating_duration", analysis.getOverheatingDuration());

        // Driving patterns
        values.put("idle_percentage", analysis.getIdlePercentage());
        values.put("city_stop_go_percentage", analysis.getCityStopGoPercentage());
        values.put("city_smooth_percentage", analysis.getCitySmoothPercentage());
        values.put("highway_cruise_percentage", analysis.getHighwayCruisePercentage());
        values.put("aggressive_percentage", analysis.getAggressivePercentage());

        // Aggregated stats
        values.put("avg_speed", analysis.getAvgSpeed());
        values.put("avg_rpm", analysis.getAvgRpm());
        values.put("avg_engine_load", analysis.getAvgEngineLoad());
        values.put("avg_coolant_temp", analysis.getAvgCoolantTemp());
        values.put("avg_fuel_trim_short", analysis.getAvgFuelTrimShort());
        values.put("avg_fuel_trim_long", analysis.getAvgFuelTrimLong());
        values.put("max_speed", analysis.getMaxSpeed());
        values.put("max_rpm", analysis.getMaxRpm());
        values.put("max_engine_load", analysis.getMaxEngineLoad());
        values.put("max_coolant_temp", analysis.getMaxCoolantTemp());

        // Health scores
        values.put("engine_health_score", analysis.getEngineHealthScore());
        values.put("fuel_system_health_score", analysis.getFuelSystemHealthScore());
        values.put("overall_health_score", analysis.getOverallHealthScore());

        // Anomalies
        values.put("total_anomalies", analysis.getTotalAnomalies());
        values.put("critical_anomalies", analysis.getCriticalAnomalies());
        values.put("warning_anomalies", analysis.getWarningAnomalies());

        // DTC and snapshot counts
        values.put("dtc_count", analysis.getDtcCount());
        values.put("dtc_stored", analysis.getDtcStored());
        values.put("dtc_pending", analysis.getDtcPending());
        values.put("snapshot_count", analysis.getSnapshotCount());

        // PID metrics
        values.put("avg_map_pressure", analysis.getAvgMapPressure());
        values.put("avg_timing_advance", analysis.getAvgTimingAdvance());
        values.put("avg_o2_b1s1", analysis.getAvgO2B1S1());
        values.put("avg_engine_oil_temp", analysis.getAvgEngineOilTemp());
        values.put("avg_rpm_variation", analysis.getAvgRpmVariation());
        values.put("estimated_misfire_count", analysis.getEstimatedMisfireCount());

        String whereClause = "id = ?";
        String idStr = String.valueOf(analysis.getId());
        String[] whereArgs = new String[] { idStr };
        // Updates by id; if no row has that id, nothing is written and no error is raised.
        db.update("ai_trip_analysis", values, whereClause, whereArgs);
        Log.d("DatabaseHelper", "AI trip analysis updated: " + analysis.getId());
    }
}
