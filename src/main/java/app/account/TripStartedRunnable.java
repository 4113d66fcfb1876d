/*
 * Once posted to the UI handler, stores the new trip id as the fragment's snapshotId, the id that
 * CycleProgressRunnable uses to update trip_snapshots.
 */
package app.account;

import android.util.Log;

public final class TripStartedRunnable implements Runnable {
    public final TripFragmentCallbacks callbacks;
    public final long tripId;

    public TripStartedRunnable(TripFragmentCallbacks callbacks, long tripId) {
        this.callbacks = callbacks;
        this.tripId = tripId;
    }

    @Override
    public void run() {
        callbacks.fragment.snapshotId = tripId;
        Log.d("TripNewFragment", "Trip started via TripManager with ID: " + tripId);
    }
}
