package app.obd;

/**
 * Display name and unit of one PID; the constructor takes name first.
 */
public final class PidInfo {
    public final String unit;
    public final String name;

    public PidInfo(String name, String unit) {
        this.name = name;
        this.unit = unit;
    }
}
