package app.obd;

/**
 * Callbacks for scan progress, found-PID counts, finished collection cycles, per-PID values and
 * status text.
 */
public interface ScanListener {
    void onProgress(int current, int total);

    void onCycleComplete(int cycle, int pidCount);

    void onPidsFound(int count);

    void onDetail(String name, String value, String unit);

    void onStatus(String text);
}
