/*
 * Classifies the engine into four bands by coolant temperature, attaching a Persian label, a
 * description, band limits and a health penalty to each. fromCoolantTemp picks the state.
 * isHealthy and getHealthPenalty then score it.
 */
package com.renromex.obd2.models;

/**
 * Engine Operating State
 * Derived from coolant temperature
 */
public enum EngineState {

    COLD_START("سرد", "Engine temperature below optimal range", 0, 60),
    WARMING_UP("در حال گرم شدن", "Engine warming up to operating temperature", 60, 80),
    OPTIMAL("بهینه", "Engine at optimal operating temperature", 80, 95),
    OVERHEATING("گرمای بیش از حد", "Engine temperature above safe range", 95, 150);

    private final String persianLabel;
    private final String description;
    private final int minTemp;
    private final int maxTemp;

    EngineState(String fa, String desc, int minTemp, int maxTemp) {
        this.persianLabel = fa;
        this.description = desc;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
    }

    public String getPersianLabel() { return persianLabel; }
    public String getDescription() { return description; }
    public int getMinTemp() { return minTemp; }
    public int getMaxTemp() { return maxTemp; }

    /**
     * Determine engine state from coolant temperature
     */
    public static EngineState fromCoolantTemp(double coolantTemp) {
        // Bands come from these cascading checks, not the stored min/max. For example, 59.9 is
        // cold, 80 and 95 are optimal, and 95.1 is overheating. Negative readings fall into cold,
        // and anything above 150 still counts as overheating.
        if (coolantTemp < 60) return COLD_START;
        if (coolantTemp < 80) return WARMING_UP;
        if (coolantTemp <= 95) return OPTIMAL;
        return OVERHEATING;
    }

    /**
     * Check if this is a healthy operating state
     */
    public boolean isHealthy() {
        // Cold start and overheating are the unhealthy states. Warming up counts as healthy yet
        // still costs 5 points below.
        return this == OPTIMAL || this == WARMING_UP;
    }

    /**
     * Get health penalty for this state
     */
    public int getHealthPenalty() {
        switch (this) {
            case OVERHEATING: return 30;
            case COLD_START: return 10;
            case WARMING_UP: return 5;
            case OPTIMAL: return 0;
            default: return 0;
        }
    }
}
