package car.diag.db;

/**
 * engineVolume is a boxed Double, so it can stay null, unlike a primitive.
 */
public final class VehicleInfo {
    // As a full_scan_data row: make = pid_code, model = pid_name, engineVolume = value_numeric,
    // vin = value_text, fuelType = unit.
    public String make;
    public String model;
    public Double engineVolume;
    public String vin;
    public String fuelType;
}
