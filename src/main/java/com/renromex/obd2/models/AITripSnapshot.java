/*
 * Represents one timed sample within an analysed trip, linked to it by aiTripId, holding raw
 * sensor readings, ratios derived from them, classifications and a list of anomalies. Derived
 * values are not kept up to date automatically: the caller sets the raw inputs first and then
 * calls the calculate methods. The anomaly list and the hasAnomaly flag are kept in step by
 * addAnomalyType, setAnomalyTypes and setAnomalyTypesFromJson, and the list converts to and from a
 * JSON array of enum names for storage. setCoolantTemp also sets engineState, so whichever of it
 * and setEngineState runs last decides the state.
 */
package com.renromex.obd2.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * AI-enriched snapshot with derived values and anomaly tracking.
 * Combines raw trip snapshot data with AI analysis results.
 */
public class AITripSnapshot {

    private long id;
    private long aiTripId;
    private String timestamp;
    /**
     * Seconds since the trip began, as given by the caller; not computed from timestamp.
     */
    private int elapsedSeconds;

    // Raw values
    private int rpm;
    /**
     * Read by calculateRpmSpeedRatio, which treats any speed of 5 or less as too low to divide by.
     */
    private double speed;
    private double coolantTemp;
    private double intakeTemp;
    private double engineLoad;
    private double throttlePosition;
    private double mafFlow;
    private double fuelTrimShort;
    private double fuelTrimLong;
    private double engineOilTemp;
    private double timingAdvance;
    private double mapPressure;

    // Derived values
    private double rpmSpeedRatio;
    /**
     * The derived fields stay 0 until their calculate method runs, and they keep old values if raw
     * inputs change afterwards, so the methods must be re-run.
     */
    private double loadThrottleRatio;
    private double fuelTrimDeviation;
    private double rpmVariation;

    // AI classifications
    private DrivingPattern drivingPattern;
    /**
     * Set as a side effect of setCoolantTemp, or directly through setEngineState.
     */
    private EngineState engineState;

    // Anomaly tracking
    private int estimatedMisfireFlag;
    /**
     * Normally follows the list, but setHasAnomaly can set it independently of the list's
     * contents.
     */
    private boolean hasAnomaly;
    /**
     * May hold the same type more than once, since addAnomalyType does not filter duplicates.
     */
    private List<AnomalyType> anomalyTypes;

    // Health contribution
    private double instantHealthScore;

    // Sensor-specific
    private double o2B1S1;

    // Constructors
    public AITripSnapshot() {
        // The list is created up front so addAnomalyType and the JSON methods start from an empty
        // list, and the health score starts at 100.0.
        this.anomalyTypes = new ArrayList<>();
        this.instantHealthScore = 100.0;
    }

    public AITripSnapshot(long aiTripId, String timestamp, int elapsedSeconds) {
        // Reuses the no-argument constructor so the list and starting score are set before the
        // identifying fields.
        this();
        this.aiTripId = aiTripId;
        this.timestamp = timestamp;
        this.elapsedSeconds = elapsedSeconds;
    }

    /**
     * Calculate derived values from raw data.
     */
    public void calculateRpmSpeedRatio() {
        // Uses a threshold of 5, not just zero, so near-stationary samples yield 0. For example,
        // 2000 rpm at speed 50 gives 40.0; the int rpm is promoted, so the division is floating
        // point.
        if (speed > 5) { // Avoid division by zero
            rpmSpeedRatio = rpm / speed;
        } else {
            rpmSpeedRatio = 0;
        }
    }

    public void calculateLoadThrottleRatio() {
        // Below a throttle of 10 the ratio is forced to 0. For example, load 60 with throttle 20
        // gives 3.0.
        if (throttlePosition > 10) { // Avoid division by zero
            loadThrottleRatio = engineLoad / throttlePosition;
        } else {
            loadThrottleRatio = 0;
        }
    }

    public void calculateFuelTrimDeviation() {
        // Normal range is -10 to +10, anything outside is deviation
        double avgTrim = (fuelTrimShort + fuelTrimLong) / 2;
        // Only the distance beyond ±10 is kept, always as a positive value. For example, short 8
        // and long 16 average 12, giving 2; short -15 and long -9 average -12, also giving 2;
        // exactly ±10 gives 0.
        if (avgTrim > 10) {
            fuelTrimDeviation = avgTrim - 10;
        } else if (avgTrim < -10) {
            fuelTrimDeviation = -10 - avgTrim; // Make it positive
        } else {
            fuelTrimDeviation = 0;
        }
    }

    /**
     * Add an anomaly type and mark as having anomaly.
     */
    public void addAnomalyType(AnomalyType type) {
        // Guards against a null list, which setAnomalyTypes can store.
        if (anomalyTypes == null) {
            anomalyTypes = new ArrayList<>();
        }
        // Appends without a duplicate check and always sets the flag, even when the type was
        // already present.
        anomalyTypes.add(type);
        this.hasAnomaly = true;
    }

    /**
     * Get anomaly types as JSON array string.
     */
    public String getAnomalyTypesAsJson() {
        // An empty or null list yields null rather than "[]", so callers get no JSON text at all
        // in that case.
        if (anomalyTypes == null || anomalyTypes.isEmpty()) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (AnomalyType type : anomalyTypes) {
            // Stores the enum constant's name, which is exactly what valueOf expects when the text
            // is read back.
            jsonArray.put(type.name());
        }
        return jsonArray.toString();
    }

    /**
     * Parse anomaly types from JSON string.
     */
    public void setAnomalyTypesFromJson(String json) {
        // Always replaces the list with a new one, discarding any previous entries, even when the
        // input is null or malformed.
        anomalyTypes = new ArrayList<>();
        if (json != null && !json.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String typeName = jsonArray.getString(i);
                    try {
                        // valueOf is case-sensitive; unrecognised names are skipped, so ["FOO"]
                        // yields an empty list.
                        AnomalyType type = AnomalyType.valueOf(typeName);
                        anomalyTypes.add(type);
                    } catch (IllegalArgumentException e) {
                        // Unknown anomaly type, skip
                    }
                }
                // The flag reflects only recognised entries, so input made only of unknown names
                // leaves it false.
                hasAnomaly = !anomalyTypes.isEmpty();
            } catch (JSONException e) {
                // Text that is not a valid JSON array clears the flag instead of throwing to the
                // caller.
                hasAnomaly = false;
            }
        } else {
            // Null or empty input means no anomalies: the list is empty and the flag is false.
            hasAnomaly = false;
        }
    }

    // Getters and Setters
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public long getAiTripId() { return aiTripId; }
    public void setAiTripId(long aiTripId) { this.aiTripId = aiTripId; }

    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

    public int getElapsedSeconds() { return elapsedSeconds; }
    public void setElapsedSeconds(int elapsedSeconds) { this.elapsedSeconds = elapsedSeconds; }

    public int getRpm() { return rpm; }
    public void setRpm(int rpm) { this.rpm = rpm; }

    public double getSpeed() { return speed; }
    public void setSpeed(double speed) { this.speed = speed; }

    public double getCoolantTemp() { return coolantTemp; }
    public void setCoolantTemp(double coolantTemp) {
        this.coolantTemp = coolantTemp;
        // Each coolant reading recomputes engineState, overwriting any value set earlier through
        // setEngineState.
        this.engineState = EngineState.fromCoolantTemp(coolantTemp);
    }

    public double getIntakeTemp() { return intakeTemp; }
    public void setIntakeTemp(double intakeTemp) { this.intakeTemp = intakeTemp; }

    public double getEngineLoad() { return engineLoad; }
    public void setEngineLoad(double engineLoad) { this.engineLoad = engineLoad; }

    public double getThrottlePosition() { return throttlePosition; }
    public void setThrottlePosition(double throttlePosition) { this.throttlePosition = throttlePosition; }

    public double getMafFlow() { return mafFlow; }
    public void setMafFlow(double mafFlow) { this.mafFlow = mafFlow; }

    public double getFuelTrimShort() { return fuelTrimShort; }
    public void setFuelTrimShort(double fuelTrimShort) { this.fuelTrimShort = fuelTrimShort; }

    public double getFuelTrimLong() { return fuelTrimLong; }
    public void setFuelTrimLong(double fuelTrimLong) { this.fuelTrimLong = fuelTrimLong; }

    public double getEngineOilTemp() { return engineOilTemp; }
    public void setEngineOilTemp(double engineOilTemp) { this.engineOilTemp = engineOilTemp; }

    public double getTimingAdvance() { return timingAdvance; }
    public void setTimingAdvance(double timingAdvance) { this.timingAdvance = timingAdvance; }

    public double getMapPressure() { return mapPressure; }
    public void setMapPressure(double mapPressure) { this.mapPressure = mapPressure; }

    public double getRpmSpeedRatio() { return rpmSpeedRatio; }
    public void setRpmSpeedRatio(double rpmSpeedRatio) { this.rpmSpeedRatio = rpmSpeedRatio; }

    public double getLoadThrottleRatio() { return loadThrottleRatio; }
    public void setLoadThrottleRatio(double loadThrottleRatio) { this.loadThrottleRatio = loadThrottleRatio; }

    public double getFuelTrimDeviation() { return fuelTrimDeviation; }
    public void setFuelTrimDeviation(double fuelTrimDeviation) { this.fuelTrimDeviation = fuelTrimDeviation; }

    public double getRpmVariation() { return rpmVariation; }
    public void setRpmVariation(double rpmVariation) { this.rpmVariation = rpmVariation; }

    public DrivingPattern getDrivingPattern() { return drivingPattern; }
    public void setDrivingPattern(DrivingPattern drivingPattern) { this.drivingPattern = drivingPattern; }

    public EngineState getEngineState() { return engineState; }
    /**
     * Overrides the state derived from coolant temperature until setCoolantTemp is called again.
     */
    public void setEngineState(EngineState engineState) { this.engineState = engineState; }

    public int getEstimatedMisfireFlag() { return estimatedMisfireFlag; }
    public void setEstimatedMisfireFlag(int estimatedMisfireFlag) { this.estimatedMisfireFlag = estimatedMisfireFlag; }

    public boolean isHasAnomaly() { return hasAnomaly; }
    /**
     * Changes only the flag; the anomaly list is left as it is.
     */
    public void setHasAnomaly(boolean hasAnomaly) { this.hasAnomaly = hasAnomaly; }

    /**
     * Returns the stored list itself, so adding to it directly does not update hasAnomaly.
     */
    public List<AnomalyType> getAnomalyTypes() { return anomalyTypes; }
    public void setAnomalyTypes(List<AnomalyType> anomalyTypes) {
        this.anomalyTypes = anomalyTypes;
        // The flag is computed once here from the list passed in. Because the same list object is
        // stored, later changes made by the caller to that list are not reflected in the flag.
        this.hasAnomaly = anomalyTypes != null && !anomalyTypes.isEmpty();
    }

    public double getInstantHealthScore() { return instantHealthScore; }
    /**
     * Starts at 100.0 from the constructors; nothing in this class lowers it.
     */
    public void setInstantHealthScore(double instantHealthScore) { this.instantHealthScore = instantHealthScore; }

    public double getO2B1S1() { return o2B1S1; }
    /**
     * Included in neither the derived calculations nor the anomaly handling here; it is only
     * stored and returned.
     */
    public void setO2B1S1(double o2B1S1) { this.o2B1S1 = o2B1S1; }
}
