/*
 * One log record: time, category, action, value, source tag and raw text.
 */
package app.diagnostics;

public final class LogEntry {
    public String category;
    public String raw;
    public String source;
    public long timestampMillis;
    public String action;
    public String value;
}
