/*
 * Keeps an in-memory, newest-first list of up to 1000 log entries, shared through a static list
 * and a lazily created single instance. Every helper funnels into log, which stamps the entry,
 * adds it to the list and to LogBuffer, echoes it to Logcat under OBD_LOG and, in debuggable
 * builds, appends a line to a text file. getStats reads the same list under the same lock to count
 * entries by source tag.
 */
package app.diagnostics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class ObdLogger {
    public final Context context;
    public File logFile;
    public static final ArrayList entries = new ArrayList();
    public static ObdLogger instance = null;
    public boolean fileLoggingEnabled = false;
    public int fileEntryCount = 0;
    public int trimmedCount = 0;

    /**
     * Keeps the application context rather than the caller's. File logging is switched on only
     * when the app is debuggable and the log directory and file could be set up; any exception
     * during setup leaves it off.
     */
    public ObdLogger(Context ctx) {
        this.context = ctx.getApplicationContext();
        boolean isDebug = (this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Log.d("OBD_LOG", "========== OBDLogger Initializing ==========");
        Log.d("OBD_LOG", "Debug mode: " + isDebug);
        Log.d("OBD_LOG", "Max log entries: 1000");
        if (isDebug) {
            try {
                File dir = new File(this.context.getExternalFilesDir(null), "logs");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                this.logFile = new File(dir, "obd_log.txt");
                this.fileLoggingEnabled = true;
                Log.d("OBD_LOG", "File logging initialized: " + this.logFile.getAbsolutePath());
            } catch (Exception e) {
                Log.e("OBD_LOG", "Failed to initialize file logging", e);
                this.fileLoggingEnabled = false;
            }
        } else {
            Log.d("OBD_LOG", "File logging disabled (release mode)");
        }
    }

    /**
     * The context from the first call builds the instance; later calls return that instance and
     * ignore their argument. Class-level synchronization keeps two threads from creating two
     * instances.
     */
    public static synchronized ObdLogger getInstance(Context ctx) {
        if (instance == null) {
            instance = new ObdLogger(ctx);
        }
        return instance;
    }

    /**
     * The source tag decides how getStats counts the entry: REAL and ERROR have their own counts,
     * and any other tag only adds to the total. raw must be non-null because its isEmpty is
     * called; an empty string leaves the raw part out of both the Logcat line and the file line.
     */
    public final synchronized void log(String category, String action, String value, String source, String raw) {
        LogEntry e = new LogEntry();
        e.timestampMillis = System.currentTimeMillis();
        e.category = category;
        e.action = action;
        e.value = value;
        e.source = source;
        e.raw = raw;
        // Newest entries first; drop the oldest beyond the limit
        synchronized (entries) {
            // The list lock is needed besides this method's lock, because getStats is static and
            // synchronizes only on entries.
            entries.add(0, e);
            LogBuffer.getInstance().add(e);
            // Each call adds one entry, so once the list is full the loop removes exactly one. A
            // message is logged on every 100th trim: after 1100 calls there have been 100 trims
            // and one message.
            while (entries.size() > 1000) {
                entries.remove(entries.size() - 1);
                this.trimmedCount++;
                if (this.trimmedCount % 100 == 0) {
                    Log.d("OBD_LOG", "Log entries at maximum (1000), trimmed " + this.trimmedCount + " entries total");
                }
            }
        }
        String rawDisplay = raw.isEmpty() ? "" : " | Raw: " + raw;
        Log.d("OBD_LOG", "[" + category + "] " + action + " = " + value + " | Source: " + source + rawDisplay);
        // The debuggable flag is checked again on each call. The write happens inside this
        // synchronized method, so file lines from log calls never interleave.
        if (this.fileLoggingEnabled && ((this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
            writeToFile(e);
        }
    }

    /**
     * Opens the file in append mode for each entry and closes it again, so no handle stays open
     * between calls. The count rises only after a successful write and close. An IOException is
     * logged and the line is lost from the file, but the entry stays in the in-memory list.
     */
    public final void writeToFile(LogEntry entry) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(this.logFile, true);
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(entry.timestampMillis));
            // Fields are separated by ' | ', with action and value joined by ' = '. The last field
            // is empty when raw is empty, and %n ends the line with the platform line separator.
            String line = String.format("%s | %s | %s | %s = %s | %s%n", timestamp, entry.category, entry.source, entry.action, entry.value, entry.raw.isEmpty() ? "" : "Raw: " + entry.raw);
            writer.write(line);
            writer.close();
            this.fileEntryCount++;
            if (this.fileEntryCount % 100 == 0) {
                Log.d("OBD_LOG", "File logging: " + this.fileEntryCount + " entries written to " + this.logFile.getName());
            }
        } catch (IOException e) {
            Log.e("OBD_LOG", "Failed to write to log file", e);
        } finally {
            // Runs on every path. When the write failed after the writer was opened, this is the
            // close that releases it, and a failure here is ignored.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Tags the entry REAL and keeps the adapter's response as raw text, so obdResponse must be
     * non-null.
     */
    public final void logReal(String category, String action, String value, String obdResponse) {
        log(category, action, value, "REAL", obdResponse);
    }

    /** An app event (scan finished, trip started, ...); counted with the real entries. */
    public final void logEvent(String category, String action, String value, String raw) {
        log(category, action, value, "REAL", raw);
    }

    /** A value read from the adapter, as shown on screen. */
    public final void logData(String category, String name, String value, String raw) {
        log(category, name, value, "REAL", raw);
    }

    /** A debug note; counted only in the total. */
    public final void d(String category, String message) {
        log(category, "DEBUG", message, "DEBUG", "");
    }

    /**
     * Tagged ERROR, so getStats counts it under errors; raw is left empty.
     */
    public final void logError(String category, String error) {
        log(category, "ERROR", error, "ERROR", "");
    }

    /**
     * The duration goes into the message and, as digits, into raw, so the file line ends with the
     * plain number. The entry is tagged REAL, and the message is also echoed under OBD_FLOW.
     */
    public final void logConnectTiming(long durationMs) {
        String message = "FallbackConnect completed in " + durationMs + "ms";
        log("BluetoothManager", "TIMING", message, "REAL", String.valueOf(durationMs));
        Log.d("OBD_FLOW", "BluetoothManager - " + message);
    }

    /**
     * Previews longer than 100 characters are cut in the message but kept whole as raw: a
     * 250-character preview shows its first 100 characters plus '... (250 chars)'. A null preview
     * appears as 'null' in the message and becomes an empty raw string.
     */
    public final void logFlush(int bytesFlushed, String preview) {
        String displayPreview;
        if (preview != null && preview.length() > 100) {
            String preview2 = preview.substring(0, 100) + "... (" + preview.length() + " chars)";
            displayPreview = preview2;
        } else {
            displayPreview = preview;
        }
        String message = "FLUSH: " + bytesFlushed + " bytes - " + displayPreview;
        log("IO", "FLUSH", message, "REAL", preview != null ? preview : "");
        Log.v("OBD_IO", message);
    }

    /**
     * Counts over the list while holding its lock, so a concurrent log call cannot change it
     * mid-count. DEBUG entries and any other tag add only to total. A null source would throw from
     * the string switch; none of the helpers here pass one.
     */
    public static LogStats getStats() {
        int realCount = 0;
        int errorCount = 0;
        int total;
        synchronized (entries) {
            Iterator it = entries.iterator();
            while (it.hasNext()) {
                LogEntry ent = (LogEntry) it.next();
                switch (ent.source) {
                    case "REAL":
                        realCount++;
                        break;
                    case "ERROR":
                        errorCount++;
                        break;
                }
            }
            total = entries.size();
        }
        LogStats stats = new LogStats();
        stats.real = realCount;
        stats.errors = errorCount;
        stats.total = total;
        return stats;
    }
}
