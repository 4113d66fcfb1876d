/*
 * Passes the OBD collector's callbacks on to the comprehensive-data screen. Progress, detail,
 * found-PID, status and cycle events are each wrapped in a tagged runnable and posted to
 * mainHandler. Sent commands go only to logcat. Raw responses are handed straight to the screen's
 * scanController on the calling thread.
 */
package app.listeners;

import app.activity.DataUpdateTask;
import app.bluetooth.obd.LogListener;
import app.obd.ObdDataCollector;
import app.obd.ScanListener;
import app.runnables.ScanResultTask;
import app.runnables.TaggedRunnable;

import com.renromex.obd2.activities.ComprehensiveDataActivity;

/**
 * Receives OBD scan and log events. Anything that touches views is posted to mainHandler.
 */
public final class ObdDataListener implements LogListener, ScanListener {
    public final ComprehensiveDataActivity activity;

    public ObdDataListener(ComprehensiveDataActivity comprehensiveDataActivity) {
        this.activity = comprehensiveDataActivity;
    }

    @Override
    public final void onProgress(int i, int i2) {
        // The arguments are passed swapped with tag 1, while onCycleComplete passes them in order with tag
        // 0. Keep this order when changing either.
        this.activity.mainHandler.post(new ObdValueUpdateRunnable(this, i2, i, 1));
    }

    @Override
    public final void onDetail(String pid, String meaning, String raw) {
        this.activity.mainHandler.post(new DataUpdateTask(this, pid, meaning, raw, 1));
    }

    /**
     * This runs on the calling thread and touches no views. A response is dropped when
     * scanController is not set yet, or when neither dataReady nor collecting is on.
     */
    @Override
    public final void onDataReceived(String err) {
        ComprehensiveDataActivity comprehensiveDataActivity = this.activity;
        ObdDataCollector collectorA = comprehensiveDataActivity.scanController;
        if (collectorA == null) {
            return;
        }
        if (comprehensiveDataActivity.dataReady || comprehensiveDataActivity.collecting) {
            collectorA.handleResponse(err);
        }
    }

    @Override
    public final void onPidsFound(int i) {
        // The number of PIDs found reaches the UI through a ScanResultTask with tag 1.
        this.activity.mainHandler.post(new ScanResultTask(this, i, 1));
    }

    @Override
    public final void onCommandSent(String cmd) {
        android.util.Log.d("ComprehensiveDataActivity", "Command sent: " + cmd);
    }

    @Override
    public final void onStatus(String msg) {
        this.activity.mainHandler.post(new TaggedRunnable(this, msg, 3));
    }

    @Override
    public final void onCycleComplete(int cycle, int pidCount) {
        this.activity.mainHandler.post(new ObdValueUpdateRunnable(this, cycle, pidCount, 0));
    }
}
