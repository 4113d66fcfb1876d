/*
 * Stores and reads an OBD diagnostic app's data in one SQLite database: vehicles, trips and their
 * raw readings, DTC scans, AI trip analyses with their snapshots and anomaly events, and generated
 * trip insights. Callers share one helper from getInstance. The query and save methods open the
 * database through getReadableDatabase or getWritableDatabase and run ContentValues inserts,
 * updates or queries. Readers map cursor rows onto model objects, often through the static
 * readTrip and readVehicleProfile. Several writes depend on call order: setActiveVehicle clears
 * every flag before setting one, saveTripInsights deletes before it inserts, and saveDtcSnapshot
 * creates a row before updating it. endTrip derives averages, distance and a health score from
 * rows that other code must already have written to obd_data, trip_summary and dtc_history.
 */
package car.diag.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renromex.obd2.models.AITripAnalysis;
import com.renromex.obd2.models.AITripSnapshot;
import com.renromex.obd2.models.TripInsightResult;
import com.renromex.obd2.models.VehicleProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.LogFormatter;

/**
 * Single SQLiteOpenHelper for the "RenroMexDB" database. Callers reach it through getInstance,
 * which opens schema version 17. Every table and index is created in onCreate, and older files are
 * migrated step by step in onUpgrade.
 */
public final class RenroMexDatabase extends SQLiteOpenHelper {
    /**
     * Set by getInstance on its first call and returned unchanged by every later call, so all
     * callers go through one helper and share its connection.
     */
    public static RenroMexDatabase instance;

    /**
     * Writes the current local time as zero-padded "yyyy-MM-dd HH:mm:ss" text, the same pattern
     * endTrip parses back and updateValidatedPid writes. With zero padding, text order matches
     * time order, which the "timestamp DESC" sorts in the DTC queries rely on. A new
     * SimpleDateFormat is built per call because that class is not thread-safe and so cannot be
     * shared between threads.
     */
    public static String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Synchronized so that two threads making the first call at the same moment cannot each build
     * a helper. The application context keeps the singleton from holding an Activity alive. Once
     * the instance exists, later calls ignore their context argument.
     */
    public static synchronized RenroMexDatabase getInstance(Context context) {
        if (instance == null) {
            // Version 17 decides which path SQLiteOpenHelper takes: onCreate for a new file, or
            // onUpgrade(old, 17) for an older one. Raising this number requires a matching
            // "oldVersion < 18" step in onUpgrade and the same change in onCreate.
            instance = new RenroMexDatabase(context.getApplicationContext(), "RenroMexDB", (SQLiteDatabase.CursorFactory) null, 17);
        }
        return instance;
    }

    /**
     * Maps the cursor's current row into a Trip without moving the cursor, so the caller must
     * position it first and close it afterwards. Required columns use getColumnIndexOrThrow, so a
     * cursor that lacks any of them throws IllegalArgumentException. vehicle_id is looked up
     * leniently, so a cursor without that column still maps.
     */
    public static Trip readTrip(Cursor cursor) {
        Trip trip = new Trip();
        trip.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        trip.startedAt = cursor.getString(cursor.getColumnIndexOrThrow("start_time"));
        trip.endedAt = cursor.getString(cursor.getColumnIndexOrThrow("end_time"));
        trip.distance = cursor.getDouble(cursor.getColumnIndexOrThrow("distance_km"));
        trip.averageSpeed = cursor.getDouble(cursor.getColumnIndexOrThrow("avg_speed"));
        cursor.getDouble(cursor.getColumnIndexOrThrow("avg_rpm"));
        cursor.getDouble(cursor.getColumnIndexOrThrow("avg_fuel_consumption"));
        trip.vehicleMake = cursor.getString(cursor.getColumnIndexOrThrow("vehicle_make"));
        trip.vehicleModel = cursor.getString(cursor.getColumnIndexOrThrow("vehicle_model"));
        trip.vehicleYear = cursor.getInt(cursor.getColumnIndexOrThrow("vehicle_year"));
        trip.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        // getColumnIndex returns -1 for an absent column. trip.vehicleId then keeps the value Trip
        // gives it by default.
        int vehicleId = cursor.getColumnIndex("vehicle_id");
        if (vehicleId != -1) {
            trip.vehicleId = cursor.getLong(vehicleId);
        }
        int maxSpeedIdx = cursor.getColumnIndex("max_speed");
        if (maxSpeedIdx != -1) {
            cursor.getInt(maxSpeedIdx);
            cursor.getInt(cursor.getColumnIndex("max_rpm"));
            cursor.getDouble(cursor.getColumnIndex("avg_engine_load"));
            cursor.getDouble(cursor.getColumnIndex("max_engine_load"));
            cursor.getInt(cursor.getColumnIndex("record_count"));
            cursor.getInt(cursor.getColumnIndex("event_count"));
        }
        return trip;
    }

    /**
     * Maps the current row of a vehicle_profile cursor. The caller positions the cursor and closes
     * it, as getActiveVehicle, getAllVehicles and getVehicleById each do. Every column except
     * protocol is required and throws IllegalArgumentException when missing.
     */
    public static VehicleProfile readVehicleProfile(Cursor cursor) {
        VehicleProfile vehicle = new VehicleProfile();
        vehicle.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        vehicle.setCustomName(cursor.getString(cursor.getColumnIndexOrThrow("custom_name")));
        vehicle.setMake(cursor.getString(cursor.getColumnIndexOrThrow("make")));
        vehicle.setModel(cursor.getString(cursor.getColumnIndexOrThrow("model")));
        vehicle.setYear(cursor.getInt(cursor.getColumnIndexOrThrow("year")));
        vehicle.setEngine(cursor.getString(cursor.getColumnIndexOrThrow("engine")));
        vehicle.setTransmission(cursor.getString(cursor.getColumnIndexOrThrow("transmission")));
        vehicle.setMileage(cursor.getInt(cursor.getColumnIndexOrThrow("mileage")));
        vehicle.setEcuType(cursor.getString(cursor.getColumnIndexOrThrow("ecu_type")));
        // protocol is the one optional column. When it is absent, the profile keeps whatever
        // protocol VehicleProfile starts with.
        int protocolIdx = cursor.getColumnIndex("protocol");
        if (protocolIdx >= 0) {
            vehicle.setProtocol(cursor.getString(protocolIdx));
        }
        vehicle.setNormalIdleRpm(cursor.getInt(cursor.getColumnIndexOrThrow("normal_idle_rpm")));
        vehicle.setNormalCoolantTemp(cursor.getInt(cursor.getColumnIndexOrThrow("normal_coolant_temp")));
        vehicle.setLastOilChangeKm(cursor.getInt(cursor.getColumnIndexOrThrow("last_oil_change_km")));
        // The flag becomes true only when is_active is stored as exactly 1; 0 and any other stored
        // number give false.
        vehicle.setActive(cursor.getInt(cursor.getColumnIndexOrThrow("is_active")) == 1);
        Log.d("DatabaseHelper", "VehicleProfile loaded from DB: ID=" + vehicle.getId() + ", customName='" + vehicle.getCustomName() + "', make='" + vehicle.getMake() + "', model='" + vehicle.getModel() + "', year=" + vehicle.getYear());
        return vehicle;
    }

    /**
     * Closes a trip in three stages that must run in this order. First it stamps end_time and
     * status. Next it derives the averages and the distance from obd_data, using the end_time just
     * stored. Last it scores the trip's trip_summary row. The distance stage re-reads end_time
     * from the row, so the first update has to be written before it runs.
     */
    public final void endTrip(long tripId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("end_time", currentTimestamp());
        values.put("status", "completed");
        db.update("trips", values, "id = ?", new String[]{String.valueOf(tripId)});
        SQLiteDatabase readDb = getReadableDatabase();
        // Averages three parameters in one pass over the trip's readings: each CASE gives NULL for
        // rows of other parameters, and AVG skips NULLs. Engine load counts rows stored under
        // either of its two names. An aggregate with no GROUP BY always returns exactly one row,
        // so this branch runs even for a trip with no readings.
        Cursor cursor = readDb.rawQuery("SELECT AVG(CASE WHEN parameter_name = 'Vehicle Speed' THEN value END) as avg_speed, AVG(CASE WHEN parameter_name = 'Engine RPM' THEN value END) as avg_rpm, AVG(CASE WHEN parameter_name = 'Engine Load' OR parameter_name = 'Calculated Engine Load' THEN value END) as avg_load FROM obd_data WHERE trip_id = ?", new String[]{String.valueOf(tripId)});
        if (cursor.moveToFirst()) {
            double avgSpeed = cursor.getDouble(0);
            double avgRpm = cursor.getDouble(1);
            double avgEngineLoad = cursor.getDouble(2);
            double calculatedDistance = 0.0;
            // Reads the times back from the row instead of reusing the local timestamp, so the
            // distance comes from exactly the start and end text that is stored.
            Cursor tripCursor = readDb.query("trips", new String[]{"start_time", "end_time"}, "id = ?", new String[]{String.valueOf(tripId)}, null, null, null);
            if (tripCursor.moveToFirst()) {
                String startTime = tripCursor.getString(0);
                String endTime = tripCursor.getString(1);
                // Distance is derived only when both times are present and the average speed is
                // positive. In any other case calculatedDistance stays 0.0, and that 0.0 is still
                // written to distance_km.
                if (startTime != null && endTime != null && avgSpeed > 0.0) {
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        java.util.Date startDate = dateFormat.parse(startTime);
                        java.util.Date endDate = dateFormat.parse(endTime);
                        long startMillis = startDate != null ? startDate.getTime() : 0L;
                        long endMillis = endDate != null ? endDate.getTime() : 0L;
                        // Worked example: a start of 10:00:00 and an end of 10:30:00 are 1,800,000
                        // ms apart, which is 30.0 minutes or 0.5 hours. At an average of 60 km/h
                        // that gives 30 km.
                        double durationMinutes = (endMillis - startMillis) / 60000.0;
                        double durationHours = durationMinutes / 60.0;
                        calculatedDistance = avgSpeed * durationHours;
                        Log.d("DatabaseHelper", "Distance calculation: avgSpeed=" + avgSpeed + " km/h, duration=" + durationHours + " hours, distance=" + calculatedDistance + " km");
                    } catch (Exception e) {
                        Log.e("DatabaseHelper", "Error calculating distance: " + e.getMessage());
                    }
                }
            }
            tripCursor.close();
            // These four values overwrite the trip row's columns, including any distance_km stored
            // earlier while the trip was running.
            ContentValues updateValues = new ContentValues();
            updateValues.put("avg_speed", avgSpeed);
            updateValues.put("avg_rpm", avgRpm);
            updateValues.put("avg_engine_load", avgEngineLoad);
            updateValues.put("distance_km", calculatedDistance);
            SQLiteDatabase writeDb = getWritableDatabase();
            writeDb.update("trips", updateValues, "id = ?", new String[]{String.valueOf(tripId)});
            Log.d("DatabaseHelper", "Trip statistics calculated - Avg Speed: " + avgSpeed + ", Avg RPM: " + avgRpm + ", Avg Engine Load: " + avgEngineLoad + "%, Distance: " + calculatedDistance + " km");
        }
        // Closed on both paths, whether or not the aggregate row was read.
        cursor.close();
        SQLiteDatabase readableDb = getReadableDatabase();
        // The scoring stage needs an existing trip_summary row for this trip. trip_id is UNIQUE
        // there, so at most one row matches. When the row is absent, no health score is computed
        // or stored.
        Cursor summary = readableDb.query("trip_summary", new String[]{"max_coolant_temp", "max_rpm", "dtc_count", "total_data_points"}, "trip_id = ?", new String[]{String.valueOf(tripId)}, null, null, null);
        if (summary.moveToFirst()) {
            int maxCoolantTemp = summary.getInt(0);
            int maxRpm = summary.getInt(1);
            int dtcCount = summary.getInt(2);
            int totalDataPoints = summary.getInt(3);
            // Start at 100 and subtract penalties for coolant, RPM, active DTC weights and fuel trim
            double healthScore = 100.0;
            // The tiers are checked from the hottest down, so only one coolant penalty applies.
            // For example, 104 first matches "> 100" and costs 20 points, 91 costs 5, and 90 or
            // below costs nothing.
            if (maxCoolantTemp > 105) {
                healthScore -= 25.0;
            } else if (maxCoolantTemp > 100) {
                healthScore -= 20.0;
            } else if (maxCoolantTemp > 95) {
                healthScore -= 10.0;
            } else if (maxCoolantTemp > 90) {
                healthScore -= 5.0;
            }
            // Same tier rule for RPM: 6200 first matches "> 6000" and costs 10 points, while 5500
            // or below costs nothing.
            if (maxRpm > 6500) {
                healthScore -= 15.0;
            } else if (maxRpm > 6000) {
                healthScore -= 10.0;
            } else if (maxRpm > 5500) {
                healthScore -= 5.0;
            }
            // Each active DTC logged for this trip subtracts its own weight, which the schema
            // defaults to 10. Three default-weight codes therefore cost 30 points. Rows with any
            // other dtc_status cost nothing.
            Cursor dtcCursor = getReadableDatabase().rawQuery("SELECT weight FROM dtc_history WHERE trip_id = ? AND dtc_status = 'active'", new String[]{String.valueOf(tripId)});
            double dtcPenalty = 0.0;
            if (dtcCursor.moveToFirst()) {
                do {
                    dtcPenalty += (double) dtcCursor.getInt(0);
                } while (dtcCursor.moveToNext());
            }
            dtcCursor.close();
            healthScore -= dtcPenalty;
            // Short-term and long-term bank-1 trims are averaged together into one number.
            // Math.abs below treats lean and rich deviations alike, so an average of -18 or +18
            // both match "> 15" and cost 10 points.
            Cursor fuelTrimCursor = readableDb.rawQuery("SELECT AVG(value) FROM obd_data WHERE trip_id = ? AND (parameter_name = 'Short Term Fuel Trim B1' OR parameter_name = 'Long Term Fuel Trim B1')", new String[]{String.valueOf(tripId)});
            if (fuelTrimCursor.moveToFirst()) {
                double avgFuelTrim = fuelTrimCursor.getDouble(0);
                if (Math.abs(avgFuelTrim) > 25.0) {
                    healthScore -= 15.0;
                } else if (Math.abs(avgFuelTrim) > 15.0) {
                    healthScore -= 10.0;
                } else if (Math.abs(avgFuelTrim) > 10.0) {
                    healthScore -= 5.0;
                }
            }
            fuelTrimCursor.close();
            // Fewer than 100 data points costs 5 more points. Counts from 100 to 1000, and above
            // 1000, leave the score unchanged.
            if (totalDataPoints > 1000) {
                healthScore += 0.0;
            } else if (totalDataPoints < 100) {
                healthScore -= 5.0;
            }
            // The penalties can add up past 100. For example, coolant 110 (-25), RPM 6600 (-15),
            // five active DTCs of weight 10 (-50) and a trim of 30 (-15) give -5, which is clamped
            // to 0.
            double clampedHealthScore = Math.max(0.0, Math.min(100.0, healthScore));
            ContentValues healthValues = new ContentValues();
            healthValues.put("health_score", clampedHealthScore);
            SQLiteDatabase writeDb2 = getWritableDatabase();
            // Only health_score is written; the other trip_summary columns keep their stored
            // values.
            writeDb2.update("trip_summary", healthValues, "trip_id = ?", new String[]{String.valueOf(tripId)});
            Log.d("DatabaseHelper", "Health score calculated: " + clampedHealthScore + " (Coolant: " + maxCoolantTemp + "\u00b0C, RPM: " + maxRpm + ", DTCs: " + dtcCount + ", DataPoints: " + totalDataPoints + ")");
        }
        summary.close();
        Log.d("DatabaseHelper", "Trip " + tripId + " ended");
    }

    /**
     * Returns every snapshot of one AI trip, earliest elapsed_seconds first, or an empty list when
     * there are none. The list is raw-typed and holds AITripSnapshot objects. aiTripId is set from
     * the argument rather than read from the row. The six sensor columns added in schema version
     * 15 are read only when the cursor has them, so for an older cursor those setters are skipped.
     */
    public final ArrayList getAiTripSnapshots(long aiTripId) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList snapshots = new ArrayList();
        Cursor cursor = db.query("ai_trip_snapshots", null, "ai_trip_id = ?", new String[]{String.valueOf(aiTripId)}, null, null, "elapsed_seconds ASC");
        if (cursor.moveToFirst()) {
            do {
                AITripSnapshot snapshot = new AITripSnapshot();
                snapshot.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                snapshot.setAiTripId(aiTripId);
                snapshot.setTimestamp(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
                snapshot.setElapsedSeconds(cursor.getInt(cursor.getColumnIndexOrThrow("elapsed_seconds")));
                snapshot.setRpm(cursor.getInt(cursor.getColumnIndexOrThrow("rpm")));
                snapshot.setSpeed(cursor.getDouble(cursor.getColumnIndexOrThrow("speed")));
                snapshot.setEngineLoad(cursor.getDouble(cursor.getColumnIndexOrThrow("engine_load")));
                snapshot.setThrottlePosition(cursor.getDouble(cursor.getColumnIndexOrThrow("throttle_position")));
                snapshot.setFuelTrimShort(cursor.getDouble(cursor.getColumnIndexOrThrow("fuel_trim_short")));
                snapshot.setFuelTrimLong(cursor.getDouble(cursor.getColumnIndexOrThrow("fuel_trim_long")));
                snapshot.setMafFlow(cursor.getDouble(cursor.getColumnIndexOrThrow("maf_flow")));
                snapshot.setIntakeTemp(cursor.getDouble(cursor.getColumnIndexOrThrow("intake_temp")));
                snapshot.setInstantHealthScore(cursor.getDouble(cursor.getColumnIndexOrThrow("instant_health_score")));
                snapshot.setCoolantTemp(cursor.getDouble(cursor.getColumnIndexOrThrow("coolant_temp")));
                int mapIdx = cursor.getColumnIndex("map_pressure");
                if (mapIdx != -1) {
                    snapshot.setMapPressure(cursor.getDouble(mapIdx));
                }
                int taIdx = cursor.getColumnIndex("timing_advance");
                if (taIdx != -1) {
                    snapshot.setTimingAdvance(cursor.getDouble(taIdx));
                }
                int o2Idx = cursor.getColumnIndex("o2_b1s1");
                if (o2Idx != -1) {
                    snapshot.setO2B1S1(cursor.getDouble(o2Idx));
                }
                int coIdx = cursor.getColumnIndex("engine_oil_temp");
                if (coIdx != -1) {
                    snapshot.setEngineOilTemp(cursor.getDouble(coIdx));
                }
                int rvIdx = cursor.getColumnIndex("rpm_variation");
                if (rvIdx != -1) {
                    snapshot.setRpmVariation(cursor.getDouble(rvIdx));
                }
                int mfIdx = cursor.getColumnIndex("misfire_flag");
                if (mfIdx != -1) {
                    snapshot.setEstimatedMisfireFlag(cursor.getInt(mfIdx));
                }
                snapshots.add(snapshot);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return snapshots;
    }

    /**
     * Returns the first row flagged is_active = 1, or null when no row is flagged or when querying
     * or mapping throws an Exception. The query has no ORDER BY, so if several rows were flagged,
     * which one comes back is not fixed. setActiveVehicle is the method that leaves only one row
     * flagged.
     */
    public final VehicleProfile getActiveVehicle() {
        Cursor cursor = null;
        try {
            try {
                cursor = getReadableDatabase().query("vehicle_profile", null, "is_active = 1", null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    VehicleProfile vehicle = readVehicleProfile(cursor);
                    // Each exit path closes the cursor in its own try, so a failure while closing
                    // is logged and cannot replace the vehicle or null being returned.
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            Log.e("DatabaseHelper", "Error closing cursor", e);
                        }
                    }
                    return vehicle;
                }
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e2) {
                        Log.e("DatabaseHelper", "Error closing cursor", e2);
                    }
                }
                return null;
            } catch (Exception e3) {
                Log.e("DatabaseHelper", "Database error getting active vehicle", e3);
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e4) {
                        Log.e("DatabaseHelper", "Error closing cursor", e4);
                    }
                }
                return null;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e5) {
                    Log.e("DatabaseHelper", "Error closing cursor", e5);
                }
            }
            throw th;
        }
    }

    /**
     * Lists every vehicle with any active ones first, then by ascending id, which is insertion
     * order since id is AUTOINCREMENT. moveToNext starts from the before-first position, so an
     * empty table simply returns an empty list.
     */
    public final ArrayList getAllVehicles() {
        ArrayList vehicleList = new ArrayList();
        Cursor cursor = getReadableDatabase().query("vehicle_profile", null, null, null, null, null, "is_active DESC, id ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                VehicleProfile vehicle = readVehicleProfile(cursor);
                vehicleList.add(vehicle);
            }
            cursor.close();
        }
        return vehicleList;
    }

    /**
     * Reads the codes of one DTC scan into ParameterDefinition objects, reusing their fields: name
     * holds the code, pid the description, unit the severity, formula the freeze-frame text and
     * byteCount the occurrence count. getLatestDtcForVehicle applies the same mapping, so a change
     * here needs the same change there. Rows are ordered by dtc_type, then by severity compared as
     * plain text in descending order.
     */
    public final ArrayList getDtcsForSnapshot(long snapshotId) {
        ArrayList dtcList = new ArrayList();
        Cursor cursor = getReadableDatabase().query("dtc_data", null, "snapshot_id = ?", new String[]{String.valueOf(snapshotId)}, null, null, "dtc_type ASC, severity DESC");
        if (cursor.moveToFirst()) {
            do {
                ParameterDefinition dtc = new ParameterDefinition();
                cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                cursor.getLong(cursor.getColumnIndexOrThrow("snapshot_id"));
                dtc.name = cursor.getString(cursor.getColumnIndexOrThrow("dtc_code"));
                String description = null;
                // description and freeze_frame_data are optional here. When a column is absent,
                // pid stays null and formula keeps its default.
                int descIdx = cursor.getColumnIndex("description");
                if (descIdx != -1) {
                    description = cursor.getString(descIdx);
                }
                dtc.pid = description;
                cursor.getString(cursor.getColumnIndexOrThrow("dtc_type"));
                dtc.unit = cursor.getString(cursor.getColumnIndexOrThrow("severity"));
                cursor.getString(cursor.getColumnIndexOrThrow("manufacturer"));
                cursor.getInt(cursor.getColumnIndexOrThrow("is_manufacturer_specific"));
                int ffIdx = cursor.getColumnIndex("freeze_frame_data");
                if (ffIdx != -1) {
                    dtc.formula = cursor.getString(ffIdx);
                }
                int fdIdx = cursor.getColumnIndex("first_detected");
                if (fdIdx != -1) {
                    cursor.getString(fdIdx);
                }
                int ldIdx = cursor.getColumnIndex("last_detected");
                if (ldIdx != -1) {
                    cursor.getString(ldIdx);
                }
                dtc.byteCount = cursor.getInt(cursor.getColumnIndexOrThrow("occurrence_count"));
                dtcList.add(dtc);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dtcList;
    }

    /**
     * Returns up to limit of a vehicle's scans, newest timestamp first. The limit is passed as SQL
     * LIMIT text, so 0 returns an empty list and a negative value means no limit in SQLite.
     * AnomalyRecord fields are reused: description holds scan_status, count holds the stored DTC
     * total and severity holds the pending DTC total. ecuType and protocol are null when their
     * columns are absent.
     */
    public final ArrayList getDtcSnapshots(int limit, long vehicleId) {
        ArrayList snapshots = new ArrayList();
        Cursor cursor = getReadableDatabase().query("dtc_snapshots", null, "vehicle_id = ?", new String[]{String.valueOf(vehicleId)}, null, null, "timestamp DESC", String.valueOf(limit));
        if (cursor.moveToFirst()) {
            do {
                AnomalyRecord snapshot = new AnomalyRecord();
                snapshot.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                snapshot.timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
                cursor.getString(cursor.getColumnIndexOrThrow("scan_trigger"));
                snapshot.description = cursor.getString(cursor.getColumnIndexOrThrow("scan_status"));
                snapshot.count = cursor.getInt(cursor.getColumnIndexOrThrow("total_stored_dtcs"));
                snapshot.severity = cursor.getInt(cursor.getColumnIndexOrThrow("total_pending_dtcs"));
                cursor.getLong(cursor.getColumnIndexOrThrow("scan_duration_ms"));
                int ecuTypeIdx = cursor.getColumnIndex("ecu_type");
                snapshot.ecuType = ecuTypeIdx != -1 ? cursor.getString(ecuTypeIdx) : null;
                snapshot.protocol = cursor.getColumnIndex("protocol") != -1 ? cursor.getString(cursor.getColumnIndex("protocol")) : null;
                int notesIdx = cursor.getColumnIndex("notes");
                if (notesIdx != -1) {
                    cursor.getString(notesIdx);
                }
                snapshots.add(snapshot);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.d("DatabaseHelper", "Retrieved " + snapshots.size() + " DTC history records for vehicle " + vehicleId);
        return snapshots;
    }

    /**
     * Uses the same row mapping as getDtcSnapshots for a single id, and returns null when no row
     * has that id.
     */
    public final AnomalyRecord getDtcSnapshot(long snapshotId) {
        AnomalyRecord snapshot = null;
        Cursor cursor = getReadableDatabase().query("dtc_snapshots", null, "id = ?", new String[]{String.valueOf(snapshotId)}, null, null, null);
        if (cursor.moveToFirst()) {
            snapshot = new AnomalyRecord();
            snapshot.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
            snapshot.timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
            cursor.getString(cursor.getColumnIndexOrThrow("scan_trigger"));
            snapshot.description = cursor.getString(cursor.getColumnIndexOrThrow("scan_status"));
            snapshot.count = cursor.getInt(cursor.getColumnIndexOrThrow("total_stored_dtcs"));
            snapshot.severity = cursor.getInt(cursor.getColumnIndexOrThrow("total_pending_dtcs"));
            cursor.getLong(cursor.getColumnIndexOrThrow("scan_duration_ms"));
            int ecuTypeIdx = cursor.getColumnIndex("ecu_type");
            snapshot.ecuType = ecuTypeIdx != -1 ? cursor.getString(ecuTypeIdx) : null;
            snapshot.protocol = cursor.getColumnIndex("protocol") != -1 ? cursor.getString(cursor.getColumnIndex("protocol")) : null;
            int notesIdx = cursor.getColumnIndex("notes");
            if (notesIdx != -1) {
                cursor.getString(notesIdx);
            }
        }
        cursor.close();
        return snapshot;
    }

    /**
     * Lists a trip's dtc_history rows newest first, keeping only the code in each DtcCode. A code
     * logged several times in one trip appears once per row, so the list can hold duplicates.
     */
    public final ArrayList getDtcHistoryForTrip(long tripId) {
        ArrayList dtcList = new ArrayList();
        Cursor cursor = getReadableDatabase().query("dtc_history", null, "trip_id = ?", new String[]{String.valueOf(tripId)}, null, null, "timestamp DESC");
        if (cursor.moveToFirst()) {
            do {
                DtcCode dtc = new DtcCode();
                cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                cursor.getLong(cursor.getColumnIndexOrThrow("trip_id"));
                cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
                dtc.code = cursor.getString(cursor.getColumnIndexOrThrow("dtc_code"));
                cursor.getString(cursor.getColumnIndexOrThrow("description"));
                cursor.getString(cursor.getColumnIndexOrThrow("dtc_status"));
                dtcList.add(dtc);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dtcList;
    }

    /**
     * Collapses a trip's anomaly events into one entry per anomaly_type. Severity is ranked
     * CRITICAL=3, WARNING=2 and anything else 1, and the highest rank in each group is turned back
     * into a label. For example, one WARNING and two INFO events of the same type give
     * max_severity WARNING with cnt 3. Groups are sorted by that rank, then by count, both
     * descending.
     */
    public final ArrayList getDedupedAnomaliesForTrip(long aiTripId) {
        ArrayList list = new ArrayList();
        String query = "SELECT   anomaly_type,   MAX(CASE severity WHEN 'CRITICAL' THEN 3 WHEN 'WARNING' THEN 2 ELSE 1 END) AS sev_rank,   CASE MAX(CASE severity WHEN 'CRITICAL' THEN 3 WHEN 'WARNING' THEN 2 ELSE 1 END)     WHEN 3 THEN 'CRITICAL' WHEN 2 THEN 'WARNING' ELSE 'INFO' END AS max_severity,   COUNT(*) AS cnt,   MIN(timestamp) AS first_ts,   MAX(timestamp) AS last_ts,   AVG(measured_value) AS avg_val,   MAX(affected_pids) AS pids,   MAX(description) AS desc_text FROM ai_anomaly_events WHERE ai_trip_id = ? GROUP BY anomaly_type ORDER BY sev_rank DESC, cnt DESC";
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(aiTripId)});
        while (cursor != null && cursor.moveToNext()) {
            // Fields are reused: name holds the anomaly type, unit the highest severity label,
            // precision the event count and value the average measured_value. MAX(description)
            // takes the description that sorts last as text.
            ParameterReading anomaly = new ParameterReading();
            anomaly.name = cursor.getString(cursor.getColumnIndexOrThrow("anomaly_type"));
            anomaly.unit = cursor.getString(cursor.getColumnIndexOrThrow("max_severity"));
            anomaly.precision = cursor.getInt(cursor.getColumnIndexOrThrow("cnt"));
            cursor.getString(cursor.getColumnIndexOrThrow("first_ts"));
            cursor.getString(cursor.getColumnIndexOrThrow("last_ts"));
            anomaly.value = cursor.getDouble(cursor.getColumnIndexOrThrow("avg_val"));
            int pidIdx = cursor.getColumnIndex("pids");
            if (pidIdx >= 0 && !cursor.isNull(pidIdx)) {
                cursor.getString(pidIdx);
            }
            int descIdx = cursor.getColumnIndex("desc_text");
            // A missing or NULL description becomes an empty string, so pid is never null for
            // these entries.
            anomaly.pid = (descIdx >= 0 && !cursor.isNull(descIdx)) ? cursor.getString(descIdx) : "";
            list.add(anomaly);
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d("DatabaseHelper", "getDedupedAnomaliesForTrip: " + list.size() + " unique types for trip " + aiTripId);
        return list;
    }

    /**
     * LIMIT 1 means the list holds at most one analysis: the vehicle's row with the latest
     * start_time text. An empty list means the vehicle has no analysis. Elements are
     * AITripAnalysis objects.
     */
    public final ArrayList getAiTripAnalyses(long vehicleId) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList list = new ArrayList();
        Cursor cursor = db.query("ai_trip_analysis", null, "vehicle_id = ?", new String[]{String.valueOf(vehicleId)}, null, null, "start_time DESC", String.valueOf(1));
        if (cursor.moveToFirst()) {
            do {
                AITripAnalysis analysis = new AITripAnalysis();
                analysis.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                analysis.setTripId(cursor.getLong(cursor.getColumnIndexOrThrow("trip_id")));
                analysis.setVehicleId(cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id")));
                analysis.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow("start_time")));
                // end_time may be NULL or absent. In either case setEndTime is not called and the
                // object keeps its default.
                int etIdx = cursor.getColumnIndex("end_time");
                if (etIdx != -1 && !cursor.isNull(etIdx)) {
                    analysis.setEndTime(cursor.getString(etIdx));
                }
                analysis.setDurationSeconds(cursor.getInt(cursor.getColumnIndexOrThrow("duration_seconds")));
                analysis.setTotalDistanceKm(cursor.getDouble(cursor.getColumnIndexOrThrow("total_distance_km")));
                analysis.setSnapshotCount(cursor.getInt(cursor.getColumnIndexOrThrow("snapshot_count")));
                analysis.setColdStartDuration(cursor.getInt(cursor.getColumnIndexOrThrow("cold_start_duration")));
                analysis.setWarmingUpDuration(cursor.getInt(cursor.getColumnIndexOrThrow("warming_up_duration")));
                analysis.setOptimalDuration(cursor.getInt(cursor.getColumnIndexOrThrow("optimal_duration")));
                analysis.setOverheatingDuration(cursor.getInt(cursor.getColumnIndexOrThrow("overheating_duration")));
                analysis.setIdlePercentage(cursor.getDouble(cursor.getColumnIndexOrThrow("idle_percentage")));
                analysis.setCityStopGoPercentage(cursor.getDouble(cursor.getColumnIndexOrThrow("city_stop_go_percentage")));
                analysis.setCitySmoothPercentage(cursor.getDouble(cursor.getColumnIndexOrThrow("city_smooth_percentage")));
                analysis.setHighwayCruisePercentage(cursor.getDouble(cursor.getColumnIndexOrThrow("highway_cruise_percentage")));
                analysis.setAggressivePercentage(cursor.getDouble(cursor.getColumnIndexOrThrow("aggressive_percentage")));
                analysis.setAvgSpeed(cursor.getDouble(cursor.getColumnIndexOrThrow("avg_speed")));
                analysis.setMaxSpeed(cursor.getDouble(cursor.getColumnIndexOrThrow("max_speed")));
                analysis.setAvgRpm(cursor.getDouble(cursor.getColumnIndexOrThrow("avg_rpm")));
                analysis.setMaxRpm(cursor.getDouble(cursor.getColumnIndexOrThrow("max_rpm")));
                analysis.setAvgEngineLoad(cursor.getDouble(cursor.getColumnIndexOrThrow("avg_engine_load")));
                analysis.setMaxEngineLoad(cursor.getDouble(cursor.getColumnIndexOrThrow("max_engine_load")));
                analysis.setAvgCoolantTemp(cursor.getDouble(cursor.getColumnIndexOrThrow("avg_coolant_temp")));
                analysis.setMaxCoolantTemp(cursor.getDouble(cursor.getColumnIndexOrThrow("max_coolant_temp")));
                analysis.setAvgFuelTrimShort(cursor.getDouble(cursor.getColumnIndexOrThrow("avg_fuel_trim_short")));
                analysis.setAvgFuelTrimLong(cursor.getDouble(cursor.getColumnIndexOrThrow("avg_fuel_trim_long")));
                analysis.setEstimatedFuelConsumption(cursor.getDouble(cursor.getColumnIndexOrThrow("estimated_fuel_consumption")));
                analysis.setEstimatedMpg(cursor.getDouble(cursor.getColumnIndexOrThrow("estimated_mpg")));
                analysis.setFuelEfficiencyScore(cursor.getDouble(cursor.getColumnIndexOrThrow("fuel_efficiency_score")));
                analysis.setEngineHealthScore(cursor.getDouble(cursor.getColumnIndexOrThrow("engine_health_score")));
                analysis.setFuelSystemHealthScore(cursor.getDouble(cursor.getColumnIndexOrThrow("fuel_system_health_score")));
                analysis.setOverallHealthScore(cursor.getDouble(cursor.getColumnIndexOrThrow("overall_health_score")));
                analysis.setTotalAnomalies(cursor.getInt(cursor.getColumnIndexOrThrow("total_anomalies")));
                analysis.setCriticalAnomalies(cursor.getInt(cursor.getColumnIndexOrThrow("critical_anomalies")));
                analysis.setWarningAnomalies(cursor.getInt(cursor.getColumnIndexOrThrow("warning_anomalies")));
                analysis.setDtcCount(cursor.getInt(cursor.getColumnIndexOrThrow("dtc_count")));
                // The six columns added in schema version 15 are each looked up leniently. A
                // column that is absent leaves its setter uncalled instead of throwing.
                int mapColIdx = cursor.getColumnIndex("avg_map_pressure");
                int taColIdx = cursor.getColumnIndex("avg_timing_advance");
                int o2ColIdx = cursor.getColumnIndex("avg_o2_b1s1");
                int coTempColIdx = cursor.getColumnIndex("avg_engine_oil_temp");
                int rpmVarColIdx = cursor.getColumnIndex("avg_rpm_variation");
                int misfireColIdx = cursor.getColumnIndex("estimated_misfire_count");
                if (mapColIdx >= 0) {
                    analysis.setAvgMapPressure(cursor.getDouble(mapColIdx));
                }
                if (taColIdx >= 0) {
                    analysis.setAvgTimingAdvance(cursor.getDouble(taColIdx));
                }
                if (o2ColIdx >= 0) {
                    analysis.setAvgO2B1S1(cursor.getDouble(o2ColIdx));
                }
                if (coTempColIdx >= 0) {
                    analysis.setAvgEngineOilTemp(cursor.getDouble(coTempColIdx));
                }
                if (rpmVarColIdx >= 0) {
                    analysis.setAvgRpmVariation(cursor.getDouble(rpmVarColIdx));
                }
                if (misfireColIdx >= 0) {
                    analysis.setEstimatedMisfireCount(cursor.getInt(misfireColIdx));
                }
                list.add(analysis);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.d("DatabaseHelper", "Retrieved " + list.size() + " AI trip analyses");
        return list;
    }

    /**
     * Reuses getDtcSnapshots with a limit of 1, so "latest" means the greatest timestamp text.
     * Returns null when the vehicle has no scans.
     */
    public final AnomalyRecord getLatestDtcSnapshot(long vehicleId) {
        ArrayList snapshots = getDtcSnapshots(1, vehicleId);
        return !snapshots.isEmpty() ? (AnomalyRecord) snapshots.get(0) : null;
    }

    /**
     * Rebuilds what saveTripInsights stored by parsing its JSON text columns back into lists. Top
     * insights and recommendations start as empty lists, so they are non-null even when their
     * columns are NULL or empty. Returns null when no insights row exists for this AI trip.
     */
    public final TripInsightResult getTripInsights(long aiTripId) {
        SQLiteDatabase db = getReadableDatabase();
        // LIMIT "1" reads a single row; saveTripInsights deletes before it inserts, so each AI
        // trip normally has one row.
        Cursor cursor = db.query("trip_insights", null, "ai_trip_id = ?", new String[]{String.valueOf(aiTripId)}, null, null, null, "1");
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        TripInsightResult result = new TripInsightResult();
        result.setAiTripId(aiTripId);
        result.setHealthScore(cursor.getInt(cursor.getColumnIndexOrThrow("health_score")));
        result.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
        result.setConfidence(cursor.getString(cursor.getColumnIndexOrThrow("confidence")));
        result.setTopInsights(new ArrayList());
        result.setRecommendations(new ArrayList());
        // All three arrays share one try block. If top_insights holds malformed JSON, parsing
        // stops there: recommendations and issues keep their defaults, while the score, status and
        // confidence set above are still returned.
        try {
            String topInsightsJson = cursor.getString(cursor.getColumnIndexOrThrow("top_insights"));
            if (topInsightsJson != null && !topInsightsJson.isEmpty()) {
                JSONArray arr = new JSONArray(topInsightsJson);
                ArrayList<String> insights = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    insights.add(arr.getString(i));
                }
                result.setTopInsights(insights);
            }
            String recommendationsJson = cursor.getString(cursor.getColumnIndexOrThrow("recommendations"));
            if (recommendationsJson != null && !recommendationsJson.isEmpty()) {
                JSONArray arr2 = new JSONArray(recommendationsJson);
                ArrayList<String> recs = new ArrayList<>();
                for (int i2 = 0; i2 < arr2.length(); i2++) {
                    recs.add(arr2.getString(i2));
                }
                result.setRecommendations(recs);
            }
            // issues is optional in the cursor. The opt* calls fill missing keys with "" for text,
            // 0 for score_impact and false for multi_sensor, matching the keys that
            // saveTripInsights writes.
            int issuesIdx = cursor.getColumnIndex("issues");
            if (issuesIdx >= 0) {
                String issuesJson = cursor.getString(issuesIdx);
                if (issuesJson != null && !issuesJson.isEmpty()) {
                    JSONArray arr3 = new JSONArray(issuesJson);
                    ArrayList<TripInsightResult.Issue> issues = new ArrayList<>();
                    for (int i3 = 0; i3 < arr3.length(); i3++) {
                        JSONObject o = arr3.getJSONObject(i3);
                        issues.add(new TripInsightResult.Issue(o.optString("id"), o.optString("title"), o.optString("severity"), o.optString("message"), o.optString("action"), o.optInt("score_impact", 0), o.optBoolean("multi_sensor", false)));
                    }
                    result.setIssues(issues);
                }
            }
        } catch (JSONException e) {
            Log.w("DatabaseHelper", "Error deserializing trip insights: " + e.getMessage());
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the profile for one id, or null when no row has it. createDtcSnapshot relies on that
     * null to reject unknown vehicles.
     */
    public final VehicleProfile getVehicleById(long vehicleId) {
        VehicleProfile vehicle = null;
        Cursor cursor = getReadableDatabase().query("vehicle_profile", null, "id = ?", new String[]{String.valueOf(vehicleId)}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            vehicle = readVehicleProfile(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return vehicle;
    }

    /**
     * Appends one audit row per clear, with cleared_by always set to "USER". Foreign keys are on
     * (see onConfigure), so a vehicle id or snapshot id with no matching row makes insert return
     * -1. That failure shows only as a missing log line.
     */
    public final void recordDtcClear(long vehicleId, long snapshotIdBeforeClear, String dtcCodesCleared) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("vehicle_id", Long.valueOf(vehicleId));
        cv.put("timestamp", currentTimestamp());
        cv.put("cleared_by", "USER");
        cv.put("dtc_codes_cleared", dtcCodesCleared);
        cv.put("snapshot_id_before_clear", Long.valueOf(snapshotIdBeforeClear));
        long rowId = db.insert("dtc_clear_history", null, cv);
        if (rowId != -1) {
            Log.d("DatabaseHelper", "DTC clear operation recorded for vehicle " + vehicleId);
        }
    }

    /**
     * Adds one PID reading to a full-scan snapshot, always flagged valid, with no error message
     * and a response time of 0 ms. A null valueNumeric or valueText is stored as SQL NULL.
     * snapshotId must name an existing full_scan_snapshots row, because the foreign key is
     * enforced; insert returns -1 rather than throwing.
     */
    public final void saveFullScanPid(long snapshotId, String pidCode, String pidName, Double valueNumeric, String valueText, String unit) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("snapshot_id", Long.valueOf(snapshotId));
        cv.put("pid_code", pidCode);
        cv.put("pid_name", pidName);
        cv.put("value_numeric", valueNumeric);
        cv.put("value_text", valueText);
        cv.put("unit", unit);
        cv.put("is_valid", 1);
        String errorMsg = null;
        cv.put("error_message", errorMsg);
        cv.put("response_time_ms", 0L);
        db.insert("full_scan_data", null, cv);
        Log.d("DatabaseHelper", "Saved PID " + pidCode + " (" + pidName + ") to snapshot " + snapshotId);
    }

    /**
     * Turns the three lists into JSON array text that getTripInsights parses back. The issue keys
     * written here ("id", "title", "severity", "message", "action", "score_impact",
     * "multi_sensor") must match the keys read there.
     */
    public final void saveTripInsights(TripInsightResult result) {
        SQLiteDatabase db = getWritableDatabase();
        JSONArray insightsArr = new JSONArray();
        for (String s : result.getTopInsights()) {
            insightsArr.put(s);
        }
        JSONArray recommendationsArr = new JSONArray();
        for (String r : result.getRecommendations()) {
            recommendationsArr.put(r);
        }
        JSONArray issuesArr = new JSONArray();
        for (TripInsightResult.Issue issue : result.getIssues()) {
            JSONObject obj = new JSONObject();
            // If put throws for one issue, the partly filled object is still appended, so the
            // array always has one element per issue.
            try {
                obj.put("id", issue.getId());
                obj.put("title", issue.getTitle());
                obj.put("severity", issue.getSeverity());
                obj.put("message", issue.getUserMessage());
                obj.put("action", issue.getAction());
                obj.put("score_impact", issue.getScoreImpact());
                obj.put("multi_sensor", issue.isMultiSensor());
            } catch (JSONException e) {
                Log.w("DatabaseHelper", "Error serializing issue: " + e.getMessage());
            }
            issuesArr.put(obj);
        }
        ContentValues cv = new ContentValues();
        cv.put("ai_trip_id", Long.valueOf(result.getAiTripId()));
        cv.put("health_score", Integer.valueOf(result.getHealthScore()));
        cv.put("status", result.getStatus());
        cv.put("confidence", result.getConfidence());
        cv.put("top_insights", insightsArr.toString());
        cv.put("issues", issuesArr.toString());
        cv.put("recommendations", recommendationsArr.toString());
        cv.put("created_at", currentTimestamp());
        // trip_insights has no unique constraint on ai_trip_id, so deleting first is what keeps
        // one row per AI trip when insights are saved again.
        db.delete("trip_insights", "ai_trip_id = ?", new String[]{String.valueOf(result.getAiTripId())});
        db.insert("trip_insights", null, cv);
        Log.d("DatabaseHelper", "Saved trip insights for ai_trip_id=" + result.getAiTripId());
    }

    /**
     * Adds one PID reading to trip_data for one collection cycle of a trip snapshot. The caller
     * supplies the timestamp, so readings from one cycle can share it. As in saveFullScanPid, each
     * row is flagged valid with 0 ms response time, and snapshotId must reference an existing
     * trip_snapshots row.
     */
    public final void saveTripData(long snapshotId, int collectionCycle, String timestamp, String pidCode, String pidName, Double valueNumeric, String valueText, String unit) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("snapshot_id", Long.valueOf(snapshotId));
        cv.put("collection_cycle", Integer.valueOf(collectionCycle));
        cv.put("timestamp", timestamp);
        cv.put("pid_code", pidCode);
        cv.put("pid_name", pidName);
        cv.put("value_numeric", valueNumeric);
        cv.put("value_text", valueText);
        cv.put("unit", unit);
        cv.put("is_valid", 1);
        String errorMsg = null;
        cv.put("error_message", errorMsg);
        cv.put("response_time_ms", 0L);
        db.insert("trip_data", null, cv);
    }

    /**
     * Stores the protocol of one vehicle, which readVehicleProfile then loads. Zero updated rows
     * means no vehicle has that id; this is logged as a warning and not thrown.
     */
    public final void saveVehicleProtocol(long vehicleId, String protocol) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("protocol", protocol);
        int rowsUpdated = db.update("vehicle_profile", values, "id = ?", new String[]{String.valueOf(vehicleId)});
        if (rowsUpdated > 0) {
            Log.d("DatabaseHelper", "Protocol saved for vehicle ID " + vehicleId + ": " + protocol);
        } else {
            Log.w("DatabaseHelper", "Failed to save protocol for vehicle ID " + vehicleId);
        }
    }

    /**
     * Clears is_active on every row, then sets it on one, so at most one vehicle is active
     * afterwards. With an unknown id the clear has already run, so no vehicle is left active and
     * getActiveVehicle returns null.
     */
    public final void setActiveVehicle(long vehicleId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues deactivateValues = new ContentValues();
        deactivateValues.put("is_active", 0);
        db.update("vehicle_profile", deactivateValues, null, null);
        ContentValues activateValues = new ContentValues();
        activateValues.put("is_active", 1);
        int rowsUpdated = db.update("vehicle_profile", activateValues, "id = ?", new String[]{String.valueOf(vehicleId)});
        if (rowsUpdated > 0) {
            Log.d("DatabaseHelper", "Vehicle " + vehicleId + " set as active");
        } else {
            Log.e("DatabaseHelper", "Failed to set vehicle " + vehicleId + " as active");
        }
    }

    /**
     * The snapshot id comes last here, unlike updateDtcSnapshotStatus, which takes it first;
     * swapping the arguments would update the wrong row.
     */
    public final void updateDtcSnapshotCounts(int totalStoredDtcs, int totalPendingDtcs, long snapshotId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("total_stored_dtcs", Integer.valueOf(totalStoredDtcs));
        cv.put("total_pending_dtcs", Integer.valueOf(totalPendingDtcs));
        int rowsUpdated = db.update("dtc_snapshots", cv, "id = ?", new String[]{String.valueOf(snapshotId)});
        if (rowsUpdated > 0) {
            Log.d("DatabaseHelper", "DTC snapshot " + snapshotId + " counts updated: Stored=" + totalStoredDtcs + ", Pending=" + totalPendingDtcs);
        }
    }

    /**
     * Only non-null arguments are written, so passing null keeps the stored value.
     * SQLiteDatabase.update throws on empty ContentValues, which is why saveDtcSnapshot skips this
     * call when both values are null.
     */
    public final void updateDtcSnapshotEcuInfo(String ecuType, String protocol, long snapshotId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        if (ecuType != null) {
            cv.put("ecu_type", ecuType);
        }
        if (protocol != null) {
            cv.put("protocol", protocol);
        }
        int rowsUpdated = db.update("dtc_snapshots", cv, "id = ?", new String[]{String.valueOf(snapshotId)});
        if (rowsUpdated > 0) {
            Log.d("DatabaseHelper", "DTC snapshot " + snapshotId + " ECU info updated: ECU=" + ecuType + ", Protocol=" + protocol);
        }
    }

    /**
     * Sets the final scan status and duration. saveDtcSnapshot calls this last, with "COMPLETED"
     * and a duration of 0.
     */
    public final void updateDtcSnapshotStatus(long snapshotId, long scanDurationMs, String status) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("scan_status", status);
        cv.put("scan_duration_ms", Long.valueOf(scanDurationMs));
        int rowsUpdated = db.update("dtc_snapshots", cv, "id = ?", new String[]{String.valueOf(snapshotId)});
        if (rowsUpdated > 0) {
            Log.d("DatabaseHelper", "DTC snapshot " + snapshotId + " status updated to: " + status);
        }
    }

    /**
     * Upserts one row per pid_code, a column that is UNIQUE in validated_pids. The first call for
     * a code inserts counts of 1, and each later call adds one to both counts, so a row at 4/4
     * becomes 5/5. Any failure is logged and not thrown to the caller.
     */
    public final void updateValidatedPid(double value, String pidCode, String pidName) {
        // A null or empty code is rejected before the database is opened.
        if (pidCode == null || pidCode.isEmpty()) {
            Log.w("DatabaseHelper", "Cannot update validated PID: pidCode is null or empty");
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            String[] columns = {"id", "scan_count", "success_count"};
            Cursor cursor = db.query("validated_pids", columns, "pid_code = ?", new String[]{pidCode}, null, null, null);
            ContentValues cv = new ContentValues();
            cv.put("pid_code", pidCode);
            cv.put("pid_name", pidName);
            cv.put("is_valid", 1);
            cv.put("last_value", Double.valueOf(value));
            // Same pattern as currentTimestamp, so last_scan sorts and parses like the other
            // timestamps.
            String lastScan = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            cv.put("last_scan", lastScan);
            if (cursor.moveToFirst()) {
                int currentScanCount = cursor.getInt(cursor.getColumnIndexOrThrow("scan_count"));
                int currentSuccessCount = cursor.getInt(cursor.getColumnIndexOrThrow("success_count"));
                int newScanCount = currentScanCount + 1;
                int newSuccessCount = currentSuccessCount + 1;
                cv.put("scan_count", Integer.valueOf(newScanCount));
                cv.put("success_count", Integer.valueOf(newSuccessCount));
                db.update("validated_pids", cv, "pid_code = ?", new String[]{pidCode});
                Log.d("DatabaseHelper", "Updated validated PID " + pidCode + " (" + pidName + "), scan_count=" + newScanCount);
            } else {
                cv.put("scan_count", 1);
                cv.put("success_count", 1);
                long rowId = db.insert("validated_pids", null, cv);
                Log.d("DatabaseHelper", "Inserted new validated PID " + pidCode + " (" + pidName + "), id=" + rowId);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error updating validated PID " + pidCode, e);
        }
    }

    /**
     * SQLite leaves foreign keys off by default. Turning them on for each connection makes the ON
     * DELETE CASCADE clauses act and makes inserts that reference a missing parent row fail. For
     * example, deleting a dtc_snapshots row also removes its dtc_data rows.
     */
    @Override
    public final void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.setForeignKeyConstraintsEnabled(true);
        Log.d("DatabaseHelper", "Foreign key constraints enabled");
    }

    /**
     * Builds the whole version-17 schema at once for a new file; onUpgrade does not run in that
     * case. Every table or column that an onUpgrade step adds must also be created here, otherwise
     * new installs and upgraded installs end up with different schemas. The statements are passed
     * in batches, with db, to LogFormatter.executeAll.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        LogFormatter.executeAll(db, "CREATE TABLE vehicle_profile (id INTEGER PRIMARY KEY AUTOINCREMENT,custom_name TEXT,make TEXT,model TEXT,year INTEGER,engine TEXT,transmission TEXT,mileage INTEGER,ecu_type TEXT,protocol TEXT,normal_idle_rpm INTEGER DEFAULT 800,normal_coolant_temp INTEGER DEFAULT 90,last_oil_change_km INTEGER DEFAULT 0,is_active INTEGER DEFAULT 0)", "CREATE TABLE trips(id INTEGER PRIMARY KEY AUTOINCREMENT,start_time TEXT NOT NULL,end_time TEXT,distance_km REAL DEFAULT 0,avg_speed REAL DEFAULT 0,avg_rpm REAL DEFAULT 0,avg_fuel_consumption REAL DEFAULT 0,vehicle_make TEXT,vehicle_model TEXT,vehicle_year INTEGER,vehicle_id INTEGER,status TEXT DEFAULT 'active',max_speed INTEGER DEFAULT 0,max_rpm INTEGER DEFAULT 0,avg_engine_load REAL DEFAULT 0,max_engine_load REAL DEFAULT 0,record_count INTEGER DEFAULT 0,event_count INTEGER DEFAULT 0)", "CREATE TABLE obd_data(id INTEGER PRIMARY KEY AUTOINCREMENT,trip_id INTEGER NOT NULL,timestamp TEXT NOT NULL,pid TEXT,parameter_name TEXT NOT NULL,value REAL,unit TEXT,record_type TEXT DEFAULT 'NORMAL',FOREIGN KEY(trip_id) REFERENCES trips(id))", "CREATE TABLE dtc_history(id INTEGER PRIMARY KEY AUTOINCREMENT,trip_id INTEGER NOT NULL,timestamp TEXT NOT NULL,dtc_code TEXT NOT NULL,description TEXT,dtc_status TEXT DEFAULT 'active',severity TEXT DEFAULT 'MEDIUM',weight INTEGER DEFAULT 10,FOREIGN KEY(trip_id) REFERENCES trips(id))");
        // trip_summary.trip_id is UNIQUE, which lets endTrip read and update a single summary row
        // per trip. validated_pids.pid_code is UNIQUE, which backs the one-row-per-code upsert in
        // updateValidatedPid.
        LogFormatter.executeAll(db, "CREATE TABLE trip_summary(id INTEGER PRIMARY KEY AUTOINCREMENT,trip_id INTEGER NOT NULL UNIQUE,max_rpm INTEGER DEFAULT 0,max_speed INTEGER DEFAULT 0,max_coolant_temp INTEGER DEFAULT 0,min_coolant_temp INTEGER DEFAULT 0,total_data_points INTEGER DEFAULT 0,health_score REAL DEFAULT 0,dtc_count INTEGER DEFAULT 0,FOREIGN KEY(trip_id) REFERENCES trips(id))", "CREATE TABLE diagnosis_history(id INTEGER PRIMARY KEY AUTOINCREMENT,timestamp INTEGER NOT NULL,user_complaint TEXT,ai_response TEXT,displayed_result TEXT)", "CREATE TABLE mileage_history(id INTEGER PRIMARY KEY AUTOINCREMENT,timestamp TEXT NOT NULL,old_mileage INTEGER NOT NULL,new_mileage INTEGER NOT NULL,update_reason TEXT)", "CREATE TABLE validated_pids(id INTEGER PRIMARY KEY AUTOINCREMENT,pid_code TEXT UNIQUE NOT NULL,pid_name TEXT,is_valid INTEGER DEFAULT 1,scan_count INTEGER DEFAULT 0,success_count INTEGER DEFAULT 0,last_value REAL,last_scan TEXT,ecu_type TEXT,protocol TEXT,scan_type TEXT DEFAULT 'INITIAL')");
        LogFormatter.executeAll(db, "CREATE TABLE ai_diagnosis_results(id INTEGER PRIMARY KEY AUTOINCREMENT,timestamp INTEGER NOT NULL,vehicle_health_score INTEGER DEFAULT 0,json_response TEXT,vehicle_name TEXT,diagnosis_text TEXT,error_codes_json TEXT)", "CREATE TABLE full_scan_snapshots(id INTEGER PRIMARY KEY AUTOINCREMENT,vehicle_id INTEGER NOT NULL,timestamp TEXT NOT NULL,scan_trigger TEXT NOT NULL,scan_status TEXT DEFAULT 'COMPLETED',total_pids_scanned INTEGER DEFAULT 0,successful_reads INTEGER DEFAULT 0,failed_reads INTEGER DEFAULT 0,scan_duration_ms INTEGER DEFAULT 0,ecu_type TEXT,protocol TEXT,notes TEXT,FOREIGN KEY(vehicle_id) REFERENCES vehicle_profile(id))", "CREATE TABLE full_scan_data(id INTEGER PRIMARY KEY AUTOINCREMENT,snapshot_id INTEGER NOT NULL,pid_code TEXT NOT NULL,pid_name TEXT NOT NULL,value_numeric REAL,value_text TEXT,unit TEXT,is_valid INTEGER DEFAULT 1,error_message TEXT,response_time_ms INTEGER,FOREIGN KEY(snapshot_id) REFERENCES full_scan_snapshots(id) ON DELETE CASCADE)", "CREATE TABLE trip_snapshots(id INTEGER PRIMARY KEY AUTOINCREMENT,vehicle_id INTEGER NOT NULL,timestamp TEXT NOT NULL,trip_trigger TEXT NOT NULL,trip_status TEXT DEFAULT 'IN_PROGRESS',total_collections INTEGER DEFAULT 0,total_pids_collected INTEGER DEFAULT 0,duration_ms INTEGER DEFAULT 0,notes TEXT,FOREIGN KEY(vehicle_id) REFERENCES vehicle_profile(id))");
        // Deleting a vehicle cascades to its dtc_snapshots and from there to their dtc_data.
        // dtc_clear_history declares no ON DELETE action, so while foreign keys are on, a vehicle
        // or snapshot that it still references cannot be deleted.
        LogFormatter.executeAll(db, "CREATE TABLE trip_data(id INTEGER PRIMARY KEY AUTOINCREMENT,snapshot_id INTEGER NOT NULL,collection_cycle INTEGER NOT NULL,timestamp TEXT NOT NULL,pid_code TEXT NOT NULL,pid_name TEXT NOT NULL,value_numeric REAL,value_text TEXT,unit TEXT,is_valid INTEGER DEFAULT 1,error_message TEXT,response_time_ms INTEGER,FOREIGN KEY(snapshot_id) REFERENCES trip_snapshots(id) ON DELETE CASCADE)", "CREATE TABLE IF NOT EXISTS dtc_snapshots(id INTEGER PRIMARY KEY AUTOINCREMENT,vehicle_id INTEGER NOT NULL,timestamp TEXT NOT NULL,scan_trigger TEXT NOT NULL,scan_status TEXT DEFAULT 'COMPLETED',total_stored_dtcs INTEGER DEFAULT 0,total_pending_dtcs INTEGER DEFAULT 0,scan_duration_ms INTEGER DEFAULT 0,ecu_type TEXT,protocol TEXT,notes TEXT,FOREIGN KEY(vehicle_id) REFERENCES vehicle_profile(id) ON DELETE CASCADE)", "CREATE TABLE IF NOT EXISTS dtc_data(id INTEGER PRIMARY KEY AUTOINCREMENT,snapshot_id INTEGER NOT NULL,dtc_code TEXT NOT NULL,description TEXT,dtc_type TEXT NOT NULL,severity TEXT DEFAULT 'MEDIUM',manufacturer TEXT DEFAULT 'GENERIC',is_manufacturer_specific INTEGER DEFAULT 0,freeze_frame_data TEXT,first_detected TEXT,last_detected TEXT,occurrence_count INTEGER DEFAULT 1,FOREIGN KEY(snapshot_id) REFERENCES dtc_snapshots(id) ON DELETE CASCADE)", "CREATE TABLE IF NOT EXISTS dtc_clear_history(id INTEGER PRIMARY KEY AUTOINCREMENT,vehicle_id INTEGER NOT NULL,timestamp TEXT NOT NULL,cleared_by TEXT DEFAULT 'USER',dtc_codes_cleared TEXT,snapshot_id_before_clear INTEGER,notes TEXT,FOREIGN KEY(vehicle_id) REFERENCES vehicle_profile(id),FOREIGN KEY(snapshot_id_before_clear) REFERENCES dtc_snapshots(id))");
        // Deleting an ai_trip_analysis row cascades to its ai_trip_snapshots and
        // ai_anomaly_events. The analysis itself references trips and vehicle_profile without
        // cascade, so those parent rows are blocked from deletion while analyses point at them.
        LogFormatter.executeAll(db, "CREATE TABLE IF NOT EXISTS ai_trip_analysis(id INTEGER PRIMARY KEY AUTOINCREMENT,trip_id INTEGER NOT NULL,vehicle_id INTEGER NOT NULL,start_time TEXT NOT NULL,end_time TEXT,duration_seconds INTEGER DEFAULT 0,total_distance_km REAL DEFAULT 0,cold_start_duration INTEGER DEFAULT 0,warming_up_duration INTEGER DEFAULT 0,optimal_duration INTEGER DEFAULT 0,overheating_duration INTEGER DEFAULT 0,idle_percentage REAL DEFAULT 0,city_stop_go_percentage REAL DEFAULT 0,city_smooth_percentage REAL DEFAULT 0,highway_cruise_percentage REAL DEFAULT 0,aggressive_percentage REAL DEFAULT 0,avg_speed REAL DEFAULT 0,avg_rpm REAL DEFAULT 0,avg_engine_load REAL DEFAULT 0,avg_coolant_temp REAL DEFAULT 0,avg_fuel_trim_short REAL DEFAULT 0,avg_fuel_trim_long REAL DEFAULT 0,max_speed REAL DEFAULT 0,max_rpm REAL DEFAULT 0,max_engine_load REAL DEFAULT 0,max_coolant_temp REAL DEFAULT 0,estimated_fuel_consumption REAL DEFAULT 0,estimated_mpg REAL DEFAULT 0,fuel_efficiency_score REAL DEFAULT 0,engine_health_score REAL DEFAULT 0,fuel_system_health_score REAL DEFAULT 0,overall_health_score REAL DEFAULT 0,total_anomalies INTEGER DEFAULT 0,critical_anomalies INTEGER DEFAULT 0,warning_anomalies INTEGER DEFAULT 0,dtc_count INTEGER DEFAULT 0,dtc_stored INTEGER DEFAULT 0,dtc_pending INTEGER DEFAULT 0,avg_map_pressure REAL DEFAULT 0,avg_timing_advance REAL DEFAULT 0,avg_o2_b1s1 REAL DEFAULT 0,avg_engine_oil_temp REAL DEFAULT 0,avg_rpm_variation REAL DEFAULT 0,estimated_misfire_count INTEGER DEFAULT 0,snapshot_count INTEGER DEFAULT 0,created_at TEXT NOT NULL,FOREIGN KEY(trip_id) REFERENCES trips(id),FOREIGN KEY(vehicle_id) REFERENCES vehicle_profile(id))", "CREATE TABLE IF NOT EXISTS ai_trip_snapshots(id INTEGER PRIMARY KEY AUTOINCREMENT,ai_trip_id INTEGER NOT NULL,timestamp TEXT NOT NULL,elapsed_seconds INTEGER NOT NULL,engine_state TEXT NOT NULL,coolant_temp REAL DEFAULT 0,driving_pattern TEXT NOT NULL,rpm INTEGER DEFAULT 0,speed REAL DEFAULT 0,engine_load REAL DEFAULT 0,throttle_position REAL DEFAULT 0,fuel_trim_short REAL DEFAULT 0,fuel_trim_long REAL DEFAULT 0,maf_flow REAL DEFAULT 0,intake_temp REAL DEFAULT 0,rpm_speed_ratio REAL DEFAULT 0,load_throttle_ratio REAL DEFAULT 0,fuel_trim_deviation REAL DEFAULT 0,has_anomaly INTEGER DEFAULT 0,anomaly_types TEXT,instant_health_score REAL DEFAULT 100,map_pressure REAL DEFAULT 0,timing_advance REAL DEFAULT 0,o2_b1s1 REAL DEFAULT 0,engine_oil_temp REAL DEFAULT 0,rpm_variation REAL DEFAULT 0,misfire_flag INTEGER DEFAULT 0,FOREIGN KEY(ai_trip_id) REFERENCES ai_trip_analysis(id) ON DELETE CASCADE)", "CREATE TABLE IF NOT EXISTS ai_anomaly_events(id INTEGER PRIMARY KEY AUTOINCREMENT,ai_trip_id INTEGER NOT NULL,snapshot_id INTEGER,timestamp TEXT NOT NULL,anomaly_type TEXT NOT NULL,severity TEXT NOT NULL,description TEXT,affected_pids TEXT,measured_value REAL,expected_value REAL,deviation_percentage REAL,is_resolved INTEGER DEFAULT 0,resolution_timestamp TEXT,FOREIGN KEY(ai_trip_id) REFERENCES ai_trip_analysis(id) ON DELETE CASCADE,FOREIGN KEY(snapshot_id) REFERENCES ai_trip_snapshots(id) ON DELETE CASCADE)", "CREATE INDEX IF NOT EXISTS idx_full_scan_vehicle_timestamp ON full_scan_snapshots(vehicle_id, timestamp DESC)");
        LogFormatter.executeAll(db, "CREATE INDEX IF NOT EXISTS idx_full_scan_data_snapshot ON full_scan_data(snapshot_id)", "CREATE INDEX IF NOT EXISTS idx_full_scan_data_pid ON full_scan_data(snapshot_id, pid_code)", "CREATE INDEX IF NOT EXISTS idx_trip_vehicle_timestamp ON trip_snapshots(vehicle_id, timestamp DESC)", "CREATE INDEX IF NOT EXISTS idx_trip_data_snapshot ON trip_data(snapshot_id)");
        LogFormatter.executeAll(db, "CREATE INDEX IF NOT EXISTS idx_trip_data_cycle ON trip_data(snapshot_id, collection_cycle)", "CREATE INDEX IF NOT EXISTS idx_trip_data_pid ON trip_data(snapshot_id, pid_code)", "CREATE INDEX IF NOT EXISTS idx_dtc_snapshots_vehicle_timestamp ON dtc_snapshots(vehicle_id, timestamp DESC)", "CREATE INDEX IF NOT EXISTS idx_dtc_data_snapshot ON dtc_data(snapshot_id)");
        LogFormatter.executeAll(db, "CREATE INDEX IF NOT EXISTS idx_dtc_data_code ON dtc_data(snapshot_id, dtc_code)", "CREATE INDEX IF NOT EXISTS idx_dtc_clear_history_vehicle ON dtc_clear_history(vehicle_id, timestamp DESC)", "CREATE INDEX IF NOT EXISTS idx_ai_trip_analysis_trip_id ON ai_trip_analysis(trip_id)", "CREATE INDEX IF NOT EXISTS idx_ai_trip_analysis_vehicle_id ON ai_trip_analysis(vehicle_id)");
        LogFormatter.executeAll(db, "CREATE INDEX IF NOT EXISTS idx_ai_trip_analysis_start_time ON ai_trip_analysis(start_time DESC)", "CREATE INDEX IF NOT EXISTS idx_ai_trip_snapshots_ai_trip_id ON ai_trip_snapshots(ai_trip_id)", "CREATE INDEX IF NOT EXISTS idx_ai_anomaly_events_ai_trip_id ON ai_anomaly_events(ai_trip_id)", "CREATE INDEX IF NOT EXISTS idx_ai_anomaly_events_severity ON ai_anomaly_events(severity)");
        // trip_insights cascades from ai_trip_analysis. Its ai_trip_id index serves the lookup in
        // getTripInsights and the delete in saveTripInsights.
        LogFormatter.executeAll(db, "CREATE TABLE IF NOT EXISTS trip_insights (id INTEGER PRIMARY KEY AUTOINCREMENT,ai_trip_id INTEGER NOT NULL,health_score INTEGER DEFAULT 100,status TEXT NOT NULL,confidence TEXT NOT NULL,top_insights TEXT,issues TEXT,recommendations TEXT,created_at TEXT NOT NULL,FOREIGN KEY(ai_trip_id) REFERENCES ai_trip_analysis(id) ON DELETE CASCADE)", "CREATE INDEX IF NOT EXISTS idx_trip_insights_ai_trip_id ON trip_insights(ai_trip_id)", "CREATE TABLE IF NOT EXISTS mechanics(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,phone TEXT NOT NULL,created_at INTEGER NOT NULL)", "CREATE TABLE IF NOT EXISTS pending_connection_logs(id INTEGER PRIMARY KEY AUTOINCREMENT,payload TEXT NOT NULL,created_at INTEGER NOT NULL)");
        Log.d("DatabaseHelper", "Database tables created successfully");
        Log.d("DatabaseHelper", "Full Scan tables and indexes created successfully");
        Log.d("DatabaseHelper", "Trip Snapshot tables and indexes created successfully");
    }

    /**
     * Runs the steps in order: a file at version v runs every "oldVersion < N" block with N
     * greater than v. A version 3 file, for example, runs the blocks for 4 through 17.
     * SQLiteOpenHelper runs this method inside one transaction, so an uncaught exception rolls
     * back every step and the file keeps its old version. newVersion is only logged.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DatabaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion);
        if (oldVersion < 2) {
            // This validated_pids has no scan_type column; the version 5 step adds it.
            db.execSQL("CREATE TABLE IF NOT EXISTS validated_pids(id INTEGER PRIMARY KEY AUTOINCREMENT,pid_code TEXT UNIQUE NOT NULL,pid_name TEXT,is_valid INTEGER DEFAULT 1,scan_count INTEGER DEFAULT 0,success_count INTEGER DEFAULT 0,last_value REAL,last_scan TEXT,ecu_type TEXT,protocol TEXT)");
            Log.d("DatabaseHelper", "Added validated_pids table");
        }
        if (oldVersion < 3) {
            // This ai_diagnosis_results lacks vehicle_name, diagnosis_text and error_codes_json;
            // the version 14 step adds them.
            db.execSQL("CREATE TABLE IF NOT EXISTS ai_diagnosis_results(id INTEGER PRIMARY KEY AUTOINCREMENT,timestamp INTEGER NOT NULL,vehicle_health_score INTEGER DEFAULT 0,json_response TEXT)");
            Log.d("DatabaseHelper", "Added ai_diagnosis_results table");
        }
        if (oldVersion < 4) {
            Log.d("DatabaseHelper", "Upgrading to version 4 - Phase 1 improvements");
            // These ALTERs have no try around them. ADD COLUMN fails if the column already exists,
            // so this step assumes the tables came from an older schema without these columns.
            db.execSQL("ALTER TABLE obd_data ADD COLUMN record_type TEXT DEFAULT 'NORMAL'");
            Log.d("DatabaseHelper", "Added record_type column to obd_data");
            db.execSQL("ALTER TABLE dtc_history ADD COLUMN severity TEXT DEFAULT 'MEDIUM'");
            db.execSQL("ALTER TABLE dtc_history ADD COLUMN weight INTEGER DEFAULT 10");
            Log.d("DatabaseHelper", "Added severity and weight columns to dtc_history");
            db.execSQL("ALTER TABLE trips ADD COLUMN max_speed INTEGER DEFAULT 0");
            LogFormatter.executeAll(db, "ALTER TABLE trips ADD COLUMN max_rpm INTEGER DEFAULT 0", "ALTER TABLE trips ADD COLUMN avg_engine_load REAL DEFAULT 0", "ALTER TABLE trips ADD COLUMN max_engine_load REAL DEFAULT 0", "ALTER TABLE trips ADD COLUMN record_count INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE trips ADD COLUMN event_count INTEGER DEFAULT 0");
            Log.d("DatabaseHelper", "Added summary fields to trips table");
        }
        if (oldVersion < 5) {
            Log.d("DatabaseHelper", "Upgrading to version 5 - Phase 2 improvements");
            db.execSQL("ALTER TABLE validated_pids ADD COLUMN scan_type TEXT DEFAULT 'INITIAL'");
            Log.d("DatabaseHelper", "Added scan_type column to validated_pids");
            db.execSQL("ALTER TABLE vehicle_profile ADD COLUMN is_active INTEGER DEFAULT 0");
            Log.d("DatabaseHelper", "Added is_active column to vehicle_profile");
            // Marks the lowest id as active, so an existing install starts with exactly one active
            // vehicle. With an empty table the subquery gives NULL, no row matches, and nothing
            // changes.
            db.execSQL("UPDATE vehicle_profile SET is_active = 1 WHERE id = (SELECT MIN(id) FROM vehicle_profile)");
            Log.d("DatabaseHelper", "Set first vehicle as active");
        }
        if (oldVersion < 6) {
            Log.d("DatabaseHelper", "Upgrading to version 6 - Trip-vehicle linking");
            db.execSQL("ALTER TABLE trips ADD COLUMN vehicle_id INTEGER");
            Log.d("DatabaseHelper", "Added vehicle_id column to trips table");
            // A correlated subquery runs per trip and matches on make, model and year. If several
            // vehicles match, LIMIT 1 picks one with no ORDER BY. A trip with no match gets NULL,
            // which the next statement then fills.
            db.execSQL("UPDATE trips SET vehicle_id = (SELECT id FROM vehicle_profile WHERE vehicle_profile.make = trips.vehicle_make AND vehicle_profile.model = trips.vehicle_model AND vehicle_profile.year = trips.vehicle_year LIMIT 1)");
            Log.d("DatabaseHelper", "Backfilled trips with vehicle_id by matching make/model/year");
            // This has to follow the version 5 step, which created is_active and flagged one
            // vehicle. Trips stay NULL only when no vehicle exists.
            db.execSQL("UPDATE trips SET vehicle_id = (SELECT id FROM vehicle_profile WHERE is_active = 1 LIMIT 1) WHERE vehicle_id IS NULL");
            Log.d("DatabaseHelper", "Assigned unmatched trips to active vehicle");
        }
        if (oldVersion < 7) {
            Log.d("DatabaseHelper", "Upgrading to version 7 - Custom vehicle names and ECU type");
            db.execSQL("ALTER TABLE vehicle_profile ADD COLUMN custom_name TEXT");
            Log.d("DatabaseHelper", "Added custom_name column to vehicle_profile");
            db.execSQL("ALTER TABLE vehicle_profile ADD COLUMN ecu_type TEXT");
            Log.d("DatabaseHelper", "Added ecu_type column to vehicle_profile");
            // In SQLite, concatenating with NULL gives NULL, so a vehicle with a NULL make or
            // model is left without a custom name.
            db.execSQL("UPDATE vehicle_profile SET custom_name = make || ' ' || model");
            Log.d("DatabaseHelper", "Backfilled custom names for existing vehicles");
        }
        if (oldVersion < 8) {
            Log.d("DatabaseHelper", "Upgrading to version 8 - Adding protocol field");
            db.execSQL("ALTER TABLE vehicle_profile ADD COLUMN protocol TEXT");
            Log.d("DatabaseHelper", "Added protocol column to vehicle_profile");
            // Gives every existing vehicle "ATSP5", which readVehicleProfile then returns as its
            // protocol.
            db.execSQL("UPDATE vehicle_profile SET protocol = 'ATSP5'");
            Log.d("DatabaseHelper", "Set default protocol (ATSP5) for existing vehicles");
        }
        if (oldVersion < 9) {
            Log.d("DatabaseHelper", "Upgrading to version 9 - Adding Full Scan snapshot tables");
            db.execSQL("CREATE TABLE IF NOT EXISTS full_scan_snapshots(id INTEGER PRIMARY KEY AUTOINCREMENT,vehicle_id INTEGER NOT NULL,timestamp TEXT NOT NULL,scan_trigger TEXT NOT NULL,scan_status TEXT DEFAULT 'COMPLETED',total_pids_scanned INTEGER DEFAULT 0,successful_reads INTEGER DEFAULT 0,failed_reads INTEGER DEFAULT 0,scan_duration_ms INTEGER DEFAULT 0,ecu_type TEXT,protocol TEXT,notes TEXT,FOREIGN KEY(vehicle_id) REFERENCES vehicle_profile(id))");
            Log.d("DatabaseHelper", "Created full_scan_snapshots table");
            db.execSQL("CREATE TABLE IF NOT EXISTS full_scan_data(id INTEGER PRIMARY KEY AUTOINCREMENT,snapshot_id INTEGER NOT NULL,pid_code TEXT NOT NULL,pid_name TEXT NOT NULL,value_numeric REAL,value_text TEXT,unit TEXT,is_valid INTEGER DEFAULT 1,error_message TEXT,response_time_ms INTEGER,FOREIGN KEY(snapshot_id) REFERENCES full_scan_snapshots(id) ON DELETE CASCADE)");
            Log.d("DatabaseHelper", "Created full_scan_data table");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_full_scan_vehicle_timestamp ON full_scan_snapshots(vehicle_id, timestamp DESC)");
            Log.d("DatabaseHelper", "Created index on full_scan_snapshots (vehicle_id, timestamp)");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_full_scan_data_snapshot ON full_scan_data(snapshot_id)");
            Log.d("DatabaseHelper", "Created index on full_scan_data (snapshot_id)");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_full_scan_data_pid ON full_scan_data(snapshot_id, pid_code)");
            Log.d("DatabaseHelper", "Created index on full_scan_data (snapshot_id, pid_code)");
            Log.d("DatabaseHelper", "Full Scan snapshot tables and indexes created successfully");
        }
        if (oldVersion < 10) {
            // Repeats the version 9 statements. IF NOT EXISTS turns them into no-ops where the
            // tables are already there, so a file coming from version 8 runs both steps without
            // error.
            Log.d("DatabaseHelper", "Upgrading to version 10 - Ensuring Full Scan tables exist");
            db.execSQL("CREATE TABLE IF NOT EXISTS full_scan_snapshots(id INTEGER PRIMARY KEY AUTOINCREMENT,vehicle_id INTEGER NOT NULL,timestamp TEXT NOT NULL,scan_trigger TEXT NOT NULL,scan_status TEXT DEFAULT 'COMPLETED',total_pids_scanned INTEGER DEFAULT 0,successful_reads INTEGER DEFAULT 0,failed_reads INTEGER DEFAULT 0,scan_duration_ms INTEGER DEFAULT 0,ecu_type TEXT,protocol TEXT,notes TEXT,FOREIGN KEY(vehicle_id) REFERENCES vehicle_profile(id))");
            db.execSQL("CREATE TABLE IF NOT EXISTS full_scan_data(id INTEGER PRIMARY KEY AUTOINCREMENT,snapshot_id INTEGER NOT NULL,pid_code TEXT NOT NULL,pid_name TEXT NOT NULL,value_numeric REAL,value_text TEXT,unit TEXT,is_valid INTEGER DEFAULT 1,error_message TEXT,response_time_ms INTEGER,FOREIGN KEY(snapshot_id) REFERENCES full_scan_snapshots(id) ON DELETE CASCADE)");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_full_scan_vehicle_timestamp ON full_scan_snapshots(vehicle_id, timestamp DESC)");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_full_scan_data_snapshot ON full_scan_data(snapshot_id)");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_full_scan_data_pid ON full_scan_data(snapshot_id, pid_code)");
            Log.d("DatabaseHelper", "Version 10 upgrade complete - Full Scan tables verified");
        }
        if (oldVersion < 11) {
            Log.d("DatabaseHelper", "Upgrading to version 11 - Adding Trip Snapshot tables");
            // trip_snapshots must exist before trip_data, whose snapshot_id cascades from it.
            db.execSQL("CREATE TABLE IF NOT EXISTS trip_snapshots(id INTEGER PRIMARY KEY AUTOINCREMENT,vehicle_id INTEGER NOT NULL,timestamp TEXT NOT NULL,trip_trigger TEXT NOT NULL,trip_status TEXT DEFAULT 'IN_PROGRESS',total_collections INTEGER DEFAULT 0,total_pids_collected INTEGER DEFAULT 0,duration_ms INTEGER DEFAULT 0,notes TEXT,FOREIGN KEY(vehicle_id) REFERENCES vehicle_profile(id))");
            db.execSQL("CREATE TABLE IF NOT EXISTS trip_data(id INTEGER PRIMARY KEY AUTOINCREMENT,snapshot_id INTEGER NOT NULL,collection_cycle INTEGER NOT NULL,timestamp TEXT NOT NULL,pid_code TEXT NOT NULL,pid_name TEXT NOT NULL,value_numeric REAL,value_text TEXT,unit TEXT,is_valid INTEGER DEFAULT 1,error_message TEXT,response_time_ms INTEGER,FOREIGN KEY(snapshot_id) REFERENCES trip_snapshots(id) ON DELETE CASCADE)");
            LogFormatter.executeAll(db, "CREATE INDEX IF NOT EXISTS idx_trip_vehicle_timestamp ON trip_snapshots(vehicle_id, timestamp DESC)", "CREATE INDEX IF NOT EXISTS idx_trip_data_snapshot ON trip_data(snapshot_id)", "CREATE INDEX IF NOT EXISTS idx_trip_data_cycle ON trip_data(snapshot_id, collection_cycle)", "CREATE INDEX IF NOT EXISTS idx_trip_data_pid ON trip_data(snapshot_id, pid_code)");
            Log.d("DatabaseHelper", "Version 11 upgrade complete - Trip Snapshot tables added");
        }
        if (oldVersion < 12) {
            Log.d("DatabaseHelper", "Upgrading to version 12 - Adding DTC Snapshot tables");
            // These match the dtc_snapshots and dtc_data definitions in onCreate, so the DTC
            // readers find the same columns on upgraded and new files.
            db.execSQL("CREATE TABLE IF NOT EXISTS dtc_snapshots(id INTEGER PRIMARY KEY AUTOINCREMENT,vehicle_id INTEGER NOT NULL,timestamp TEXT NOT NULL,scan_trigger TEXT NOT NULL,scan_status TEXT DEFAULT 'COMPLETED',total_stored_dtcs INTEGER DEFAULT 0,total_pending_dtcs INTEGER DEFAULT 0,scan_duration_ms INTEGER DEFAULT 0,ecu_type TEXT,protocol TEXT,notes TEXT,FOREIGN KEY(vehicle_id) REFERENCES vehicle_profile(id) ON DELETE CASCADE)");
            db.execSQL("CREATE TABLE IF NOT EXISTS dtc_data(id INTEGER PRIMARY KEY AUTOINCREMENT,snapshot_id INTEGER NOT NULL,dtc_code TEXT NOT NULL,description TEXT,dtc_type TEXT NOT NULL,severity TEXT DEFAULT 'MEDIUM',manufacturer TEXT DEFAULT 'GENERIC',is_manufacturer_specific INTEGER DEFAULT 0,freeze_frame_data TEXT,first_detected TEXT,last_detected TEXT,occurrence_count INTEGER DEFAULT 1,FOREIGN KEY(snapshot_id) REFERENCES dtc_snapshots(id) ON DELETE CASCADE)");
            LogFormatter.executeAll(db, "CREATE TABLE IF NOT EXISTS dtc_clear_history(id INTEGER PRIMARY KEY AUTOINCREMENT,vehicle_id INTEGER NOT NULL,timestamp TEXT NOT NULL,cleared_by TEXT DEFAULT 'USER',dtc_codes_cleared TEXT,snapshot_id_before_clear INTEGER,notes TEXT,FOREIGN KEY(vehicle_id) REFERENCES vehicle_profile(id),FOREIGN KEY(snapshot_id_before_clear) REFERENCES dtc_snapshots(id))", "CREATE INDEX IF NOT EXISTS idx_dtc_snapshots_vehicle_timestamp ON dtc_snapshots(vehicle_id, timestamp DESC)", "CREATE INDEX IF NOT EXISTS idx_dtc_data_snapshot ON dtc_data(snapshot_id)", "CREATE INDEX IF NOT EXISTS idx_dtc_data_code ON dtc_data(snapshot_id, dtc_code)");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_dtc_clear_history_vehicle ON dtc_clear_history(vehicle_id, timestamp DESC)");
            Log.d("DatabaseHelper", "Version 12 upgrade complete - DTC Snapshot tables added");
        }
        if (oldVersion < 13) {
            Log.d("DatabaseHelper", "Upgrading to version 13 - Adding AI Trip Analysis tables");
            // This ai_trip_analysis lacks the six extended average columns. Version 15 adds them,
            // and getAiTripAnalyses reads them only when present.
            db.execSQL("CREATE TABLE IF NOT EXISTS ai_trip_analysis(id INTEGER PRIMARY KEY AUTOINCREMENT,trip_id INTEGER NOT NULL,vehicle_id INTEGER NOT NULL,start_time TEXT NOT NULL,end_time TEXT,duration_seconds INTEGER DEFAULT 0,total_distance_km REAL DEFAULT 0,cold_start_duration INTEGER DEFAULT 0,warming_up_duration INTEGER DEFAULT 0,optimal_duration INTEGER DEFAULT 0,overheating_duration INTEGER DEFAULT 0,idle_percentage REAL DEFAULT 0,city_stop_go_percentage REAL DEFAULT 0,city_smooth_percentage REAL DEFAULT 0,highway_cruise_percentage REAL DEFAULT 0,aggressive_percentage REAL DEFAULT 0,avg_speed REAL DEFAULT 0,avg_rpm REAL DEFAULT 0,avg_engine_load REAL DEFAULT 0,avg_coolant_temp REAL DEFAULT 0,avg_fuel_trim_short REAL DEFAULT 0,avg_fuel_trim_long REAL DEFAULT 0,max_speed REAL DEFAULT 0,max_rpm REAL DEFAULT 0,max_engine_load REAL DEFAULT 0,max_coolant_temp REAL DEFAULT 0,estimated_fuel_consumption REAL DEFAULT 0,estimated_mpg REAL DEFAULT 0,fuel_efficiency_score REAL DEFAULT 0,engine_health_score REAL DEFAULT 0,fuel_system_health_score REAL DEFAULT 0,overall_health_score REAL DEFAULT 0,total_anomalies INTEGER DEFAULT 0,critical_anomalies INTEGER DEFAULT 0,warning_anomalies INTEGER DEFAULT 0,dtc_count INTEGER DEFAULT 0,dtc_stored INTEGER DEFAULT 0,dtc_pending INTEGER DEFAULT 0,snapshot_count INTEGER DEFAULT 0,created_at TEXT NOT NULL,FOREIGN KEY(trip_id) REFERENCES trips(id),FOREIGN KEY(vehicle_id) REFERENCES vehicle_profile(id))");
            // This ai_trip_snapshots lacks the six sensor columns that version 15 adds.
            // getAiTripSnapshots guards each of them with getColumnIndex.
            db.execSQL("CREATE TABLE IF NOT EXISTS ai_trip_snapshots(id INTEGER PRIMARY KEY AUTOINCREMENT,ai_trip_id INTEGER NOT NULL,timestamp TEXT NOT NULL,elapsed_seconds INTEGER NOT NULL,engine_state TEXT NOT NULL,coolant_temp REAL DEFAULT 0,driving_pattern TEXT NOT NULL,rpm INTEGER DEFAULT 0,speed REAL DEFAULT 0,engine_load REAL DEFAULT 0,throttle_position REAL DEFAULT 0,fuel_trim_short REAL DEFAULT 0,fuel_trim_long REAL DEFAULT 0,maf_flow REAL DEFAULT 0,intake_temp REAL DEFAULT 0,rpm_speed_ratio REAL DEFAULT 0,load_throttle_ratio REAL DEFAULT 0,fuel_trim_deviation REAL DEFAULT 0,has_anomaly INTEGER DEFAULT 0,anomaly_types TEXT,instant_health_score REAL DEFAULT 100,FOREIGN KEY(ai_trip_id) REFERENCES ai_trip_analysis(id) ON DELETE CASCADE)");
            LogFormatter.executeAll(db, "CREATE TABLE IF NOT EXISTS ai_anomaly_events(id INTEGER PRIMARY KEY AUTOINCREMENT,ai_trip_id INTEGER NOT NULL,snapshot_id INTEGER,timestamp TEXT NOT NULL,anomaly_type TEXT NOT NULL,severity TEXT NOT NULL,description TEXT,affected_pids TEXT,measured_value REAL,expected_value REAL,deviation_percentage REAL,is_resolved INTEGER DEFAULT 0,resolution_timestamp TEXT,FOREIGN KEY(ai_trip_id) REFERENCES ai_trip_analysis(id) ON DELETE CASCADE,FOREIGN KEY(snapshot_id) REFERENCES ai_trip_snapshots(id) ON DELETE CASCADE)", "CREATE INDEX IF NOT EXISTS idx_ai_trip_analysis_trip_id ON ai_trip_analysis(trip_id)", "CREATE INDEX IF NOT EXISTS idx_ai_trip_analysis_vehicle_id ON ai_trip_analysis(vehicle_id)", "CREATE INDEX IF NOT EXISTS idx_ai_trip_analysis_start_time ON ai_trip_analysis(start_time DESC)");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_ai_trip_snapshots_ai_trip_id ON ai_trip_snapshots(ai_trip_id)");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_ai_anomaly_events_ai_trip_id ON ai_anomaly_events(ai_trip_id)");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_ai_anomaly_events_severity ON ai_anomaly_events(severity)");
            Log.d("DatabaseHelper", "Version 13 upgrade complete - AI Trip Analysis tables added");
        }
        if (oldVersion < 14) {
            // Widens ai_diagnosis_results to the onCreate definition and adds the mechanics table.
            LogFormatter.executeAll(db, "ALTER TABLE ai_diagnosis_results ADD COLUMN vehicle_name TEXT", "ALTER TABLE ai_diagnosis_results ADD COLUMN diagnosis_text TEXT", "ALTER TABLE ai_diagnosis_results ADD COLUMN error_codes_json TEXT", "CREATE TABLE IF NOT EXISTS mechanics(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,phone TEXT NOT NULL,created_at INTEGER NOT NULL)");
            Log.d("DatabaseHelper", "Version 14 upgrade complete - mechanics table and extended diagnosis columns added");
        }
        if (oldVersion < 15) {
            Log.d("DatabaseHelper", "Upgrading to version 15 - InsightEngine extended data");
            // Brings both AI tables up to the column set that onCreate creates.
            db.execSQL("ALTER TABLE ai_trip_snapshots ADD COLUMN map_pressure REAL DEFAULT 0");
            db.execSQL("ALTER TABLE ai_trip_snapshots ADD COLUMN timing_advance REAL DEFAULT 0");
            LogFormatter.executeAll(db, "ALTER TABLE ai_trip_snapshots ADD COLUMN o2_b1s1 REAL DEFAULT 0", "ALTER TABLE ai_trip_snapshots ADD COLUMN engine_oil_temp REAL DEFAULT 0", "ALTER TABLE ai_trip_snapshots ADD COLUMN rpm_variation REAL DEFAULT 0", "ALTER TABLE ai_trip_snapshots ADD COLUMN misfire_flag INTEGER DEFAULT 0");
            LogFormatter.executeAll(db, "ALTER TABLE ai_trip_analysis ADD COLUMN avg_map_pressure REAL DEFAULT 0", "ALTER TABLE ai_trip_analysis ADD COLUMN avg_timing_advance REAL DEFAULT 0", "ALTER TABLE ai_trip_analysis ADD COLUMN avg_o2_b1s1 REAL DEFAULT 0", "ALTER TABLE ai_trip_analysis ADD COLUMN avg_engine_oil_temp REAL DEFAULT 0");
            db.execSQL("ALTER TABLE ai_trip_analysis ADD COLUMN avg_rpm_variation REAL DEFAULT 0");
            db.execSQL("ALTER TABLE ai_trip_analysis ADD COLUMN estimated_misfire_count INTEGER DEFAULT 0");
            // trip_insights is created here without its index; the version 16 step adds
            // idx_trip_insights_ai_trip_id.
            db.execSQL("CREATE TABLE IF NOT EXISTS trip_insights (id INTEGER PRIMARY KEY AUTOINCREMENT,ai_trip_id INTEGER NOT NULL,health_score INTEGER DEFAULT 100,status TEXT NOT NULL,confidence TEXT NOT NULL,top_insights TEXT,issues TEXT,recommendations TEXT,created_at TEXT NOT NULL,FOREIGN KEY(ai_trip_id) REFERENCES ai_trip_analysis(id) ON DELETE CASCADE)");
            Log.d("DatabaseHelper", "Version 15 upgrade complete - InsightEngine tables ready");
        }
        if (oldVersion < 16) {
            // Re-apply columns that may be missing; failures such as already existing columns are ignored
            String[] patches16 = {"ALTER TABLE ai_trip_analysis ADD COLUMN avg_map_pressure REAL DEFAULT 0", "ALTER TABLE ai_trip_analysis ADD COLUMN avg_timing_advance REAL DEFAULT 0", "ALTER TABLE ai_trip_analysis ADD COLUMN avg_o2_b1s1 REAL DEFAULT 0", "ALTER TABLE ai_trip_analysis ADD COLUMN avg_engine_oil_temp REAL DEFAULT 0", "ALTER TABLE ai_trip_analysis ADD COLUMN avg_rpm_variation REAL DEFAULT 0", "ALTER TABLE ai_trip_analysis ADD COLUMN estimated_misfire_count INTEGER DEFAULT 0"};
            // A file that went through version 15 already has these columns, so each ALTER fails
            // with a duplicate-column error and is skipped. Catching per statement keeps one
            // failure from stopping the remaining statements.
            for (String patchSql : patches16) {
                try {
                    db.execSQL(patchSql);
                } catch (Exception e) {
                }
            }
            // IF NOT EXISTS makes both statements no-ops where version 15 already created the
            // table. Any other failure is swallowed here and does not abort the upgrade.
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS trip_insights (id INTEGER PRIMARY KEY AUTOINCREMENT,ai_trip_id INTEGER NOT NULL,health_score INTEGER DEFAULT 100,status TEXT NOT NULL,confidence TEXT NOT NULL,top_insights TEXT,issues TEXT,recommendations TEXT,created_at TEXT NOT NULL,FOREIGN KEY(ai_trip_id) REFERENCES ai_trip_analysis(id) ON DELETE CASCADE)");
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_trip_insights_ai_trip_id ON trip_insights(ai_trip_id)");
            } catch (Exception e2) {
            }
            Log.d("DatabaseHelper", "Version 16 upgrade complete - schema patched");
        }
        if (oldVersion < 17) {
            // Adds pending_connection_logs with the same definition that onCreate uses.
            db.execSQL("CREATE TABLE IF NOT EXISTS pending_connection_logs(id INTEGER PRIMARY KEY AUTOINCREMENT,payload TEXT NOT NULL,created_at INTEGER NOT NULL)");
            Log.d("DatabaseHelper", "Version 17 upgrade complete - pending_connection_logs added");
        }
        Log.d("DatabaseHelper", "Database upgrade complete");
    }

    /**
     * Opens a scan row with trigger "MANUAL" and status "IN_PROGRESS" and returns its id. It
     * returns -1 when the vehicle id is unknown, when the database opened read-only, or when the
     * insert throws. insertOrThrow raises SQLiteConstraintException for constraint failures, which
     * are logged apart from other errors.
     */
    public final long createDtcSnapshot(long vehicleId) {
        try {
            // The foreign key would also reject an unknown vehicle. Checking first skips the write
            // and logs the specific id.
            VehicleProfile vehicle = getVehicleById(vehicleId);
            if (vehicle == null) {
                Log.e("DatabaseHelper", "Cannot create DTC snapshot: Vehicle not found with ID " + vehicleId);
                return -1L;
            }
            Log.d("DatabaseHelper", "Creating DTC snapshot for vehicle ID " + vehicleId + ": " + vehicle.getMake() + " " + vehicle.getModel());
            SQLiteDatabase db = getWritableDatabase();
            if (db.isReadOnly()) {
                Log.e("DatabaseHelper", "DATABASE ERROR: Database is READ-ONLY! Cannot insert DTC snapshot.");
                return -1L;
            }
            ContentValues cv = new ContentValues();
            cv.put("vehicle_id", Long.valueOf(vehicleId));
            cv.put("timestamp", currentTimestamp());
            cv.put("scan_trigger", "MANUAL");
            cv.put("scan_status", "IN_PROGRESS");
            long snapshotId = db.insertOrThrow("dtc_snapshots", null, cv);
            Log.d("DatabaseHelper", "\u2713 Successfully created DTC snapshot ID: " + snapshotId + " for vehicle: " + vehicle.getMake() + " " + vehicle.getModel());
            return snapshotId;
        } catch (SQLiteConstraintException e) {
            Log.e("DatabaseHelper", "CONSTRAINT ERROR creating DTC snapshot", e);
            return -1L;
        } catch (Exception e2) {
            Log.e("DatabaseHelper", "UNEXPECTED ERROR creating DTC snapshot", e2);
            return -1L;
        }
    }

    /**
     * Saves a finished scan in one call: createDtcSnapshot opens the row, then the ECU, protocol,
     * both counts and the COMPLETED status are written. Returns the new id, or -1 when the row
     * could not be created. The caller measures no duration, so scan_duration_ms stays 0.
     */
    public final long saveDtcSnapshot(long vehicleId, String ecuType, String protocol, int totalStoredDtcs, int totalPendingDtcs) {
        long snapshotId = createDtcSnapshot(vehicleId);
        if (snapshotId == -1L) {
            return -1L;
        }
        // Skipped when both values are null, because updateDtcSnapshotEcuInfo would then have
        // nothing to write and update would throw on the empty ContentValues.
        if (ecuType != null || protocol != null) {
            updateDtcSnapshotEcuInfo(ecuType, protocol, snapshotId);
        }
        updateDtcSnapshotCounts(totalStoredDtcs, totalPendingDtcs, snapshotId);
        updateDtcSnapshotStatus(snapshotId, 0L, "COMPLETED");
        return snapshotId;
    }

    /**
     * Returns the code's row from the vehicle's newest snapshot that holds it, or null when the
     * vehicle never had this code. The row is mapped as in getDtcsForSnapshot.
     */
    public final ParameterDefinition getLatestDtcForVehicle(String code, long vehicleId) {
        ParameterDefinition dtc = null;
        // Joins each code row to its scan in order to filter by vehicle. The newest scan timestamp
        // wins, and d.id DESC breaks ties between rows with equal timestamp text, such as two
        // scans in the same second. The same code from an older scan is never returned once a
        // newer scan holds it.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT d.* FROM dtc_data d INNER JOIN dtc_snapshots s ON d.snapshot_id = s.id WHERE d.dtc_code = ? AND s.vehicle_id = ? ORDER BY s.timestamp DESC, d.id DESC LIMIT 1", new String[]{code, String.valueOf(vehicleId)});
        if (cursor.moveToFirst()) {
            dtc = new ParameterDefinition();
            dtc.name = cursor.getString(cursor.getColumnIndexOrThrow("dtc_code"));
            dtc.pid = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            dtc.unit = cursor.getString(cursor.getColumnIndexOrThrow("severity"));
            // Unlike getDtcsForSnapshot, these columns are required here, so a row set without
            // freeze_frame_data throws instead of leaving formula unset.
            dtc.formula = cursor.getString(cursor.getColumnIndexOrThrow("freeze_frame_data"));
            dtc.byteCount = cursor.getInt(cursor.getColumnIndexOrThrow("occurrence_count"));
        }
        cursor.close();
        return dtc;
    }

    /**
     * Public, but getInstance is the path that supplies "RenroMexDB" and version 17. Building
     * another instance opens a second helper on whatever name is passed.
     */
    public RenroMexDatabase(Context context, String name2, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name2, factory, version);
    }
}
