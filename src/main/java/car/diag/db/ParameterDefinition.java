package car.diag.db;

/**
 * Mutable holder with public fields; nothing validates them, so any may be null.
 */
public final class ParameterDefinition {
    // As a dtc_data row: name = dtc_code, pid = description, unit = severity, formula =
    // freeze_frame_data, byteCount = occurrence_count.
    public String name;
    public String pid;
    public String unit;
    public String formula;
    public int byteCount;
}
