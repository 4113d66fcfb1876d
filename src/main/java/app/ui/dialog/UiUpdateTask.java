/*
 * Runnable that applies one progress update to a target chosen by kind. Kind 0 updates a
 * ScanProgressDialog's sensor counter. Kind 1 updates a scan fragment's progress bar and status
 * text. Any other kind forwards a finished cycle to an ObdDataCollector's listener.
 */
package app.ui.dialog;

import app.account.ScanCallback;
import app.obd.ObdDataCollector;

import android.view.View;
import android.widget.TextView;

public final class UiUpdateTask implements Runnable {
    /**
     * Selects both the cast of target and the meaning of current and total; a target of the wrong
     * type for its kind throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final int current;
    public final int total;


    public UiUpdateTask(Object target, int current, int total, int kind) {
        this.kind = kind;
        this.target = target;
        this.current = current;
        this.total = total;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                ScanProgressDialog dialog = (ScanProgressDialog)this.target;
                TextView progressView = dialog.progressView;
                // The dialog may be dismissed before this runs; the isShowing check then skips the
                // update.
                if (progressView != null && dialog.isShowing()) {
                    progressView.setText("سنسور " + this.current + " از " + this.total + " بررسی شد");
                    progressView.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                // For kind 1, current is the maximum and total is the progress: new
                // UiUpdateTask(session, 40, 12, 1) sets max 40, progress 12 and the text 12/40.
                int max = this.current;
                int progress = this.total;
                ScanCallback session = (ScanCallback)this.target;
                session.fragment.progressBar.setMax(max);
                session.fragment.progressBar.setProgress(progress);
                session.fragment.statusText.setText("اسکن سنسورها: " + progress + "/" + max);
                break;
            default:
                ObdDataCollector collector = (ObdDataCollector)this.target;
                // A finished collection cycle: the cycle number and the count of PIDs read.
                // The listener may be unset, in which case the progress is dropped.
                if (collector.listener != null) {
                    collector.listener.onCycleComplete(this.current, this.total);
                }

        }

    }
}
