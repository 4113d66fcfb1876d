/*
 * Answers the trip screen's dialog: action 0 opens the subscription screen and any other value
 * only leaves. Both paths finish TripActivity, so the trip screen is not kept on the back stack
 * behind the subscription screen.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.activities.TripActivity;

/**
 * Dialog button listeners for TripActivity.
 */
public final class TripDialogListener implements DialogInterface.OnClickListener {

    public final int action;           // 0=goSubscribe, other=goBack
    public final TripActivity activity;

    public TripDialogListener(TripActivity activity, int action) {
        this.action   = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        TripActivity a = activity;
        switch (action) {
            case 0:
                a.startActivity(new Intent(a, SubscriptionActivity.class));
                a.finish();
                break;
            default:
                a.finish();
                break;
        }
    }
}
