package car.diag.db;

/**
 * One reading; precision and value stay zero until assigned.
 */
public final class ParameterReading {
    // As a trip anomaly: name = anomaly_type, unit = highest severity, precision = occurrences,
    // value = average measured value, pid = description.
    public String name;
    public String unit;
    public int precision;
    public double value;
    public String pid;
}
