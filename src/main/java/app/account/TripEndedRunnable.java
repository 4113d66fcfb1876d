/*
 * Shows the end-of-trip toast with the data point count and health score from a TripSummary, after
 * logging the trip id.
 */
package app.account;

import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import car.diag.db.TripSummary;

import java.util.Locale;

public final class TripEndedRunnable implements Runnable {
    public final TripFragmentCallbacks callbacks;
    public final long tripId;
    public final TripSummary summary;

    public TripEndedRunnable(TripFragmentCallbacks callbacks, long tripId, TripSummary summary) {
        this.callbacks = callbacks;
        this.tripId = tripId;
        this.summary = summary;
    }

    @Override
    public void run() {
        Fragment fragment = callbacks.fragment;
        // The runnable may run after the screen has gone. The log and toast are skipped when the
        // fragment is no longer added or has no context.
        if (fragment.isAdded() && fragment.getContext() != null) {
            Log.d("TripNewFragment", "Trip ended via TripManager. ID: " + tripId + ", Data points: " + summary.dataPoints);
            // %.0f rounds the health score to a whole number, so 87.6 prints as 88, and %% prints
            // a literal percent sign. Digits follow the default locale.
            String message = String.format(Locale.getDefault(),
                    "\u0633\u0641\u0631 \u0628\u0647 \u067e\u0627\u06cc\u0627\u0646 \u0631\u0633\u06cc\u062f \u0648 \u062a\u062d\u0644\u06cc\u0644 AI \u0627\u0646\u062c\u0627\u0645 \u0634\u062f!\n\u062f\u0627\u062f\u0647\u200c\u0647\u0627\u06cc \u062c\u0645\u0639\u200c\u0622\u0648\u0631\u06cc \u0634\u062f\u0647: %d\n\u0627\u0645\u062a\u06cc\u0627\u0632 \u0633\u0644\u0627\u0645\u062a: %.0f%%",
                    summary.dataPoints, summary.healthScore);
            Toast.makeText(fragment.getContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
