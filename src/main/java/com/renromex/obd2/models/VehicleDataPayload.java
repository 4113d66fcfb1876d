/*
 * A Gson-mapped tree of public fields that carries a vehicle's identity, its trouble codes,
 * anomalies, trip aggregates and computed insights. Fields without a SerializedName annotation use
 * their Java names as JSON keys, and annotated ones use the snake_case key given. There is no
 * logic. A key missing from the JSON leaves a primitive at 0 and a reference at null, so callers
 * must check nested objects and lists before use. Renaming a Java field is safe only where an
 * annotation pins its key.
 */
package com.renromex.obd2.models;

import java.util.List;

/**
 * Vehicle Data Payload — مدل داده‌های خودرو
 */
public class VehicleDataPayload {

    public String make;
    public String model;
    public int year;
    public String engine;
    public String transmission;
    /**
     * The annotation binds ecuType to ecu_type. Without it the key would be ecuType and the value
     * would no longer be read or written.
     */
    @com.google.gson.annotations.SerializedName("ecu_type")
    public String ecuType;
    public String protocol;
    public int mileage;
    @com.google.gson.annotations.SerializedName("last_oil_change_km")
    public int lastOilChangeKm;

    /**
     * Null when dtc_codes is absent, not an empty list.
     */
    @com.google.gson.annotations.SerializedName("dtc_codes")
    public List<DtcEntry> dtcCodes;
    /**
     * There is no annotation, so the JSON key is exactly anomalies.
     */
    public List<AnomalyEntry> anomalies;
    @com.google.gson.annotations.SerializedName("trip_data")
    public TripData tripData;

    @com.google.gson.annotations.SerializedName("computed_insights")
    public ComputedInsights computedInsights;

    /**
     * count is an int and reads 0 when its key is missing.
     */
    public static class DtcEntry {
        public String code;
        public String description;
        public String severity;
        public int count;
    }

    /**
     * The common shape shared by every named slot in ComputedInsights.
     */
    public static class InsightEntry {
        public String status;
        public String title;
        public String explanation;
        public String action;
    }

    public static class ChecklistItem {
        public String name;
        public String status;
        /**
         * The only ChecklistItem field whose key differs from its Java name.
         */
        @com.google.gson.annotations.SerializedName("rule_id") public String ruleId;
        public String action;
    }

    /**
     * Nine named InsightEntry slots plus a checklist. Any slot whose key is missing stays null, so
     * each one needs its own null check.
     */
    public static class ComputedInsights {
        @com.google.gson.annotations.SerializedName("early_warning") public InsightEntry earlyWarning;
        @com.google.gson.annotations.SerializedName("fuel_stability") public InsightEntry fuelStability;
        @com.google.gson.annotations.SerializedName("air_sensor") public InsightEntry airSensor;
        public InsightEntry combustion;
        public InsightEntry efficiency;
        @com.google.gson.annotations.SerializedName("driving_impact") public InsightEntry drivingImpact;
        public InsightEntry warmup;
        public InsightEntry gearbox;
        @com.google.gson.annotations.SerializedName("engine_stress") public InsightEntry engineStress;
        public List<ChecklistItem> checklist;
    }

    public static class AnomalyEntry {
        /**
         * The Java name differs from the key type, and avgMeasuredValue below reads avg_value.
         * Only the annotation strings decide which keys are matched.
         */
        @com.google.gson.annotations.SerializedName("type") public String anomalyType;
        public String description;
        public String severity;
        @com.google.gson.annotations.SerializedName("occurrence_count") public int occurrenceCount;
        @com.google.gson.annotations.SerializedName("avg_value") public double avgMeasuredValue;
    }

    /**
     * Flat aggregates for one trip. Every field is primitive, so a missing key and a real 0 look
     * the same to callers.
     */
    public static class TripData {
        @com.google.gson.annotations.SerializedName("aggressive_percentage") public double aggressivePercentage;
        @com.google.gson.annotations.SerializedName("cold_start_duration") public int coldStartDuration;
        @com.google.gson.annotations.SerializedName("dtc_count") public int dtcCount;
        @com.google.gson.annotations.SerializedName("duration_seconds") public int durationSeconds;
        @com.google.gson.annotations.SerializedName("snapshot_count") public int snapshotCount;

        // ── Averages ──────────────────────────────────────
        @com.google.gson.annotations.SerializedName("avg_coolant_temp") public double avgCoolantTemp;
        @com.google.gson.annotations.SerializedName("avg_engine_load") public double avgEngineLoad;
        @com.google.gson.annotations.SerializedName("avg_map_pressure") public double avgMapPressure;
        @com.google.gson.annotations.SerializedName("avg_rpm_variation") public double avgRpmVariation;
        @com.google.gson.annotations.SerializedName("avg_rpm") public double avgRpm;
        @com.google.gson.annotations.SerializedName("avg_speed") public double avgSpeed;
        @com.google.gson.annotations.SerializedName("avg_fuel_trim_short") public double avgFuelTrimShort;
        @com.google.gson.annotations.SerializedName("avg_fuel_trim_long") public double avgFuelTrimLong;
        @com.google.gson.annotations.SerializedName("avg_timing_advance") public double avgTimingAdvance;
        @com.google.gson.annotations.SerializedName("avg_o2_b1s1") public double avgO2B1S1;
        @com.google.gson.annotations.SerializedName("avg_engine_oil_temp") public double avgEngineOilTemp;

        // ── Maximums ──────────────────────────────────────
        @com.google.gson.annotations.SerializedName("max_rpm") public double maxRpm;
        @com.google.gson.annotations.SerializedName("max_engine_load") public double maxEngineLoad;
        @com.google.gson.annotations.SerializedName("max_coolant_temp") public double maxCoolantTemp;
        @com.google.gson.annotations.SerializedName("max_speed") public double maxSpeed;

        // ── Health Scores ─────────────────────────────────
        @com.google.gson.annotations.SerializedName("overall_health_score") public double overallHealthScore;
        @com.google.gson.annotations.SerializedName("engine_health_score") public double engineHealthScore;
        @com.google.gson.annotations.SerializedName("fuel_system_health_score") public double fuelSystemHealthScore;
        @com.google.gson.annotations.SerializedName("fuel_efficiency_score") public double fuelEfficiencyScore;

        // ── Anomaly Counts ────────────────────────────────
        @com.google.gson.annotations.SerializedName("total_anomalies") public int totalAnomalies;
        @com.google.gson.annotations.SerializedName("critical_anomalies") public int criticalAnomalies;
        @com.google.gson.annotations.SerializedName("warning_anomalies") public int warningAnomalies;
        @com.google.gson.annotations.SerializedName("estimated_misfire_count") public int estimatedMisfireCount;

        /**
         * Distance and fuel values are doubles, while the three duration fields after them are
         * ints.
         */
        @com.google.gson.annotations.SerializedName("total_distance_km") public double totalDistanceKm;
        @com.google.gson.annotations.SerializedName("estimated_fuel_consumption") public double estimatedFuelConsumption;
        @com.google.gson.annotations.SerializedName("estimated_mpg") public double estimatedMpg;
        @com.google.gson.annotations.SerializedName("optimal_duration") public int optimalDuration;
        @com.google.gson.annotations.SerializedName("warming_up_duration") public int warmingUpDuration;
        @com.google.gson.annotations.SerializedName("overheating_duration") public int overheatingDuration;

        /**
         * Four driving-mode shares sit side by side as doubles. Nothing in this class checks their
         * sum or range.
         */
        @com.google.gson.annotations.SerializedName("idle_percentage") public double idlePercentage;
        @com.google.gson.annotations.SerializedName("city_stop_go_percentage") public double cityStopGoPercentage;
        @com.google.gson.annotations.SerializedName("city_smooth_percentage") public double citySmoothPercentage;
        @com.google.gson.annotations.SerializedName("highway_cruise_percentage") public double highwayCruisePercentage;
    }
}
