/*
 * Logs how many data points were saved when run from a handler, and changes no state.
 */
package app.account;

import android.util.Log;

public final class DataPointsSavedRunnable implements Runnable {
    public final int pointCount;

    public DataPointsSavedRunnable(int pointCount) {
        this.pointCount = pointCount;
    }

    @Override
    public void run() {
        Log.d("TripNewFragment", "Data points saved: " + pointCount);
    }
}
