package com.renromex.obd2.models;

/**
 * Driving Pattern Classification
 * Based on speed, RPM and throttle
 */
public enum DrivingPattern {

    /**
     * These speed and RPM ranges are descriptive only; fromVehicleState uses its own thresholds
     * and never reads them.
     */
    IDLE("خاموش/بی‌حرکت", "Vehicle stationary with engine running", 0, 5, 0, 1000),
    CITY_STOP_GO("شهری - توقف و حرکت", "City driving with frequent stops", 5, 50, 1000, 3000),
    CITY_SMOOTH("شهری - روان", "Smooth city driving", 30, 60, 1500, 2500),
    HIGHWAY_CRUISE("جاده‌ای", "Highway cruising at steady speed", 80, 120, 2000, 3500),
    AGGRESSIVE("تهاجمی", "Aggressive driving with rapid changes", 0, 200, 0, 7000);

    private final String persianLabel;
    private final String description;
    private final int minSpeed;
    private final int maxSpeed;
    private final int minRpm;
    private final int maxRpm;

    DrivingPattern(String fa, String desc, int minSpd, int maxSpd, int minRpm, int maxRpm) {
        this.persianLabel = fa;
        this.description = desc;
        this.minSpeed = minSpd;
        this.maxSpeed = maxSpd;
        this.minRpm = minRpm;
        this.maxRpm = maxRpm;
    }

    public String getPersianLabel() { return persianLabel; }
    public String getDescription() { return description; }
    public int getMinSpeed() { return minSpeed; }
    public int getMaxSpeed() { return maxSpeed; }
    public int getMinRpm() { return minRpm; }
    public int getMaxRpm() { return maxRpm; }

    /**
     * Determine driving pattern from vehicle state
     */
    public static DrivingPattern fromVehicleState(double speed, int rpm, double throttle, double avgSpeed) {
        // Idle detection
        if (speed < 5 && rpm < 1000) {
            return IDLE;
        }

        // Aggressive: high throttle or rapid speed changes
        double speedVariance = Math.abs(speed - avgSpeed);
        // Checks run in order and the first match wins. Variance is the gap between current and
        // average speed: speed 100 with average 70 gives 30, which returns AGGRESSIVE even at
        // highway speed.
        if (speedVariance > 20 || throttle > 80) {
            return AGGRESSIVE;
        }

        // Highway: high speed and stable
        if (speed >= 80 && speedVariance < 10) {
            // Speed 90 with average 85 gives variance 5, which returns HIGHWAY_CRUISE.
            return HIGHWAY_CRUISE;
        }

        // City smooth: moderate speed, low variance
        if (speed >= 30 && speed < 60 && speedVariance < 15) {
            return CITY_SMOOTH;
        }

        // City stop-go: low speed
        if (speed < 50) {
            return CITY_STOP_GO;
        }

        // The default is reached for non-aggressive speeds from 60 up to 80. It is also reached by
        // cases like speed 55 with average 40: variance 15 is not below 15, and 55 is not below
        // 50.
        return CITY_SMOOTH; // Default
    }

    /**
     * Get fuel efficiency factor based on pattern
     * Returns multiplier (1.0 = optimal, lower = less efficient)
     */
    public double getFuelEfficiencyMultiplier() {
        switch (this) {
            case HIGHWAY_CRUISE: return 1.0;  // Optimal
            case CITY_SMOOTH: return 0.8;
            case CITY_STOP_GO: return 0.6;
            case AGGRESSIVE: return 0.5;
            case IDLE: return 0.0;            // No movement
            default: return 0.8;
        }
    }

    public boolean isEfficient() {
        return this == HIGHWAY_CRUISE || this == CITY_SMOOTH;
    }
}
