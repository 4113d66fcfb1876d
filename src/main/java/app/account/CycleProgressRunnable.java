/*
 * Applies OBD collector progress to the trip screen, with the branch picked by mode. Mode 0 closes
 * a collection cycle: it stores the cycle number on the fragment, writes cycle and PID totals into
 * the trip_snapshots row when a snapshot id is set, and logs the event. Any other mode treats
 * number as the maximum and amount as the current progress. It then updates the progress bar, the
 * status text and, if it is showing, the scan dialog. TripFragmentCallbacks builds instances and
 * posts them to the fragment's UI handler.
 */
package app.account;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.ui.dialog.ScanProgressDialog;
import app.ui.dialog.UiUpdateTask;
import util.LogFormatter;

public final class CycleProgressRunnable implements Runnable {
    public final int mode;
    public final TripFragmentCallbacks callbacks;
    public final int number;
    public final int amount;

    public CycleProgressRunnable(TripFragmentCallbacks callbacks, int number, int amount, int mode) {
        this.mode = mode;
        this.callbacks = callbacks;
        this.number = number;
        this.amount = amount;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0 -> {
                TripFragment fragment = callbacks.fragment;
                fragment.cycleCount = this.number;
                // Persist progress to database
                if (fragment.snapshotId != -1) {
                    SQLiteDatabase handler = fragment.database.getWritableDatabase();
                    ContentValues v = new ContentValues();
                    v.put("total_collections", this.number);
                    // The PID total assumes every cycle collected the current amount. For example,
                    // cycle 4 with 12 PIDs stores 48.
                    v.put("total_pids_collected", this.number * this.amount);
                    handler.update("trip_snapshots", v,
                            "id = ?",
                            new String[]{String.valueOf(fragment.snapshotId)});
                }
                Log.d("TripNewFragment", "Collection cycle " + this.number + " complete. " + this.amount + " PIDs collected.");
                fragment.eventLogger.logEvent("Trip", "CYCLE_COMPLETE", LogFormatter.prefixed(this.number, "Cycle "), this.amount + " PIDs collected");
            }
            default -> {
                TripFragment fragment = callbacks.fragment;
                fragment.progressBar.setMax(this.number);
                fragment.progressBar.setProgress(this.amount);
                fragment.statusText.setText("\u0627\u0633\u06a9\u0646 \u0633\u0646\u0633\u0648\u0631\u0647\u0627: " + this.amount + "/" + this.number);
                Dialog dialog = fragment.dialog;
                // The dialog is only updated while it is on screen, and the update goes through
                // the dialog's own handler.
                if (dialog != null && dialog.isShowing()) {
                    ScanProgressDialog progressDialog = fragment.dialog;
                    progressDialog.handler.post(new UiUpdateTask(progressDialog, this.amount, this.number, 0));
                }
            }
        }
    }
}
