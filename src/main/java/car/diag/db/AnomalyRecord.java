package car.diag.db;

/**
 * Mutable record; numeric fields are zero and strings null until set.
 */
public final class AnomalyRecord {
    // One dtc_snapshots row: description holds scan_status, count the stored and severity the
    // pending code count.
    public long id;
    public String ecuType;
    public String description;
    public int count;
    public int severity;
    public String timestamp;
    public String protocol;
}
