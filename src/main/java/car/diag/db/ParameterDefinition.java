package car.diag.db;

/**
 * Mutable holder with public fields; nothing validates them, so any may be null.
 */
public final class ParameterDefinition {
    public String name;
    public String pid;
    public String unit;
    public String formula;
    public int byteCount;
}
