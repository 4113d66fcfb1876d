package car.diag.db;

/**
 * engineVolume is a boxed Double, so it can stay null, unlike a primitive.
 */
public final class VehicleInfo {
    public String make;
    public String model;
    public Double engineVolume;
    public String vin;
    public String fuelType;
}
