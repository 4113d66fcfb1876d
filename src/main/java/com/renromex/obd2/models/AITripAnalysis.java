/*
 * Holds the aggregated result of analysing one trip for one vehicle: how driving time splits
 * across patterns, how long the engine spent in each state, anomaly and trouble-code counts,
 * health scores, averages, peaks and timestamps. Callers fill the values through setters, and the
 * class itself computes only four read-only summaries from them: the dominant driving pattern, the
 * dominant engine state, a clock-style duration string and a critical-issue flag. The
 * three-argument constructor starts all four scores at 100.0, while the no-argument constructor
 * leaves every field at its Java default of zero or null.
 */
package com.renromex.obd2.models;

/**
 * AI-powered trip analysis.
 * Stores health scores, statistics, and derived metrics.
 */
public class AITripAnalysis {

    /**
     * Row identity, separate from tripId; neither constructor sets it, so it stays 0 until setId
     * is called.
     */
    private long id;
    private long tripId;
    private long vehicleId;

    // Driving patterns (percentages)
    private double idlePercentage;
    /**
     * The five pattern shares are only compared with each other in getDominantDrivingPattern;
     * nothing here checks that they add up to 100.
     */
    private double cityStopGoPercentage;
    private double citySmoothPercentage;
    private double highwayCruisePercentage;
    private double aggressivePercentage;

    // Engine states (durations)
    private int coldStartDuration;
    /**
     * The four state durations are only compared with each other in getDominantEngineState, except
     * overheatingDuration, where any value above zero also makes hasCriticalIssues return true.
     */
    private int warmingUpDuration;
    private int optimalDuration;
    private int overheatingDuration;

    // Anomaly detection
    private int totalAnomalies;
    /**
     * Stored independently of totalAnomalies; nothing here derives the total from the critical and
     * warning counts. A criticalAnomalies value above zero alone makes hasCriticalIssues true.
     */
    private int criticalAnomalies;
    private int warningAnomalies;
    private int estimatedMisfireCount;

    // Health scores
    private double engineHealthScore;
    /**
     * All four scores are 100.0 after the three-argument constructor but 0.0 after the no-argument
     * one, and an overallHealthScore under 50 trips hasCriticalIssues.
     */
    private double fuelSystemHealthScore;
    private double overallHealthScore;
    private double fuelEfficiencyScore;

    // Averages
    private double avgRpm;
    private double avgSpeed;
    private double avgEngineLoad;
    private double avgCoolantTemp;
    private double avgEngineOilTemp;

    // Fuel data
    private double avgFuelTrimShort;
    private double avgFuelTrimLong;
    private double estimatedFuelConsumption;
    private double estimatedMpg;

    // Advanced metrics
    private double avgTimingAdvance;
    private double avgMapPressure;
    private double avgO2B1S1;
    private double avgRpmVariation;

    // Trip info
    private double totalDistanceKm;
    /**
     * Read by getFormattedDuration, which splits it into hours, minutes and seconds.
     */
    private int durationSeconds;
    private int snapshotCount;

    // DTCs
    private int dtcCount;
    /**
     * dtcCount is kept apart from dtcStored and dtcPending; this class never sums them.
     */
    private int dtcStored;
    private int dtcPending;

    // Max values
    private double maxRpm;
    private double maxSpeed;
    private double maxCoolantTemp;
    private double maxEngineLoad;

    // Timestamps
    private String startTime;
    private String endTime;
    private String createdAt;

    // Constructors
    public AITripAnalysis() {}

    /**
     * Creates a fresh analysis for a trip with scores at full marks, ready for the caller to lower
     * them as problems are found.
     */
    public AITripAnalysis(long tripId, long vehicleId, String startTime) {
        this.tripId = tripId;
        this.vehicleId = vehicleId;
        this.startTime = startTime;
        // createdAt is given the same string as startTime rather than a separate clock reading.
        this.createdAt = startTime;
        // Every score starts at 100.0, so a trip with no deductions applied keeps the top score.
        this.engineHealthScore = 100.0;
        this.fuelSystemHealthScore = 100.0;
        this.overallHealthScore = 100.0;
        this.fuelEfficiencyScore = 100.0;
    }

    // Derived methods
    public DrivingPattern getDominantDrivingPattern() {
        // Finds the largest of the five shares, which the checks below match by exact equality.
        double max = Math.max(idlePercentage, cityStopGoPercentage);
        max = Math.max(max, citySmoothPercentage);
        max = Math.max(max, highwayCruisePercentage);
        max = Math.max(max, aggressivePercentage);

        // Ties go to the first match in the order highway cruise, city smooth, city stop-go, idle.
        // For example, idle 40 and highway 40 returns HIGHWAY_CRUISE, and all five at 0 also
        // returns HIGHWAY_CRUISE.
        if (max == highwayCruisePercentage) return DrivingPattern.HIGHWAY_CRUISE;
        if (max == citySmoothPercentage) return DrivingPattern.CITY_SMOOTH;
        if (max == cityStopGoPercentage) return DrivingPattern.CITY_STOP_GO;
        if (max == idlePercentage) return DrivingPattern.IDLE;
        // Reached when aggressive is strictly the largest share, or when a NaN share made the
        // maximum NaN so that every equality check failed.
        return DrivingPattern.AGGRESSIVE;
    }

    /**
     * Uses the same approach as the pattern check, with ties resolved in the order optimal,
     * warming up, cold start. With all durations at 0 the result is OPTIMAL, and OVERHEATING is
     * returned only when it is strictly the longest.
     */
    public EngineState getDominantEngineState() {
        int max = Math.max(coldStartDuration, warmingUpDuration);
        max = Math.max(max, optimalDuration);
        max = Math.max(max, overheatingDuration);

        if (max == optimalDuration) return EngineState.OPTIMAL;
        if (max == warmingUpDuration) return EngineState.WARMING_UP;
        if (max == coldStartDuration) return EngineState.COLD_START;
        return EngineState.OVERHEATING;
    }

    /**
     * Renders durationSeconds as H:MM:SS when there is at least one hour, otherwise as MM:SS.
     * Hours are not zero-padded.
     */
    public String getFormattedDuration() {
        // For 3725 seconds: hours = 1, minutes = 125 / 60 = 2, seconds = 5, giving "1:02:05"; for
        // 125 seconds the result is "02:05".
        int hours = durationSeconds / 3600;
        int minutes = (durationSeconds % 3600) / 60;
        int seconds = durationSeconds % 60;

        // Under an hour the hour field is dropped entirely, so 59 minutes 59 seconds prints as
        // "59:59".
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Any one of the three conditions is enough. A score of exactly 50 does not count, and an
     * object built with the no-argument constructor has overallHealthScore 0, so it reports true
     * until a score is set.
     */
    public boolean hasCriticalIssues() {
        return criticalAnomalies > 0 || overallHealthScore < 50 || overheatingDuration > 0;
    }

    // Getters and Setters
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public long getTripId() { return tripId; }
    public void setTripId(long tripId) { this.tripId = tripId; }

    public long getVehicleId() { return vehicleId; }
    public void setVehicleId(long vehicleId) { this.vehicleId = vehicleId; }

    public double getIdlePercentage() { return idlePercentage; }
    public void setIdlePercentage(double idlePercentage) { this.idlePercentage = idlePercentage; }

    public double getCityStopGoPercentage() { return cityStopGoPercentage; }
    public void setCityStopGoPercentage(double cityStopGoPercentage) { this.cityStopGoPercentage = cityStopGoPercentage; }

    public double getCitySmoothPercentage() { return citySmoothPercentage; }
    public void setCitySmoothPercentage(double citySmoothPercentage) { this.citySmoothPercentage = citySmoothPercentage; }

    public double getHighwayCruisePercentage() { return highwayCruisePercentage; }
    public void setHighwayCruisePercentage(double highwayCruisePercentage) { this.highwayCruisePercentage = highwayCruisePercentage; }

    public double getAggressivePercentage() { return aggressivePercentage; }
    public void setAggressivePercentage(double aggressivePercentage) { this.aggressivePercentage = aggressivePercentage; }

    public int getColdStartDuration() { return coldStartDuration; }
    public void setColdStartDuration(int coldStartDuration) { this.coldStartDuration = coldStartDuration; }

    public int getWarmingUpDuration() { return warmingUpDuration; }
    public void setWarmingUpDuration(int warmingUpDuration) { this.warmingUpDuration = warmingUpDuration; }

    public int getOptimalDuration() { return optimalDuration; }
    public void setOptimalDuration(int optimalDuration) { this.optimalDuration = optimalDuration; }

    /**
     * Any positive value set here makes hasCriticalIssues return true, regardless of the scores.
     */
    public int getOverheatingDuration() { return overheatingDuration; }
    public void setOverheatingDuration(int overheatingDuration) { this.overheatingDuration = overheatingDuration; }

    public int getTotalAnomalies() { return totalAnomalies; }
    public void setTotalAnomalies(int totalAnomalies) { this.totalAnomalies = totalAnomalies; }

    public int getCriticalAnomalies() { return criticalAnomalies; }
    public void setCriticalAnomalies(int criticalAnomalies) { this.criticalAnomalies = criticalAnomalies; }

    public int getWarningAnomalies() { return warningAnomalies; }
    public void setWarningAnomalies(int warningAnomalies) { this.warningAnomalies = warningAnomalies; }

    public int getEstimatedMisfireCount() { return estimatedMisfireCount; }
    public void setEstimatedMisfireCount(int estimatedMisfireCount) { this.estimatedMisfireCount = estimatedMisfireCount; }

    public double getEngineHealthScore() { return engineHealthScore; }
    public void setEngineHealthScore(double engineHealthScore) { this.engineHealthScore = engineHealthScore; }

    public double getFuelSystemHealthScore() { return fuelSystemHealthScore; }
    public void setFuelSystemHealthScore(double fuelSystemHealthScore) { this.fuelSystemHealthScore = fuelSystemHealthScore; }

    /**
     * The only score consulted by hasCriticalIssues; the other three never affect it.
     */
    public double getOverallHealthScore() { return overallHealthScore; }
    public void setOverallHealthScore(double overallHealthScore) { this.overallHealthScore = overallHealthScore; }

    public double getFuelEfficiencyScore() { return fuelEfficiencyScore; }
    public void setFuelEfficiencyScore(double fuelEfficiencyScore) { this.fuelEfficiencyScore = fuelEfficiencyScore; }

    public double getAvgRpm() { return avgRpm; }
    public void setAvgRpm(double avgRpm) { this.avgRpm = avgRpm; }

    public double getAvgSpeed() { return avgSpeed; }
    public void setAvgSpeed(double avgSpeed) { this.avgSpeed = avgSpeed; }

    public double getAvgEngineLoad() { return avgEngineLoad; }
    public void setAvgEngineLoad(double avgEngineLoad) { this.avgEngineLoad = avgEngineLoad; }

    public double getAvgCoolantTemp() { return avgCoolantTemp; }
    public void setAvgCoolantTemp(double avgCoolantTemp) { this.avgCoolantTemp = avgCoolantTemp; }

    public double getAvgEngineOilTemp() { return avgEngineOilTemp; }
    public void setAvgEngineOilTemp(double avgEngineOilTemp) { this.avgEngineOilTemp = avgEngineOilTemp; }

    public double getAvgFuelTrimShort() { return avgFuelTrimShort; }
    public void setAvgFuelTrimShort(double avgFuelTrimShort) { this.avgFuelTrimShort = avgFuelTrimShort; }

    public double getAvgFuelTrimLong() { return avgFuelTrimLong; }
    public void setAvgFuelTrimLong(double avgFuelTrimLong) { this.avgFuelTrimLong = avgFuelTrimLong; }

    public double getEstimatedFuelConsumption() { return estimatedFuelConsumption; }
    public void setEstimatedFuelConsumption(double estimatedFuelConsumption) { this.estimatedFuelConsumption = estimatedFuelConsumption; }

    public double getEstimatedMpg() { return estimatedMpg; }
    public void setEstimatedMpg(double estimatedMpg) { this.estimatedMpg = estimatedMpg; }

    public double getAvgTimingAdvance() { return avgTimingAdvance; }
    public void setAvgTimingAdvance(double avgTimingAdvance) { this.avgTimingAdvance = avgTimingAdvance; }

    public double getAvgMapPressure() { return avgMapPressure; }
    public void setAvgMapPressure(double avgMapPressure) { this.avgMapPressure = avgMapPressure; }

    public double getAvgO2B1S1() { return avgO2B1S1; }
    public void setAvgO2B1S1(double avgO2B1S1) { this.avgO2B1S1 = avgO2B1S1; }

    public double getAvgRpmVariation() { return avgRpmVariation; }
    public void setAvgRpmVariation(double avgRpmVariation) { this.avgRpmVariation = avgRpmVariation; }

    public double getTotalDistanceKm() { return totalDistanceKm; }
    public void setTotalDistanceKm(double totalDistanceKm) { this.totalDistanceKm = totalDistanceKm; }

    public int getDurationSeconds() { return durationSeconds; }
    /**
     * Feeds getFormattedDuration, so 0 formats as "00:00".
     */
    public void setDurationSeconds(int durationSeconds) { this.durationSeconds = durationSeconds; }

    public int getSnapshotCount() { return snapshotCount; }
    public void setSnapshotCount(int snapshotCount) { this.snapshotCount = snapshotCount; }

    public int getDtcCount() { return dtcCount; }
    public void setDtcCount(int dtcCount) { this.dtcCount = dtcCount; }

    public int getDtcStored() { return dtcStored; }
    public void setDtcStored(int dtcStored) { this.dtcStored = dtcStored; }

    public int getDtcPending() { return dtcPending; }
    public void setDtcPending(int dtcPending) { this.dtcPending = dtcPending; }

    public double getMaxRpm() { return maxRpm; }
    public void setMaxRpm(double maxRpm) { this.maxRpm = maxRpm; }

    public double getMaxSpeed() { return maxSpeed; }
    public void setMaxSpeed(double maxSpeed) { this.maxSpeed = maxSpeed; }

    public double getMaxCoolantTemp() { return maxCoolantTemp; }
    public void setMaxCoolantTemp(double maxCoolantTemp) { this.maxCoolantTemp = maxCoolantTemp; }

    public double getMaxEngineLoad() { return maxEngineLoad; }
    public void setMaxEngineLoad(double maxEngineLoad) { this.maxEngineLoad = maxEngineLoad; }

    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }

    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }

    /**
     * After the three-argument constructor this equals startTime until overwritten here.
     */
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
}
