package car.diag.db;

/**
 * Mirrors a trips row; endTrip uses vehicleId to look up the vehicle profile.
 */
public final class Trip {
    // notes, summary and healthScore carry vehicle_make, vehicle_model and vehicle_year.
    public long id;
    public String status;
    public String name;
    public double distance;
    public double fuelUsed;
    public String notes;
    public String summary;
    public int healthScore;
    public String startedAt;
    public String endedAt;
    public double averageSpeed;
    public long vehicleId;
}
