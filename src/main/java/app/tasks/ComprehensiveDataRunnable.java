package app.tasks;

import app.account.LiveDataFragment;
import app.account.TripFragment;
import app.obd.ObdDataCollector;
import app.ui.dialog.ScanProgressDialog;

import android.util.Log;

import com.renromex.obd2.activities.ComprehensiveDataActivity;
import com.renromex.obd2.activities.DeveloperLogsActivity;
import com.renromex.obd2.activities.LogViewerActivity;

import java.util.Locale;

/**
 * Repeating UI task, selected by its kind. Each kind re-posts itself on its target's handler
 * while the target is still active; kind 16 runs once as the PID request timeout.
 */
public final class ComprehensiveDataRunnable implements Runnable {

    /**
     * 2 reading ticker (ComprehensiveDataActivity), 3 log stats (DeveloperLogsActivity), 4 log
     * list (LogViewerActivity), 8 progress text (ScanProgressDialog), 9 live gauges
     * (LiveDataFragment), 10 trip timer (TripFragment), 16 PID timeout (ObdDataCollector).
     */
    public final int kind;
    public final Object target;
    /**
     * When this task was built; kind 2 counts its elapsed time from here.
     */
    public final long createdAt;

    public ComprehensiveDataRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * "mm:ss" with Latin digits, as the timers start from "00:00".
     */
    public static String formatElapsed(long elapsedMs) {
        long totalSeconds = elapsedMs / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                // Reading ticker: elapsed time and a summary while collection runs
                ComprehensiveDataActivity act = (ComprehensiveDataActivity) target;
                if (!act.collecting || act.isFinishing()) return;
                act.elapsedT.setText("\u23f1 " + formatElapsed(System.currentTimeMillis() - createdAt));
                act.summaryT.setText("\u200f\u0686\u0631\u062e\u0647: " + act.cycleCount
                        + " | \u0633\u0646\u0633\u0648\u0631: " + act.items.size());
                act.pollHandler.postDelayed(this, 1000);
                break;
            }
            case 3: {
                // Developer logs: refresh the counters and the list every 2 s
                DeveloperLogsActivity act = (DeveloperLogsActivity) target;
                if (act.isFinishing()) return;
                act.refreshStats();
                act.refreshHandler.postDelayed(this, 2000);
                break;
            }
            case 4: {
                // Log viewer: refresh while auto-refresh is on; the toggle posts it again
                LogViewerActivity act = (LogViewerActivity) target;
                if (!act.autoRefresh || act.isFinishing()) return;
                act.refreshLogs();
                // Turning auto-refresh off and on again posts this task anew; keep one pending run.
                act.handler.removeCallbacks(this);
                act.handler.postDelayed(this, 2000);
                break;
            }
            case 8: {
                // Scan dialog: status text with 0 to 3 trailing dots
                ScanProgressDialog dialog = (ScanProgressDialog) target;
                if (!dialog.scanning) return;
                if (dialog.titleView != null) {
                    StringBuilder text = new StringBuilder(dialog.statusText);
                    for (int i = 0; i < dialog.animationStep % 4; i++) {
                        text.append('.');
                    }
                    dialog.titleView.setText(text.toString());
                }
                dialog.animationStep++;
                dialog.handler.postDelayed(this, 500);
                break;
            }
            case 9: {
                // Live data: redraw the gauges every second while polling
                LiveDataFragment frag = (LiveDataFragment) target;
                if (!frag.isPolling || !frag.isAdded()) return;
                frag.updateDisplay();
                frag.handler.postDelayed(this, 1000);
                break;
            }
            case 10: {
                // Trip timer, every second while the trip runs
                TripFragment frag = (TripFragment) target;
                if (!frag.tripActive || !frag.isAdded()) return;
                frag.timerText.setText("\u23f1 " + formatElapsed(System.currentTimeMillis() - frag.startTime));
                frag.timerHandler.postDelayed(this, 1000);
                break;
            }
            case 16: {
                // No reply to the pending PID in time: skip it and ask for the next one
                ObdDataCollector collector = (ObdDataCollector) target;
                Log.w("OBD2DataCollector", "Timeout waiting for PID " + collector.pendingPid + " - skipping");
                collector.pendingPid = null;
                collector.pidIndex++;
                collector.requestNextPid();
                break;
            }
            default:
                Log.w("ComprehensiveDataRunnable", "Unknown kind " + kind);
        }
    }
}
