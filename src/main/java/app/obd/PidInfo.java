package app.obd;

/**
 * Display name and description of one PID; the constructor takes name first.
 */
public final class PidInfo {
    public final String description;
    public final String name;

    public PidInfo(String name, String description) {
        this.name = name;
        this.description = description;
    }
}
