package car.diag.db;

/**
 * Mutable record; numeric fields are zero and strings null until set.
 */
public final class AnomalyRecord {
    public long id;
    public String code;
    public String description;
    public int count;
    public int severity;
    public String timestamp;
    public String notes;
}
