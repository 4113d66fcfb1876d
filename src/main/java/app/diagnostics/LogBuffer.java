package app.diagnostics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Two uses under one name. The shared instance is the log store of LogViewerActivity: ObdLogger
 * appends every LogEntry to entries, oldest first, keeping the newest 1000. A separate instance
 * is the protocol-retry session of ProtocolSelectionDialog: activity (MainActivity), label (the
 * vehicle model) and items (the ProtocolOption list offered).
 */
public final class LogBuffer {
    public static final int MAX_ENTRIES = 1000;
    public static LogBuffer instance;

    public final CopyOnWriteArrayList entries = new CopyOnWriteArrayList();
    public Object activity;
    public Object label;
    public Object items;

    public static synchronized LogBuffer getInstance() {
        if (instance == null) {
            instance = new LogBuffer();
        }
        return instance;
    }

    public final void add(LogEntry entry) {
        entries.add(entry);
        while (entries.size() > MAX_ENTRIES) {
            entries.remove(0);
        }
    }

    /** All entries as text, one line each, for saving or sharing. */
    public final String exportText() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        StringBuilder text = new StringBuilder();
        for (Object item : entries) {
            LogEntry entry = (LogEntry) item;
            text.append(format.format(new Date(entry.timestampMillis)))
                    .append(" | ").append(entry.source)
                    .append(" | ").append(entry.category)
                    .append(" | ").append(entry.action)
                    .append(" = ").append(entry.value);
            if (entry.raw != null && !entry.raw.isEmpty()) {
                text.append(" | Raw: ").append(entry.raw);
            }
            text.append('\n');
        }
        return text.toString();
    }
}
