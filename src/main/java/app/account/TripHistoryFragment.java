/*
 * Lists the active vehicle's finished trips from the ai_trip_analysis table, newest first and at
 * most 30. loadTrips reads the rows on the calling thread into TripRecord objects and shows either
 * the list or the empty view. For a non-empty list it builds a new TripAdapter holding the
 * records, the database helper, a single-thread executor and a selected index. That index comes
 * from the "trip_id" extra of the hosting activity's intent. Loading runs when the view is created
 * and again on every resume, so the first display queries twice.
 */
package app.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.R;
import com.renromex.obd2.models.VehicleProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import app.ui.TripAdapter;
import car.diag.db.RenroMexDatabase;
import car.diag.db.TripRecord;

/**
 * Fragment whose list is rebuilt from the database on each load; it keeps no state between loads
 * apart from the latest adapter.
 */
public class TripHistoryFragment extends Fragment {

    public RecyclerView tripList;
    public TextView emptyView;
    /**
     * Obtained in onCreateView before the first loadTrips, which needs it for both the active
     * vehicle and the query.
     */
    public RenroMexDatabase dbHelper;
    /**
     * Replaced by a new instance on each non-empty load.
     */
    public TripAdapter tripAdapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_history, container, false);
        tripList = view.findViewById(R.id.tripList);
        emptyView = view.findViewById(R.id.emptyView);
        dbHelper = RenroMexDatabase.getInstance(requireContext());
        // The views are looked up just above, so loadTrips can set their visibility before the
        // view is returned.
        loadTrips();
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloading on resume picks up trips finished while the screen was in the background.
        loadTrips();
    }

public final void loadTrips() {
    VehicleProfile activeVehicle = dbHelper.getActiveVehicle();
    // With no active vehicle nothing is queried and only the empty view shows.
    if (activeVehicle == null) {
        tripList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        return;
    }
    long vehicleId = activeVehicle.getId();

    // Load the latest 30 finished trips from the AI trip analysis table
    ArrayList<TripRecord> trips = new ArrayList<>();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // The vehicle id is bound as a selection argument. "end_time IS NOT NULL" drops unfinished
    // trips, and "id DESC" with limit 30 keeps the 30 highest row ids.
    Cursor cursor = db.query("ai_trip_analysis", null, "vehicle_id = ? AND end_time IS NOT NULL",
            new String[]{String.valueOf(vehicleId)}, null, null, "id DESC", String.valueOf(30));
    if (cursor != null) {
        while (cursor.moveToNext()) {
            TripRecord record = new TripRecord();
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so
            // every column read this way must exist in the table.
            record.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            record.tripId = cursor.getLong(cursor.getColumnIndexOrThrow("trip_id"));
            // The value is discarded, but the lookup still requires the column to exist.
            cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
            record.startedAt = cursor.getString(cursor.getColumnIndexOrThrow("start_time"));
            cursor.getString(cursor.getColumnIndexOrThrow("end_time"));
            record.durationSeconds = cursor.getInt(cursor.getColumnIndexOrThrow("duration_seconds"));
            record.distanceKm = cursor.getDouble(cursor.getColumnIndexOrThrow("total_distance_km"));
            record.coldStartSeconds = cursor.getInt(cursor.getColumnIndexOrThrow("cold_start_duration"));
            record.warmupSeconds = cursor.getInt(cursor.getColumnIndexOrThrow("warming_up_duration"));
            record.optimalSeconds = cursor.getInt(cursor.getColumnIndexOrThrow("optimal_duration"));
            record.excessHeatSeconds = cursor.getInt(cursor.getColumnIndexOrThrow("overheating_duration"));
            record.idlePercent = cursor.getDouble(cursor.getColumnIndexOrThrow("idle_percentage"));
            record.stopGoPercent = cursor.getDouble(cursor.getColumnIndexOrThrow("city_stop_go_percentage"));
            record.softCityPercent = cursor.getDouble(cursor.getColumnIndexOrThrow("city_smooth_percentage"));
            record.highwayPercent = cursor.getDouble(cursor.getColumnIndexOrThrow("highway_cruise_percentage"));
            record.aggressivePercent = cursor.getDouble(cursor.getColumnIndexOrThrow("aggressive_percentage"));
            record.avgSpeed = cursor.getDouble(cursor.getColumnIndexOrThrow("avg_speed"));
            record.avgRpm = cursor.getDouble(cursor.getColumnIndexOrThrow("avg_rpm"));
            record.avgLoad = cursor.getDouble(cursor.getColumnIndexOrThrow("avg_engine_load"));
            record.avgCoolantTemp = cursor.getDouble(cursor.getColumnIndexOrThrow("avg_coolant_temp"));
            record.maxSpeed = cursor.getDouble(cursor.getColumnIndexOrThrow("max_speed"));
            record.maxRpm = cursor.getDouble(cursor.getColumnIndexOrThrow("max_rpm"));
            record.maxEngineLoad = cursor.getDouble(cursor.getColumnIndexOrThrow("max_engine_load"));
            record.maxCoolantTemp = cursor.getDouble(cursor.getColumnIndexOrThrow("max_coolant_temp"));
            record.shortTrim = cursor.getDouble(cursor.getColumnIndexOrThrow("avg_fuel_trim_short"));
            record.longTrim = cursor.getDouble(cursor.getColumnIndexOrThrow("avg_fuel_trim_long"));
            // fuelL100 is filled from estimated_fuel_consumption, and economyScore from
            // fuel_efficiency_score.
            record.fuelL100 = cursor.getDouble(cursor.getColumnIndexOrThrow("estimated_fuel_consumption"));
            record.estimatedMpg = cursor.getDouble(cursor.getColumnIndexOrThrow("estimated_mpg"));
            record.economyScore = cursor.getDouble(cursor.getColumnIndexOrThrow("fuel_efficiency_score"));
            record.engineScore = cursor.getDouble(cursor.getColumnIndexOrThrow("engine_health_score"));
            record.fuelScore = cursor.getDouble(cursor.getColumnIndexOrThrow("fuel_system_health_score"));
            record.overallScore = cursor.getDouble(cursor.getColumnIndexOrThrow("overall_health_score"));
            cursor.getInt(cursor.getColumnIndexOrThrow("total_anomalies"));
            record.criticalCount = cursor.getInt(cursor.getColumnIndexOrThrow("critical_anomalies"));
            record.warningCount = cursor.getInt(cursor.getColumnIndexOrThrow("warning_anomalies"));
            record.dtcCount = cursor.getInt(cursor.getColumnIndexOrThrow("dtc_count"));

            // DTC lists and the following metrics may be missing in older databases
            int storedIndex = cursor.getColumnIndex("dtc_stored");
            int pendingIndex = cursor.getColumnIndex("dtc_pending");
            // A missing column (index -1) or a NULL value both give an empty string, so these two
            // fields are never null.
            record.activeDtcs = storedIndex != -1 && !cursor.isNull(storedIndex) ? cursor.getString(storedIndex) : "";
            record.pendingDtcs = pendingIndex != -1 && !cursor.isNull(pendingIndex) ? cursor.getString(pendingIndex) : "";
            int mapPressureIndex = cursor.getColumnIndex("avg_map_pressure");
            // When the column is absent, the field keeps whatever value TripRecord starts with.
            // Unlike the DTC columns, a present NULL value is not checked here.
            if (mapPressureIndex >= 0) {
                record.intakePressure = cursor.getDouble(mapPressureIndex);
            }
            int timingAdvanceIndex = cursor.getColumnIndex("avg_timing_advance");
            if (timingAdvanceIndex >= 0) {
                record.ignitionTiming = cursor.getDouble(timingAdvanceIndex);
            }
            int o2Index = cursor.getColumnIndex("avg_o2_b1s1");
            if (o2Index >= 0) {
                record.avgO2Voltage = cursor.getDouble(o2Index);
            }
            int oilTempIndex = cursor.getColumnIndex("avg_engine_oil_temp");
            if (oilTempIndex >= 0) {
                record.avgOilTemp = cursor.getDouble(oilTempIndex);
            }
            int rpmVariationIndex = cursor.getColumnIndex("avg_rpm_variation");
            if (rpmVariationIndex >= 0) {
                record.avgRpmVariation = cursor.getDouble(rpmVariationIndex);
            }
            int misfireIndex = cursor.getColumnIndex("estimated_misfire_count");
            if (misfireIndex >= 0) {
                record.misfireCount = cursor.getInt(misfireIndex);
            }
            // snapshot_count is required, while the optional metrics above are not.
            record.snapshotCount = cursor.getInt(cursor.getColumnIndexOrThrow("snapshot_count"));
            cursor.getString(cursor.getColumnIndexOrThrow("created_at"));
            trips.add(record);
        }
        // Closed once every row has been read.
        cursor.close();
    }
    Log.d("DatabaseHelper", "Retrieved " + trips.size() + " AI trip analyses for vehicle " + vehicleId);
    
    if (trips.isEmpty()) {
        tripList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    } else {
        tripList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        tripAdapter = new TripAdapter();
        // The index stays -1 when no loaded trip matches the requested id.
        tripAdapter.selectedIndex = -1;
        // A trip tapped in TripHistoryActivity arrives as "trip_id" and opens expanded.
        long tappedTrip = requireActivity().getIntent().getLongExtra("trip_id", -1);
        for (int i = 0; i < trips.size(); i++) {
            if (trips.get(i).tripId == tappedTrip) tripAdapter.selectedIndex = i;
        }
        tripAdapter.items = trips;
        tripAdapter.repository = dbHelper;
        // Each load gives the new adapter its own single-thread executor.
        tripAdapter.executor = Executors.newSingleThreadExecutor();
        tripList.setLayoutManager(new LinearLayoutManager(requireContext()));
        tripList.setAdapter(tripAdapter);
    }
}

}
