/*
 * Routes OBD, scan and network callbacks to one TripFragment. Most UI-facing callbacks post a
 * runnable to the fragment's UI handler, and connection events are first forwarded to the listener
 * the fragment saved before the trip replaced it. Raw data reaches the OBD connection only while a
 * trip is active. A lost link during a trip posts an auto-stop. The retrofit callback refreshes
 * trip credits on success and only logs on failure.
 */
package app.account;

import android.content.Context;
import android.util.Log;

import app.bluetooth.obd.ConnectionListener;
import app.bluetooth.obd.LogListener;
import app.diagnostics.AuthHelper;
import app.obd.ScanListener;
import app.runnables.ScanResultTask;
import app.runnables.TaggedRunnable;
import app.activity.DataUpdateTask;
import app.carousel.DispatchRunnable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class TripFragmentCallbacks implements LogListener, ConnectionListener, ScanListener, Callback {
    public final TripFragment fragment;

    public TripFragmentCallbacks(TripFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The null checks let these forwards work when no listener was saved before the trip.
     */
    @Override public void onConnectFailed(String msg) { if (fragment.savedConnectionListener != null) fragment.savedConnectionListener.onConnectFailed(msg); }
    @Override public void onProgress(int current, int total) {
        // Argument order matters here. Mode 1 takes (total, current) as (max, progress), while
        // onCycleComplete passes (cycle, pidCount) with mode 0.
        fragment.uiHandler.post(new CycleProgressRunnable(this, total, current, 1));
    }
    @Override public void onDetail(String name, String desc, String status) { fragment.uiHandler.post(new DataUpdateTask(this, name, desc, status, 3)); }
    @Override public void onDataReceived(String msg) {
        // Only forward responses while a trip is active
        if (fragment.obdConnection != null && fragment.tripActive) {
            fragment.obdConnection.handleResponse(msg);
        }
    }
    @Override public void onConnectionLost() {
        if (fragment.savedConnectionListener != null) fragment.savedConnectionListener.onConnectionLost();
        // If Bluetooth drops during a trip, stop the trip
        if (fragment.tripActive) {
            Log.w("TripNewFragment", "BT disconnected during trip — auto-stopping");
            // DispatchRunnable with code 11 is posted after forwarding, so the saved listener sees
            // the loss first.
            fragment.uiHandler.post(new DispatchRunnable(11, this));
        }
    }
    @Override public void onPidsFound(int count) { fragment.uiHandler.post(new ScanResultTask(this, count, 4)); }
    @Override public void onCommandSent(String msg) { Log.d("TripNewFragment", "Command sent: " + msg); }
    @Override public void onConnected(String status) { if (fragment.savedConnectionListener != null) fragment.savedConnectionListener.onConnected(status); }
    @Override public void onStatus(String msg) { fragment.uiHandler.post(new TaggedRunnable(this, msg, 16)); }
    @Override public void onCycleComplete(int cycle, int pidCount) { fragment.uiHandler.post(new CycleProgressRunnable(this, cycle, pidCount, 0)); }
    /**
     * A failure is only logged, and credits are not refreshed.
     */
    @Override public void onFailure(Call a0, Throwable a1) {
        // Trip credit sync failed
        Log.w("TripNewFragment", "useTripCredit failed (will sync later): " + a1.getMessage());
    }

    @Override public void onResponse(Call a0, Response a1) {
        // Trip credit sync successful
        Context ctx = fragment.getContext();
        // The context is null once the fragment is detached, and then the refresh is skipped.
        if (ctx != null) AuthHelper.refreshCredits(ctx);
    }
}
