package car.diag.db;

/**
 * Mutable holder; ids, counts and startTime default to zero until set.
 */
public final class SnapshotSession {
    // As a full_scan_snapshots row: label = timestamp, sampleCount = successful_reads,
    // elapsedSeconds = total_pids_scanned, startTime = scan_duration_ms.
    public long id;
    public String label;
    public int elapsedSeconds;
    public int sampleCount;
    public long startTime;
}
