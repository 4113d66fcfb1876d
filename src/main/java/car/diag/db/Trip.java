/*
 * Mutable record of one trip's fields; numbers default to zero and strings to null until something
 * fills them.
 */
package car.diag.db;

public final class Trip {
    public long id;
    public String status;
    public String name;
    public double distance;
    public double fuelUsed;
    public String vehicleMake;
    public String vehicleModel;
    public int vehicleYear;
    public String startedAt;
    public String endedAt;
    public double averageSpeed;
    public long vehicleId;
}
