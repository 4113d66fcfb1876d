package app.account;

import android.util.Log;

import app.activity.DataUpdateTask;
import app.bluetooth.obd.LogListener;
import app.obd.ScanListener;
import app.runnables.ScanResultTask;
import app.runnables.TaggedRunnable;
import app.ui.dialog.UiUpdateTask;

/**
 * Implementation of {@link LogListener} and {@link ScanListener} that forwards
 * scan events to the full scan fragment on its main handler.
 */
public final class ScanCallback implements LogListener, ScanListener {

    public final FullScanFragment fragment;

    public ScanCallback(final FullScanFragment object) {
        this.fragment = object;
    }

    @Override
    public void onDetail(String command, String response, String fullResponse) {
        // Events are posted to mainHandler so the view updates run on that handler's looper, not
        // on the caller's thread.
        this.fragment.mainHandler.post(new DataUpdateTask(this, command, response, fullResponse, 2));
    }

    @Override
    public void onPidsFound(int pidCount) {
        this.fragment.mainHandler.post(new ScanResultTask(this, pidCount, 3));
    }

    @Override
    public void onStatus(String status) {
        this.fragment.mainHandler.post(new TaggedRunnable(this, status, 14));
    }

    @Override
    public void onProgress(int current, int total) {
        this.fragment.mainHandler.post(new UiUpdateTask(this, total, current, 1));
    }

    @Override
    public void onDataReceived(String error) {
        // onDataReceived runs on the caller's thread. It is forwarded only while collection is running;
        // otherwise it is dropped.
        FullScanFragment f = this.fragment;
        if (f.scanController != null && f.scanRunning) {
            f.scanController.handleResponse(error);
        }
    }

    // Logs each command sent to the adapter
    @Override
    public void onCommandSent(String s) {
        Log.d("FullScanNewFragment", "Command sent: " + s);
    }

    @Override
    public void onCycleComplete(int cycle, int pidCount) {
    }
}
