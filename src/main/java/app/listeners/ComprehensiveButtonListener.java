/*
 * Handles the comprehensive-data screen's buttons, one mode per button. Mode 0 opens a web page, 1
 * closes the screen, 2 scans which PIDs the car supports, 3 starts continuous reading, and any
 * other mode stops reading. Scanning and reading must happen in order: a scan needs an OBD
 * connection, and reading needs dataReady, which every new scan clears. Both requests log start
 * and failure events through appLogger.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.tasks.ComprehensiveDataRunnable;
import app.ui.dialog.ScanProgressDialog;

import com.renromex.obd2.activities.ComprehensiveDataActivity;
import obd.connection.ConnectionManager;

public final class ComprehensiveButtonListener implements View.OnClickListener {
    public final int mode;
    public final ComprehensiveDataActivity activity;

    public ComprehensiveButtonListener(ComprehensiveDataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ComprehensiveDataActivity activity = this.activity;
        switch (mode) {
            case 0:
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.obd-portal.example/monitor"));
                activity.startActivity(intent);
                return;
            case 1:
                activity.finish();
                return;
            case 2:
                activity.appLogger.logEvent("ComprehensiveData", "SCAN_START_REQUESTED", "Button Click", "User clicked Scan PIDs");
                // Without a connection nothing is reset, so the previous results and button states
                // stay as they were.
                if (!activity.obdManager.connected) {
                    Toast.makeText(activity, "\u0644\u0637\u0641\u0627\u064b \u0627\u0628\u062a\u062f\u0627 \u0628\u0647 OBD2 \u0645\u062a\u0635\u0644 \u0634\u0648\u06cc\u062f", Toast.LENGTH_SHORT).show();
                    activity.appLogger.logError("ComprehensiveData", "SCAN_FAILED: Not connected to OBD2");
                } else {
                    // Clearing dataReady blocks mode 3 until a new scan completes, and
                    // ObdDataListener forwards responses meanwhile only if collecting is still
                    // set.
                    activity.dataReady = false;
                    activity.items.clear();
                    activity.adapter.notifyDataSetChanged();
                    activity.startButton.setEnabled(false);
                    activity.startButton.setText("\u062f\u0631 \u062d\u0627\u0644 \u0627\u0633\u06a9\u0646...");
                    activity.resumeButton.setEnabled(false);
                    activity.progressBar.setVisibility(View.VISIBLE);
                    activity.statusT.setVisibility(View.VISIBLE);
                    activity.cycleTxt.setVisibility(View.GONE);
                    // A new dialog is created only when none is showing, so repeated taps do not
                    // stack dialogs.
                    if (activity.scanProgressDialog == null || !activity.scanProgressDialog.isShowing()) {
                        activity.scanProgressDialog = new ScanProgressDialog(activity);
                        activity.scanProgressDialog.show();
                    }
                    activity.scanController.scanSupportedPids();
                    activity.appLogger.logEvent("ComprehensiveData", "SCAN_STARTED", "Bitmap Method", "PID scan initiated using bitmap method");
                    android.util.Log.d("ComprehensiveDataActivity", "Started PID scan");
                }
                return;
            case 3:
                activity.appLogger.logEvent("ComprehensiveData", "START_READING_REQUESTED", "Button Click", "User clicked Start Reading");
                if (!activity.dataReady) {
                    Toast.makeText(activity, "\u0644\u0637\u0641\u0627\u064b \u0627\u0628\u062a\u062f\u0627 \u0633\u0646\u0633\u0648\u0631\u0647\u0627 \u0631\u0627 \u0627\u0633\u06a9\u0646 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_SHORT).show();
                    activity.appLogger.logError("ComprehensiveData", "START_READING_FAILED: PID scan not complete");
                } else {
                    // collecting is set before the listener is installed, so responses arriving
                    // through ObdDataListener.onDataReceived reach scanController from the start.
                    activity.collecting = true;
                    activity.cycleCount = 0;
                    activity.obdManager.logListener = new ObdDataListener(activity);
                    // The shared ConnectionManager's own data collection is stopped before this
                    // screen's collector starts.
                    ConnectionManager.getInstance(activity).stopDataCollection();
                    activity.resumeButton.setVisibility(View.GONE);
                    activity.stopButton.setVisibility(View.VISIBLE);
                    activity.startButton.setEnabled(false);
                    activity.elapsedT.setVisibility(View.VISIBLE);
                    activity.summaryT.setVisibility(View.VISIBLE);
                    activity.infoCard.setVisibility(View.GONE);
                    activity.scanController.setMode(1);
                    // The interval is assigned before startCollection is called. The debug log and
                    // the READING_STARTED event also state 3 seconds, so change all three
                    // together.
                    activity.scanController.intervalMs = 3000;
                    android.util.Log.d("OBD2DataCollector", "Cycle delay interval set to: 3000ms");
                    activity.scanController.startCollection();
                    activity.appLogger.logEvent("ComprehensiveData", "READING_STARTED", "Interval: 3s", "Continuous mode, " + activity.items.size() + " PIDs to monitor");
                    // retryLimit is set back to 3 on every start, so a new reading run does not
                    // carry over a value left by the previous one.
                    activity.retryLimit = 3;
                    Runnable r = new ComprehensiveDataRunnable(2, activity);
                    // The ComprehensiveDataRunnable with tag 2 is posted to pollHandler only after
                    // collection has started.
                    activity.pollHandler.post(r);
                    Toast.makeText(activity, "\u062e\u0648\u0627\u0646\u062f\u0646 \u062f\u0627\u062f\u0647\u200c\u0647\u0627 \u0634\u0631\u0648\u0639 \u0634\u062f", Toast.LENGTH_SHORT).show();
                    android.util.Log.d("ComprehensiveDataActivity", "Started reading data with 3 second interval");
                }
                return;
            default:
                // Any mode other than 0 to 3 acts as the stop button.
                activity.stopReading();
        }
    }
}
