package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.diagnostics.ObdLogger;

import com.renromex.obd2.activities.DeveloperLogsActivity;
import com.renromex.obd2.activities.LogViewerActivity;

/**
 * Buttons of the developer log screen. Kinds 0, 1 and 2 show all, real-data or error entries;
 * 3 shares the log file; 4 clears the stored entries; 5 (the log file line) opens the log viewer.
 */
public final class LogClickListener implements View.OnClickListener {
    public final int kind;
    public final DeveloperLogsActivity activity;

    public LogClickListener(DeveloperLogsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DeveloperLogsActivity a = activity;
        switch (kind) {
            case 0:
                showOnly(a, "ALL");
                return;
            case 1:
                showOnly(a, "REAL");
                return;
            case 2:
                showOnly(a, "ERROR");
                return;
            case 3: {
                // Only a debuggable build writes the file; without it there is nothing to send.
                ObdLogger logger = ObdLogger.getInstance(a);
                if (logger.logFile != null && logger.logFile.exists()) {
                    a.shareLogs(logger.logFile);
                } else {
                    Toast.makeText(a, "No log file to share (file logging is off)", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 5:
                a.startActivity(new Intent(a, LogViewerActivity.class));
                return;
            default:
                // ObdLogger.log adds entries under the logger's lock, so clear under it too.
                synchronized (ObdLogger.getInstance(a)) {
                    ObdLogger.entries.clear();
                }
                a.refreshStats();
                Toast.makeText(a, "Logs cleared", Toast.LENGTH_SHORT).show();
                return;
        }
    }

    // The filter stays on the adapter, so the periodic refresh keeps applying it.
    public static void showOnly(DeveloperLogsActivity a, String filter) {
        a.logAdapter.filter = filter;
        a.logAdapter.applyFilter();
        a.updateFilter(filter);
    }
}
