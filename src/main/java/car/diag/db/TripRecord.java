package car.diag.db;

/**
 * One finished ai_trip_analysis row as the trip history list shows it. id is the analysis row id,
 * which ai_trip_snapshots, ai_anomaly_events and trip_insights refer to as ai_trip_id.
 */
public final class TripRecord {
    public long id;
    /** The trips row the analysis belongs to (ai_trip_analysis.trip_id). */
    public long tripId;
    // start_time, "yyyy-MM-dd HH:mm:ss"
    public String startedAt;
    public int durationSeconds;
    public double distanceKm;
    public double overallScore;
    public double engineScore;
    public double fuelScore;
    public double economyScore;
    public int criticalCount;
    public int warningCount;
    public int dtcCount;
    // dtc_stored and dtc_pending as text; "" when the column is absent or NULL
    public String activeDtcs;
    public String pendingDtcs;
    // Seconds spent in the cold-start, warming-up, optimal and overheating engine states
    public int coldStartSeconds;
    public int warmupSeconds;
    public int optimalSeconds;
    public int excessHeatSeconds;
    // Shares of the idle, stop-and-go, smooth city, highway and aggressive driving patterns
    public double idlePercent;
    public double stopGoPercent;
    public double softCityPercent;
    public double highwayPercent;
    public double aggressivePercent;
    public double avgSpeed;
    public double maxSpeed;
    public double avgRpm;
    public double maxRpm;
    public double avgLoad;
    public double maxEngineLoad;
    public double avgCoolantTemp;
    public double maxCoolantTemp;
    public double shortTrim;
    public double longTrim;
    // Estimated litres per 100 km
    public double fuelL100;
    public double estimatedMpg;
    // Averages of MAP, timing advance, O2 bank 1 sensor 1, engine oil temperature and RPM variation
    public double intakePressure;
    public double ignitionTiming;
    public double avgO2Voltage;
    public double avgOilTemp;
    public double avgRpmVariation;
    public int misfireCount;
    public int snapshotCount;
}
