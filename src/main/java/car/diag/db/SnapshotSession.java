package car.diag.db;

/**
 * Mutable holder; ids, counts and scanDurationMs default to zero until set.
 */
public final class SnapshotSession {
    // As a full_scan_snapshots row: label = timestamp, sampleCount = successful_reads,
    // totalPidsScanned = total_pids_scanned, scanDurationMs = scan_duration_ms.
    public long id;
    public String label;
    public int totalPidsScanned;
    public int sampleCount;
    public long scanDurationMs;
}
