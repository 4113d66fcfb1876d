package car.diag.db;

/**
 * Mutable holder; ids, counts and startTime default to zero until set.
 */
public final class SnapshotSession {
    public long id;
    public String label;
    public int elapsedSeconds;
    public int sampleCount;
    public long startTime;
}
