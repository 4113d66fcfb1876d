/*
 * Applies one collection snapshot to the ComprehensiveDataActivity held by the listener and runs
 * on the main thread, where its views may be touched. Tag 0 stores the finished cycle number on
 * the activity and logs it. Any other tag moves the progress bar and status line to the scan
 * count, then passes the same count to the scan dialog while it is showing.
 */
package app.listeners;

import android.util.Log;

import app.ui.dialog.ScanProgressDialog;
import app.ui.dialog.UiUpdateTask;

import com.renromex.obd2.activities.ComprehensiveDataActivity;

/**
 * Posted by ObdDataListener to the main thread. Tag 0 reports a finished collection cycle
 * (number = cycle, amount = PIDs collected); any other tag reports PID scan progress (number =
 * total, amount = count so far).
 */
public final class ObdValueUpdateRunnable implements Runnable {
    public final int tag;
    public final ObdDataListener listener;
    public final int number;
    public final int amount;

    public ObdValueUpdateRunnable(ObdDataListener listener, int number, int amount, int tag) {
        this.tag = tag;
        this.listener = listener;
        this.number = number;
        this.amount = amount;
    }

    @Override
    public final void run() {
        ComprehensiveDataActivity activity = listener.activity;
        switch (tag) {
            case 0:
                activity.cycleCount = this.number;
                Log.d("ComprehensiveDataActivity", "Collection cycle " + this.number + " complete. " + this.amount + " PIDs collected.");
                activity.appLogger.logEvent("ComprehensiveData", "CYCLE_COMPLETE", "Cycle " + this.number, this.amount + " PIDs collected");
                return;
            default:
                // The max is set before the progress because ProgressBar clamps progress to the
                // current max: with an old max of 10, a new total of 40 and a count of 25, setting
                // progress first would leave it at 10.
                activity.progressBar.setMax(this.number);
                activity.progressBar.setProgress(this.amount);
                activity.statusT.setText("\u0627\u0633\u06a9\u0646 \u0633\u0646\u0633\u0648\u0631\u0647\u0627: " + this.amount + "/" + this.number);
                ScanProgressDialog dialog = activity.scanProgressDialog;
                // The dialog is null when no scan dialog was opened, and a dismissed dialog gets
                // no further updates.
                if (dialog != null && dialog.isShowing()) {
                    // UiUpdateTask takes the count before the total, the reverse of this class's
                    // constructor order.
                    dialog.handler.post(new UiUpdateTask(dialog, this.amount, this.number, 0));
                }
                return;
        }
    }
}
