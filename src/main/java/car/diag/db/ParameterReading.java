package car.diag.db;

/**
 * One reading; precision and value stay zero until assigned.
 */
public final class ParameterReading {
    public String name;
    public String unit;
    public int precision;
    public double value;
    public String pid;
}
