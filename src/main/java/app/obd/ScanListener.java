package app.obd;

/**
 * Callbacks for scan progress, found-PID counts, ranges, per-PID details and status text.
 */
public interface ScanListener {
    void onProgress(int current, int total);

    void onRange(int start, int end);

    void onPidsFound(int count);

    void onDetail(String pid, String name, String rawValue);

    void onStatus(String text);
}
